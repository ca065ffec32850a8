/*
 * Converts protobuf messages to and from JSON and finds generated message classes by name. On the
 * way in, Jackson parses the text into a JsonNode tree. createGPBFromJSON then builds a
 * DynamicMessage for the descriptor, handling each field as required, optional or repeated,
 * converting each JSON value by the field's Java type and recursing for nested messages. Output to
 * JSON goes through MyJsonFormat. The class lookup uses a static, settable class loader shared by
 * all callers.
 */
package com.avast.utils.gpb;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities to convert GPBS to/from JSON.
 * 
 */
public class GPBUtils {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(GPBUtils.class);
	/**
	 * Loader used by getDefaultInstanceOfMessage. setCls replaces it for every caller in the
	 * process.
	 */
	private static ClassLoader cls = ClassLoader.getSystemClassLoader();
	
	public static String gpbToJSON(Message msg) throws Exception {
    	return MyJsonFormat.printToString(msg);
	}	
	
	/**
	 * Builds the dynamic message against msg's descriptor, then merges it into a fresh builder of
	 * msg's own type so the result is the generated class T. msg supplies only the type; its
	 * contents are not copied.
	 */
	public static <T extends Message> T createGPBFromJSON(String json, T msg) throws IOException, InvalidProtocolBufferException {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode rootNode = mapper.readValue(json, JsonNode.class);
		DynamicMessage createGPBFromJSON = createGPBFromJSON(rootNode, msg.getDescriptorForType());
		Message res = msg.newBuilderForType().mergeFrom(createGPBFromJSON).build();
		return (T)res;
	}
	
	public static ClassLoader getCls() {
		return cls;
	}

	public static void setCls(ClassLoader cls) {
		GPBUtils.cls = cls;
	}

	public static Message getDefaultInstanceOfMessage(String fullyQualifiedClassName) {
				
		try {
			LOGGER.debug("Looking for: " + fullyQualifiedClassName);
			// Loads and initializes the class through cls, so the class must be visible to that
			// loader.
			Class<?> c = Class.forName(fullyQualifiedClassName, true, cls);
			LOGGER.debug("Found: " + c);
			
			Method allMethods[] = c.getDeclaredMethods();
			for (Method m : allMethods) {
				// The first declared method named getDefaultInstance is invoked statically with no
				// arguments. A class without one yields null, as do the caught reflection
				// failures.
				if (m.getName().equals("getDefaultInstance")) {
					LOGGER.debug("Found factory method: " + m.getName());
					Object[] args = null;
					Message inst = (Message) m.invoke(null, args);
					LOGGER.debug("Got default instance: " + inst);
					return inst;
				}
			}			
			return null;
				
		} catch (IllegalAccessException ex) {
			LOGGER.error("exception while getting descriptor", ex);
			return null;	
		} catch (IllegalArgumentException ex) {			
			LOGGER.error("exception while getting descriptor", ex);			
			return null;			
		} catch (InvocationTargetException ex) {	
			LOGGER.error("exception while getting descriptor", ex);			
			return null;
		} catch (ClassNotFoundException ex) {
			LOGGER.error("exception while getting descriptor", ex);
			return null;
		}		
	}
	
	public static Message.Builder getBuilderForClass(String fullyQualifiedClassName) {
		// Requires the lookup to find the class and its factory method, since a null result is not
		// checked before the call below.
		Message inst = getDefaultInstanceOfMessage(fullyQualifiedClassName);
		return inst.newBuilderForType();
	}
	
	public static Descriptor getDescriptorForClass(String fullyQualifiedClassName) {
		Message inst = getDefaultInstanceOfMessage(fullyQualifiedClassName);
		return inst.getDescriptorForType();
	}
	
	private static void setRequiredField(DynamicMessage.Builder b, FieldDescriptor fd, JsonNode json) throws IOException {
		String name = fd.getName();
		JsonNode jsonObject = null;

		// JSON keys are matched against the proto field name, not its number. A missing required
		// key fails the whole conversion.
		if (json.has(name)) {
			jsonObject = json.get(name);
			setField(jsonObject, fd, b, false);
		} else {
			throw new IllegalArgumentException("Required field " + fd.getName() + " not found!");
		}
	}
	
	private static void setOptionalField(DynamicMessage.Builder b, FieldDescriptor fd, JsonNode json) throws IOException {
		String name = fd.getName();		
		if (json.has(name)) {
			JsonNode jsonObject = json.get(name);
			setField(jsonObject, fd, b, false);
		}		
	}
	
	private static void setRepeatedField(DynamicMessage.Builder b, FieldDescriptor fd, JsonNode json) throws IOException {
		String name = fd.getName();
		JsonNode jsonObject = null;

		if (json.has(name)) {
			jsonObject = json.get(name);
			// Array elements are appended in order. A non-array value is rejected, while a missing
			// key leaves the field empty.
			if (jsonObject.isArray()) {
				Iterator<JsonNode> elements = jsonObject.getElements();
				while (elements.hasNext()) {
					JsonNode e = elements.next();		
					setField(e, fd, b, true);
				}
				
			} else {
				throw new IllegalArgumentException("Repeated field - array expected");
			}
		}

	}
	
	private static void setField(JsonNode node, FieldDescriptor fd, DynamicMessage.Builder b, boolean repeated) throws IOException {		
		Object add = null;

		switch (fd.getJavaType()) {
		case BYTE_STRING:
			String hexText = node.getTextValue();
			try {
				// Bytes fields are expected as hex text; for example, "0aff" gives the two bytes
				// 0x0a and 0xff. Invalid hex is reported as an IOException.
				byte[] data = Hex.decodeHex(hexText.toCharArray());
				add = ByteString.copyFrom(data);
			} catch (DecoderException ex) {
				throw new IOException(new RuntimeException("Not a hex-encoded bytes filed " + fd.getFullName(), ex));
			}
			break;
		case INT:
			add = node.getIntValue();
			break;
		case LONG:			
			add = node.getLongValue();
            break;
		case FLOAT:
			// JSON numbers are read as double and narrowed to float.
			add = (float) node.getDoubleValue();
            break;
		case DOUBLE:
			add = node.getDoubleValue();
            break;
		case STRING:
			add = node.getTextValue();
			break;
		case BOOLEAN:
			add = node.getBooleanValue();
			break;
		case ENUM:
			add = node.getTextValue();
			EnumDescriptor ed = fd.getEnumType();
			// Enum values are looked up by name, so the JSON must carry the value name as text.
			EnumValueDescriptor evd = ed.findValueByName((String) add);
			add = evd;
			break;
		case MESSAGE:
			add = createGPBFromJSON(node, fd.getMessageType());
			break;
		default:
			throw new IllegalArgumentException("Not recognized - " + node);
		}
		
		// The caller's label check decides whether the value is appended to a repeated field or
		// replaces a singular one.
		if (repeated) {
			b.addRepeatedField(fd, add);
		} else {
			b.setField(fd, add);
		}
	}
	
	private static void setField(DynamicMessage.Builder b, FieldDescriptor fd, JsonNode json) throws IOException {
		// The three checks are independent, but a protobuf field has exactly one label, so only
		// one branch runs.
		if (fd.isRequired()) {
			setRequiredField(b, fd, json);
		}  
		if (fd.isOptional()) {
			setOptionalField(b, fd, json);
		}
		if (fd.isRepeated()) {
			setRepeatedField(b, fd, json);
		}		
	}
		
	public static JsonNode parseJSON(String jsonString) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode rootNode = mapper.readValue(jsonString, JsonNode.class);		
		return rootNode;
	}
	
	public static DynamicMessage createGPBFromJSON(JsonNode json, Descriptor desc) throws IOException {
		DynamicMessage.Builder builder = DynamicMessage.newBuilder(desc);
		List<FieldDescriptor> fields = desc.getFields();
		
		for (FieldDescriptor fd : fields) {
			setField(builder, fd, json);
		}
		
		return builder.build();
	}

}
