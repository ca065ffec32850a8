/*
 * Converts a protobuf Message into a GPBSerializedMessage tree, naming each node and value by
 * field number rather than field name. serialize starts from an empty root and recurses: nested
 * message fields become child nodes, and every other field becomes a byte array in the node's
 * fields map. Repeated fields are stored at each element's position and set singular fields at
 * index 0. serializeFieldValue chooses the byte encoding from the field's Java type.
 */
package com.avast.utils.gpb;

import com.avast.utils.gpb.temp.SerializationUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;
import com.google.protobuf.Message;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GPBSerializer {
	private SerializationUtils utils = new SerializationUtils();
	public static final String UTF8 = "UTF-8";
	
	public GPBSerializedMessage serialize(Message message) {
		GPBSerializedMessage s = new GPBSerializedMessage();
		return serialize(message, s);
	}
	
	private GPBSerializedMessage serialize(Message message, GPBSerializedMessage parent) {
				
		Descriptor descriptor = message.getDescriptorForType();
		
		List<FieldDescriptor> fields = descriptor.getFields();
		for (FieldDescriptor fd : fields) {			
			// Field number 3 becomes the name "3". For example, field 5 set inside the second
			// entry of repeated message field 3 flattens to "/3[1]/5" through toKeyValue.
			String name = fd.getNumber() + "";
			
			if (fd.getJavaType() == JavaType.MESSAGE) {
				
				if (fd.isRepeated()) {
					for (int i = 0; i < message.getRepeatedFieldCount(fd); i++) {
						Message r = (Message) message.getRepeatedField(fd, i);
						GPBSerializedMessage children = new GPBSerializedMessage();
						children.setName(name);
						children.setIndex(i);
						// The child node is filled before it is attached, which works because its
						// path is derived from parent links only when keys are generated.
						GPBSerializedMessage child = serialize(r, children);
						parent.addChildren(child, i);
					}
				} else {
					// Unset singular fields are skipped, so they produce no entries.
					if (message.hasField(fd)) {
						Message r = (Message) message.getField(fd);
						GPBSerializedMessage children = new GPBSerializedMessage();
						children.setName(name);
						children.setIndex(0);
						GPBSerializedMessage child = serialize(r, children);
						parent.addChildren(child, 0);
					}
				}				
			} else {
				
				if (fd.isRepeated()) {
					
					for (int i = 0; i < message.getRepeatedFieldCount(fd); i++) {
						byte[] val = serializeFieldValue(fd, message.getRepeatedField(fd, i));		
						parent.addField(name, val, i);
					}
					
				} else {
					if (message.hasField(fd)) {
						byte[] val = serializeFieldValue(fd, message.getField(fd));
						parent.addField(name, val, 0);
					}
				}
				
			}
		}
		return parent;
	}
	
	
	private byte[] serializeFieldValue(FieldDescriptor fd, Object value) {
		
		switch (fd.getJavaType()) {
		case INT:
			return utils.intToBytes((Integer) value);
		
		case LONG:
			return utils.longToBytes((Long) value);
		
		case FLOAT:
			return utils.floatToBytes((Float) value);
		
		case DOUBLE:
			return utils.doubleToBytes((Double) value);
		
		case BOOLEAN:
			return utils.booleanToBytes((Boolean) value);
		
		case STRING:
			String val = (String) value;
			try {
				return val.getBytes(UTF8);
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("UTF-8 encoding not supported, end of the world!", ex);
			}
		case BYTE_STRING:
			// Byte strings are copied out as raw bytes with no text encoding.
			return ((ByteString) value).toByteArray();
		case ENUM:
			// Enums are stored as the UTF-8 bytes of the value name rather than its number, so
			// renaming a value changes the output.
			EnumValueDescriptor evd = (EnumValueDescriptor) value;		
			try {
				return evd.getName().getBytes(UTF8);
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("UTF-8 encoding not supported, end of the world!", ex);
			}
			
		default:
			throw new IllegalArgumentException("Unknown field type " + fd.getFullName() + " - " + fd.getJavaType());
			
		}
		
	}

}
