/*
 * Flattens a protobuf message into one CSV line and its descriptor into the matching header line.
 * Both walk the fields in declaration order, and a singular message field expands in place into
 * its own fields, so header and row have the same column count. Separator, escaper and escaped
 * chars are static state shared by every caller, and a setter changes the output of all later
 * calls. Repeated message fields are rejected on both paths with IllegalArgumentException.
 */
package com.avast.utils.gpb;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class GPB2CSV {
	
	private static char separator = ';';
	
	private static char escaper = '\"';
	
	/**
	 * Chars that make escape quote a value; the default holds both the quote and the default
	 * separator.
	 */
	private static char[] escaped = { '\"', ';' };
	
	public static char getSeparator() {
		return separator;
	}

	public static void setSeparator(char Separator) {
		separator = Separator;
	}

	public static char[] getEscaped() {
		return escaped;
	}

	public static void setEscaped(char[] escaped) {
		GPB2CSV.escaped = escaped;
	}

	public static char getEscaper() {
		return escaper;
	}

	public static void setEscaper(char escaper) {
		GPB2CSV.escaper = escaper;
	}

	public static String getColNames(Descriptor desc) throws IOException {
		return getColNames("", desc);
	}
	/**
	 * Emits one column name per scalar field and recurses into message fields, joining names with
	 * the current separator.
	 */
	private static String getColNames(String prefix, Descriptor desc) throws IOException {
		List<FieldDescriptor> fds = desc.getFields();
		StringBuilder sb = new StringBuilder();
		for (FieldDescriptor fd : fds) {
			if (fd.isRepeated() && fd.getType() == Type.MESSAGE) {
				throw new IllegalArgumentException("Does not support repeated message fields yet!");
			}
			String str = fieldName2string(prefix, fd);
			sb.append(str);
			sb.append(separator);
		}
		String msgText = sb.toString();
		// Drops the trailing separator; a descriptor with no fields gives an empty string.
		msgText = msgText.substring(0, Math.max(0, msgText.length()-1)); // cut last char
		return msgText;
	}
	
	/**
	 * A message field contributes its sub-message's columns with this field's name as prefix, e.g.
	 * field inner holding scalar x gives the column inner.x.
	 */
	private static String fieldName2string(String prefix, FieldDescriptor fd) throws IOException {
		if ( fd.getType() == Type.MESSAGE) {
			return getColNames(fd.getName(), fd.getMessageType());
		} else {
			if (!prefix.isEmpty()) {
				return prefix+"."+fd.getName();
			} else {
				return fd.getName();
			}
		}		
	}
	
	/**
	 * A nested message's cells come back from the recursive call already joined by separator and
	 * are appended unquoted, so they fall into separate columns, just as getColNames lists them.
	 */
	public static String gpb2csv(Message msg, FieldDescriptor[] byteStringAsHex) throws IOException {
		//TODO check if byte /hex descriptor type is ok
		Descriptor desc = msg.getDescriptorForType();
		StringBuilder sb = new StringBuilder();
		List<FieldDescriptor> fields = desc.getFields();
		
		for (FieldDescriptor fd : fields) {
			if (fd.isRepeated()) {
				if (fd.getType() == Type.MESSAGE) {
					throw new IllegalArgumentException("Does not support repeated message fields yet!");
				} else {
					Object field = msg.getField(fd);
					String str = field2string(field, fd, byteStringAsHex);
					sb.append(str);
					sb.append(separator);
				}
			} else {
				// A set field is printed; an unset scalar leaves an empty cell, so the
				// column count still matches getColNames.
				if (msg.hasField(fd)) {
					Object field = msg.getField(fd);
					String str = field2string(field, fd, byteStringAsHex);
					sb.append(str);
					sb.append(separator);
				} else {
					// For an unset message field getField returns its default instance, whose
					// fields are all unset, so the recursion still emits one empty cell per
					// sub-column, e.g. two scalar sub-fields give a cell text of just one
					// separator.
					if (fd.getType() == Type.MESSAGE) {
						Object field = msg.getField(fd);
						sb.append(field2string(field, fd, byteStringAsHex));
						sb.append(separator);
					} else {
						sb.append(separator);
					}
				}				
			}			
		}
		
		String ret = sb.toString();
		ret = ret.substring(0, Math.max(0, ret.length()-1)); // cut last char
		return ret;
	}
	
	// A text holding any escaped char is enclosed in escapers, and escapers inside are doubled.
	private static String escape(String text) {
		for (char c : escaped) {
			if (text.indexOf(c) >= 0) {
				return escaper + text.replace(String.valueOf(escaper), "" + escaper + escaper) + escaper;
			}
		}
		return text;
	}
	
	private static String field2string(Object field, FieldDescriptor fd, FieldDescriptor[] byteStringAsHex) throws IOException {
		if (fd.getType() == Type.MESSAGE) {
			return gpb2csv((Message) field, byteStringAsHex);
		} else {
			if (field instanceof List) {
				// A repeated field: each value is written as a single one would be.
				List<String> values = new ArrayList<>();
				for (Object value : (List<?>) field) {
					values.add(field2string(value, fd, byteStringAsHex));
				}
				// The list text looks like [1, 2] for values 1 and 2, and the whole cell is quoted
				// only when it contains one of the escaped chars.
				return escape(values.toString());
			} else if (field instanceof ByteString) {
				// find if should be output as hex
				boolean asHex = false;
				// A bytes field is written as hex only when its descriptor is in byteStringAsHex;
				// otherwise printFieldValue writes it in protobuf text-format notation.
				for (FieldDescriptor hexField : byteStringAsHex) {
					if (hexField.equals(fd)) {
						asHex = true;
						break;
					}
				}
				if (asHex) {
					return new String(Hex.encodeHex(((ByteString) field).toByteArray()));
				} else {
					StringBuilder sb = new StringBuilder();
					TextFormat.printFieldValue(fd, field, sb);
					return sb.toString();
				}
			} else if (field instanceof EnumValueDescriptor) {
				// Enum values are written by name and do not pass through escape.
				EnumValueDescriptor ed = (EnumValueDescriptor)field;
				return ed.getName();
			} else {
				return escape(field.toString());
			}
		}
	}
	
}
