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
import java.util.List;

import org.apache.commons.codec.binary.Hex;

/**
 * This class uses reflection and will be slow! Its converts GPB data to CSV.
 */
public class GPB2CSV {

    /**
     * Separator charecter.
     */
    private static char separator = ';';

    /**
     * Escape character.
     */
    private static char escaper = '"';

    /**
     * Escape these characters.
     */
    private static char[] escaped = {'"', ';'};

    /**
     * @return the separator
     */
    public static char getSeparator() {
        // Settings are static, so a change here affects every caller in the process, including
        // conversions already running on other threads.
        return separator;
    }

    /**
     * Set separator.
     * @param Separator to set
     */
    public static void setSeparator(char Separator) {
        separator = Separator;
    }

    /**
     * @return the escaped
     */
    public static char[] getEscaped() {
        return escaped;
    }

    /**
     * @param escaped the escaped set to set
     */
    public static void setEscaped(char[] escaped) {
        GPB2CSV.escaped = escaped;
    }

    /**
     * @return the escaper
     */
    public static char getEscaper() {
        return escaper;
    }

    /**
     * Set escaping character.
     * @param escaper escape character to set
     */
    public static void setEscaper(char escaper) {
        GPB2CSV.escaper = escaper;
    }

    /**
     * Creates one row with col names.
     * @param desc GPB@++msgDesc
     * @return col names row as String
     */
    public static String getColNames(Descriptor desc) throws IOException {
        return getColNames("", desc);
    }

    /**
     * Creates one row with col names, does it recursively.
     * @param prefix prefix of the inner field
     * @param desc GPB@++msgDesc
     * @return col names row as String
     */
    private static String getColNames(String prefix, Descriptor desc) throws IOException {
        // Column order follows descriptor field order, which is the same order gpb2csv writes
        // values, so header and rows line up.
        List<FieldDescriptor> fds = desc.getFields();
        StringBuilder sb = new StringBuilder();
        for (FieldDescriptor fd : fds) {
            // A repeated message field aborts the whole header, matching gpb2csv, which also
            // throws on such fields.
            if (fd.isRepeated()) {
                if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    throw new IllegalArgumentException("Does not support repeated message fields yet!");
                }
            }
            String str = fieldName2string(prefix, fd);
            sb.append(str);
            sb.append(separator);
        }

        String msgText = sb.toString();
        // Drops the trailing separator; a message type with no fields gives an empty string.
        msgText = msgText.substring(0, Math.max(0, msgText.length() - 1));

        return msgText;
    }

    /**
     * Converts name to string.
     * @param prefix of inner message
     */
    private static String fieldName2string(String prefix, FieldDescriptor fd) throws IOException {
        if (fd.getType() == Type.MESSAGE) {
            // A nested message expands into its own columns, prefixed with this field's name only,
            // so deeper levels keep just one level of prefix (e.g. "b.c" rather than "a.b.c").
            return getColNames(fd.getName(), fd.getMessageType());
        } else {
            if (!prefix.isEmpty()) {
                return prefix + "." + fd.getName();
            } else {
                return fd.getName();
            }
        }
    }

    /**
     * This methods converts message to one row CSV.
     * 
     * @param msg the message
     * @param byteStringAsHex which field should be strings converted to hex
     * @return the csv string
     */
    public static String gpb2csv(Message msg, FieldDescriptor[] byteStringAsHex) throws IOException {

        Descriptor desc = msg.getDescriptorForType();

        StringBuilder sb = new StringBuilder();
        List<FieldDescriptor> fields = desc.getFields();
        // Each field writes exactly one separator, or a nested message's whole row plus one, so
        // the column count stays fixed whether fields are set or not.
        for (FieldDescriptor fd : fields) {
            if (fd.isRepeated()) {
                if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    throw new IllegalArgumentException("Does not support repeated message fields yet!");
                }
                // A repeated scalar reaches field2string as a List and is written as the list of
                // its values' strings, so elements are bracketed and comma separated.
                Object field = msg.getField(fd);
               
                String str = field2string(field, fd, byteStringAsHex);
                sb.append(str);
                sb.append(separator);
                
            } else {
                if (fd.isOptional()) {
                    if (msg.hasField(fd)) {
                        Object field = msg.getField(fd);
                        String str = field2string(field, fd, byteStringAsHex);
                        sb.append(str);
                        sb.append(separator);
                    } else {
                        if (fd.getType() == Type.MESSAGE) {
                            // An unset message field still returns its default instance, so its
                            // columns are filled with defaults instead of collapsing into one
                            // empty cell.
                            Object field = msg.getField(fd);
                            sb.append(field2string(field, fd, byteStringAsHex));
                            sb.append(separator);
                        } else {
                            // The optional field is not set, we put the empty string.
                            sb.append(separator);
                        }
                    }
                } else {
                    // required field
                    if (fd.getType() == Type.MESSAGE || msg.hasField(fd)) {
                        Object field = msg.getField(fd);
                        sb.append(field2string(field, fd, byteStringAsHex));
                        sb.append(separator);
                    } else {
                        // TODO this is used if the msg does not have this field
                        sb.append(separator);
                    }
                }
            }
            
        }

        String ret = sb.toString();
        // Same trailing-separator trim as in the header.
        ret = ret.substring(0, Math.max(0, ret.length() - 1));
        return ret;
    }

    /**
     * It escapes a string: a text holding any escaped char is enclosed in escapers, and escapers
     * inside are doubled.
     */
    private static String escape(String text) {
        for (char c : escaped) {
            if (text.indexOf(c) >= 0) {
                return escaper + text.replace(String.valueOf(escaper), "" + escaper + escaper) + escaper;
            }
        }
        return text;
    }

    /**
     * Create string out of field.
     * @param field object from msg
     * @param fd descriptor of the field
     * @param byteStringAsHex fields that should be recognized as ByteString and placed, eg. as hex string
     * @return CSV field
     */
    private static String field2string(Object field, FieldDescriptor fd, FieldDescriptor[] byteStringAsHex) throws IOException {
        if (fd.getType() == Type.MESSAGE) {

            // Recursion emits the nested row with the same separator, so nested columns sit inline
            // in the parent row.
            return gpb2csv((Message) field, byteStringAsHex);

        } else if (field instanceof List) {
            // A repeated field: each value is written as a single one would be.
            List<String> values = new ArrayList<>();
            for (Object value : (List<?>) field) {
                values.add(field2string(value, fd, byteStringAsHex));
            }
            return escape(values.toString());
        } else if (field instanceof ByteString) {

            boolean asHex = false;
            // Matching is by descriptor equality, so only the listed fields are hex-encoded; the
            // array must be non-null even when empty.
            for (FieldDescriptor hexField : byteStringAsHex) {
                if (hexField.equals(fd)) {
                    asHex = true;
                    break;
                }
            }
            if (!asHex) {
                StringBuilder sb = new StringBuilder();
                // Without hex, bytes are printed in protobuf text format, which quotes and escapes
                // them.
                TextFormat.printFieldValue(fd, field, sb);
                return sb.toString();
            } else {
                // Lowercase hex, two characters per byte, e.g. bytes 0x0A 0xFF become "0aff".
                return new String(Hex.encodeHex(((ByteString) field).toByteArray()));
            }
        } else if (field instanceof EnumValueDescriptor) {
            EnumValueDescriptor ed = (EnumValueDescriptor) field;
            // Enums are written by symbolic name, not by number.
            return ed.getName();
        } else {
            // Text holding an escaped char (by default the separator or the escaper) is escaped, so
            // the columns stay in place.
            return escape(field.toString());
        }
    }
}
