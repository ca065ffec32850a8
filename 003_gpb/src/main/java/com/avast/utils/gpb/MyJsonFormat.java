/*
 * Turns a protobuf message into a Jackson tree and serializes it. toObject walks the message's
 * fields and toNode converts each single value, calling back into toObject for nested messages.
 * printToString then writes the finished tree as one JSON string. The node factory and mapper are
 * static and shared by all calls.
 */
package com.avast.utils.gpb;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Prints a message as the JSON that GPBUtils.createGPBFromJSON reads: the set fields keyed by
 * their proto names, repeated fields as arrays, bytes as hex text and enums by name.
 */
public class MyJsonFormat {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String printToString(Message msg) throws IOException {
		return MAPPER.writeValueAsString(toObject(msg));
	}

	private static ObjectNode toObject(Message msg) {
		ObjectNode node = NODES.objectNode();
		// getAllFields leaves out unset fields and empty repeated ones, so they never appear as
		// keys; for example, a message with only id=5 set prints as {"id":5}.
		for (Map.Entry<FieldDescriptor, Object> field : msg.getAllFields().entrySet()) {
			FieldDescriptor fd = field.getKey();
			if (fd.isRepeated()) {
				ArrayNode array = node.putArray(fd.getName());
				for (Object value : (List<?>) field.getValue()) {
					array.add(toNode(value));
				}
			} else {
				node.put(fd.getName(), toNode(field.getValue()));
			}
		}
		return node;
	}

	private static JsonNode toNode(Object value) {
		if (value instanceof Message) {
			return toObject((Message) value);
		} else if (value instanceof ByteString) {
			// Bytes become lowercase hex text with two characters per byte; for example, bytes
			// 0x0A 0xFF give "0aff".
			return NODES.textNode(Hex.encodeHexString(((ByteString) value).toByteArray()));
		} else if (value instanceof EnumValueDescriptor) {
			return NODES.textNode(((EnumValueDescriptor) value).getName());
		}
		// numbers, booleans and strings
		return MAPPER.valueToTree(value);
	}
}
