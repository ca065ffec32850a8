/*
 * Rebuilds a protobuf message from a GPBSerializedMessage using DynamicMessage builders, so the
 * result is a DynamicMessage of the given descriptor. Scalar values come from the fields map,
 * keyed first by field number as text and then by value index; nested messages come from the
 * children map with the same keys, each built by recursing on a fresh builder for that field's
 * message type. A repeated field gets one added value per entry, while a singular field is set, so
 * a later entry replaces an earlier one.
 */
package com.avast.utils.gpb;

import com.avast.utils.gpb.temp.SerializationUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.DynamicMessage.Builder;
import com.google.protobuf.Message;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GPBDeserializer {

	private SerializationUtils utils = new SerializationUtils();
	
	public static final String UTF8 = "UTF-8";

	/**
	 * Deserializes message ad-hoc using dynamic (reflective) message builder.
	 */
	public Message deserialize(GPBSerializedMessage serialized, Descriptor desc) {
		Builder b = DynamicMessage.newBuilder(desc);
		b = deserialize(serialized, b);
		return b.build();
	}
	
	/**
	 * Works like the descriptor form, after looking the descriptor up from the class name through
	 * GPBUtils.
	 */
	public Message deserialize(GPBSerializedMessage serialized, String className) {
		Descriptor desc = GPBUtils.getDescriptorForClass(className);
		Builder b = DynamicMessage.newBuilder(desc);
		b = deserialize(serialized, b);
		return b.build();		
		
	}
	
	private Builder deserialize(GPBSerializedMessage s, Builder b) {

		for (String field : s.getFields().keySet()) {
			Map<Integer, byte[]> values = s.getFields().get(field);
			if (values != null) {
				for (Integer i : values.keySet()) {
					byte[] val = values.get(i);
					// for dynamic messages we must get the descriptor from the builder
					FieldDescriptor fd = b.getDescriptorForType().findFieldByNumber(Integer.parseInt(field));
					Object deserialized = deserializeFieldValue(fd, val);
					if (fd.isRepeated()) {
						b.addRepeatedField(fd, deserialized);
					} else {
						b.setField(fd, deserialized);
					}

				}
			}
		}
		
		for (String field : s.getChildren().keySet()) {
			Map<Integer, GPBSerializedMessage> map = s.getChildren().get(field);
			for (Integer i : map.keySet()) {
				GPBSerializedMessage child = map.get(i);				
				FieldDescriptor fd = b.getDescriptorForType().findFieldByNumber(Integer.parseInt(field));
				Builder dmb = DynamicMessage.newBuilder(fd.getMessageType());
				// recursion
				Builder cb = deserialize(child, dmb);
				if (fd.isRepeated()) {
					// buildPartial lets a nested message with unset required fields be attached;
					// only the outermost build in the public methods checks required fields,
					// nested ones included.
					b.addRepeatedField(fd, cb.buildPartial());
				} else {
					b.setField(fd, cb.buildPartial());
				}

				
			}
		}
		
		return b;
	}
	
	private Object deserializeFieldValue(FieldDescriptor fd, byte[] serialized) {
		// Each value is decoded by the field's Java type; MESSAGE falls to the default and throws,
		// since nested messages are read only from the children map.
		switch (fd.getJavaType()) {
			case INT :
				return utils.bytesToInt(serialized);
			case LONG :
				return utils.bytesToLong(serialized);
			case FLOAT :
				return utils.bytesToFloat(serialized);
			case DOUBLE :
				return utils.bytesToDouble(serialized);
			case BOOLEAN:
				return utils.bytesToBoolean(serialized);
			case STRING:
				try {
					return new String(serialized, UTF8);
				} catch (UnsupportedEncodingException ex) {
					// this should never happen, if it does, end of the world comes
					throw new RuntimeException("UTF-8 encoding not supported, end of the world!", 
							ex);
				}
			case BYTE_STRING:
				return ByteString.copyFrom(serialized);
			case ENUM:
				try {
					// Enums are stored as the UTF-8 value name; findValueByName returns null for a
					// name the enum type does not have.
					String enumVal = new String(serialized, UTF8);
					return fd.getEnumType().findValueByName(enumVal);
				} catch (UnsupportedEncodingException ex) {
					// this should never happen, if it does, end of the world comes
					throw new RuntimeException("UTF-8 encoding not supported, end of the world!", 
							ex);
				}
			default :
				throw new IllegalArgumentException("Unknown field type "+fd.getFullName() + " - "+fd.getJavaType());
		}		
	}	
	
}
