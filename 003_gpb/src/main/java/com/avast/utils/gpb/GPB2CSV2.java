/*
 * Turns a protobuf message into a list of cell values and its descriptor into the matching list of
 * column names, leaving the joining to the caller. Both walk the fields in declaration order,
 * expand singular message fields in place and skip repeated message fields, so the two lists stay
 * aligned position by position. A repeated scalar field becomes one cell with its values joined by
 * repeatedSeparator.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class GPB2CSV2 {
	
	private static char escaper = '\"';
	
	private static char[] escaped = { '\"', ';' };
	
	/**
	 * Joins the values of one repeated field inside a single cell.
	 */
	private static char repeatedSeparator = ';';
	
	/**
	 * A null prefix is treated as the empty prefix, which gives plain field names at the top
	 * level.
	 */
	public static List<String> getColNames(String prefix, Descriptor desc) throws IOException {
		if (prefix == null) {
			return getColNames("", desc);
		} else {
			List<FieldDescriptor> fds = desc.getFields();
			List<String> resultList = new ArrayList<String>();
			for (FieldDescriptor fd : fds) {
				if (fd.isRepeated() && fd.getType() == Type.MESSAGE) {
					// repeated message fields are skipped
					continue;
				} else {
					List<String> str = fieldName2string(prefix, fd);
					resultList.addAll(str);
				}
			}
			return resultList;
		}
		
	}
	
	/**
	 * A message field yields its sub-message's names prefixed by this field's name; a scalar field
	 * yields exactly one name.
	 */
	private static List<String> fieldName2string(String prefix, FieldDescriptor fd) throws IOException {
		if ( fd.getType() == Type.MESSAGE) {
			return getColNames(fd.getName(), fd.getMessageType());
		} else {
			List<String> result = new ArrayList<String>();
			if (!prefix.isEmpty()) {
				result.add(prefix+"."+fd.getName());
			} else {
				result.add(fd.getName());
			}
			return result;
		}		
	}
	
	/**
	 * Every field except a repeated message adds at least one cell; an unset scalar adds an empty
	 * string so that positions match getColNames.
	 */
	public static List<String> gpb2csv(Message msg, FieldDescriptor[] byteStringAsHex) throws IOException {
		//TODO check if byte /hex descriptor type is ok
		Descriptor desc = msg.getDescriptorForType();
		List<String> resultList = new ArrayList<String>();
		List<FieldDescriptor> fields = desc.getFields();
		
			for (FieldDescriptor fd : fields) {
				if (fd.isRepeated()) {
					if (fd.getType() == Type.MESSAGE) {
						// repeated message fields are skipped
					} else {
						Object field = msg.getField(fd);
						List<String> str = field2string(field, fd, byteStringAsHex);
						resultList.addAll(str);
					}
				} else {
					if (msg.hasField(fd)) {
						Object field = msg.getField(fd);
						List<String> str = field2string(field, fd, byteStringAsHex);
						resultList.addAll(str);
					} else {
						// getField on an unset message field returns its default instance, so the
						// recursion adds one empty cell per scalar sub-field.
						if (fd.getType() == Type.MESSAGE) {
							Object field = msg.getField(fd);
							resultList.addAll(field2string(field, fd, byteStringAsHex));
						} else {
							resultList.add("");
						}
					}				
				}			
			}
		
		return resultList;
	}
	
	private static String escape(String text) {
		throw new UnsupportedOperationException("Not yet implemented!");
	}
	
	private static List<String> field2string(Object field, FieldDescriptor fd, FieldDescriptor[] byteStringAsHex) throws IOException {
		if (fd.getType() == Type.MESSAGE) {
			return gpb2csv((Message) field, byteStringAsHex);
		} else {
			// A repeated bytes field arrives as a list, so this branch only sees singular
			// ByteString values; lists are handled in the repeated branch below.
			if (field instanceof ByteString) {
				// find if should be output as hex
				boolean asHex = false;
				for (FieldDescriptor hexField : byteStringAsHex) {
					if (hexField.equals(fd)) {
						asHex = true;
						break;
					}
				}
				if (!asHex) {
					StringBuilder sb = new StringBuilder();
					TextFormat.printFieldValue(fd, field, sb);
					return Arrays.asList(sb.toString());
				} else {
					return Arrays.asList(new String(Hex.encodeHex(((ByteString) field).toByteArray())));
				}
			} else if (field instanceof EnumValueDescriptor) {
				EnumValueDescriptor ed = (EnumValueDescriptor)field;
				return Arrays.asList(ed.getName());
			} else {
				if (!fd.isRepeated()) {
					return Arrays.asList(field.toString());
				} else {
					// The hex decision is made once per field and then applied to every ByteString
					// element.
					Iterator<Object> iter = ((Collection<Object>) field).iterator();
					StringBuffer buffer = new StringBuffer();
					boolean asHex = false;
					for (FieldDescriptor hexField : byteStringAsHex) {
						if (hexField.equals(fd)) {
							asHex = true;
							break;
						} 
					}
					while (iter.hasNext()) {
						Object myField = iter.next();
						if (myField instanceof ByteString) {							
							if (!asHex) {
								StringBuilder sb = new StringBuilder();
								TextFormat.printFieldValue(fd, myField, sb);
								buffer.append(sb);
							} else {
								buffer.append(new String(Hex.encodeHex(((ByteString) myField).toByteArray())));
							}
						} else {
							buffer.append(myField.toString());
						}
						buffer.append(repeatedSeparator);
					}
					// Each value is followed by one separator, so an empty buffer means no values;
					// otherwise the last char is that trailing separator, e.g. values 1, 2, 3 give
					// 1;2;3; which is cut to 1;2;3.
					if (buffer.length() == 0) {
						return Arrays.asList(""); // the repeated field has no values
					} else {
						String ret = buffer.toString();
						ret = ret.substring(0, ret.length()-1);
						return Arrays.asList(ret);
					}
				}
			}
		}
	}
	
}
