package com.avast.utils.gpb.serialization;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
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

/**
 * This class uses reflection and will be slow! It's converts GPB data to CSV.
 */
public class GPB2CSV2 {

    /**
     * TODO Escape character.
     */
    private static char escaper = '"';

    /**
     * TODO Escape these characters.
     */
    private static char[] escaped = { '"', ';' };


    /**
     * Joins elements of a repeated scalar field within one cell, so by default it matches the ';'
     * used between CSV columns elsewhere.
     */
    private static char repeatedSeparator = ';';

    /**
     * Creates one row with col names, does it recursively.
     * 
     * @param prefix prefix of the inner field
     * @param desc GPB@++msgDesc
     * @return col names row as String
     */
    public static List<String> getColNames(String prefix, Descriptor desc) throws IOException {
        // A null prefix is treated as the top level.
        if (prefix == null) {
            return getColNames("", desc);
        }
        List<FieldDescriptor> fds = desc.getFields();
        List<String> resultList = new ArrayList<String>();
        for (FieldDescriptor fd : fds) {
            if (fd.isRepeated()) {
                if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    // Repeated message fields are skipped silently here and in gpb2csv, so both
                    // stay aligned and no column is produced.
                    continue;
                }
            }
            List<String> str = fieldName2string(prefix, fd);
            resultList.addAll(str);
        }
        return resultList;
    }

    /**
     * Converts name to string.
     * 
     * @param prefix of inner message
     */
    private static List<String> fieldName2string(String prefix, FieldDescriptor fd) throws IOException {
        if (fd.getType() == Type.MESSAGE) {
            // As in GPB2CSV, nested names carry only the immediate parent field's name as prefix.
            return getColNames(fd.getName(), fd.getMessageType());
        } else {
            List<String> result = new ArrayList<String>();
            if (!prefix.isEmpty()) {
                result.add(prefix + "." + fd.getName());
            } else {
                result.add(fd.getName());
            }
            return result;
        }
    }

    /**
     * This methods converts message to one row CSV.
     * 
     * @param msg the message
     * @param byteStringAsHex which field should be strings converted to hex
     * @return the csv string
     */
    public static List<String> gpb2csv(Message msg, FieldDescriptor[] byteStringAsHex) throws IOException {

        // Returns one list entry per column, in the same order as getColNames for the same
        // descriptor.
        Descriptor desc = msg.getDescriptorForType();
        List<String> resultList = new ArrayList<String>();

        List<FieldDescriptor> fields = desc.getFields();

        for (FieldDescriptor fd : fields) {
            if (fd.isRepeated()) {
                if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    continue;
                }
                Object field = msg.getField(fd);
                List<String> str = field2string(field, fd, byteStringAsHex);
                resultList.addAll(str);

            } else {
                if (fd.isOptional()) {
                    if (msg.hasField(fd)) {
                        Object field = msg.getField(fd);
                        List<String> str = field2string(field, fd, byteStringAsHex);
                        resultList.addAll(str);
                    } else {
                        if (fd.getType() == Type.MESSAGE) {
                            // An unset message still yields its default instance's cells, keeping
                            // the column count fixed.
                            Object field = msg.getField(fd);
                            List<String> str = field2string(field, fd, byteStringAsHex);
                            resultList.addAll(str);
                        } else {
                            // The optional field is not set, we put the empty string.
                            resultList.add("");
                        }
                    }
                } else {
                    // required field
                    if (fd.getType() == Type.MESSAGE || msg.hasField(fd)) {
                        Object field = msg.getField(fd);
                        List<String> str = field2string(field, fd, byteStringAsHex);
                        resultList.addAll(str);
                    } else {
                        // TODO this is used if the msg does not have this field
                        resultList.add("");
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * It escapes a string.
     */
    private static String escape(String text) {
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    /**
     * Create string out of field.
     * 
     * @param field object from msg
     * @param fd descriptor of the field
     * @param byteStringAsHex fields that should be recognized as ByteString and placed, eg. as hex string
     * @return CSV field
     */
    private static List<String> field2string(Object field, FieldDescriptor fd, FieldDescriptor[] byteStringAsHex)
            throws IOException {
        if (fd.getType() == Type.MESSAGE) {
            // Nested cells are flattened into the parent list by the caller's addAll.
            return gpb2csv((Message) field, byteStringAsHex);
        } else if (field instanceof ByteString) {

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
            EnumValueDescriptor ed = (EnumValueDescriptor) field;
            return Arrays.asList(ed.getName());
        } else {
            // Repeated fields of enum type also land here, since the list is not an
            // EnumValueDescriptor; elements are then written via toString.
            if (fd.isRepeated()) {
                Iterator<?> iter = ((Collection<?>) field).iterator();
                StringBuffer buffer = new StringBuffer();
                boolean asHex = false;
                // Hex selection is decided once for the whole repeated field, not per element.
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
                // An empty repeated field gives one empty cell, so the column still exists.
                if (buffer.length() == 0) {
                    return Arrays.asList("");
                }
                String ret = buffer.toString();
                // Removes the trailing repeatedSeparator; e.g. [1, 2] becomes "1;2".
                ret = ret.substring(0, (ret.length() - 1));
                return Arrays.asList(ret);
            }

            return Arrays.asList(field.toString());
        }
    }
}
