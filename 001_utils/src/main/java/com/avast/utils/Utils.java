/*
 * Static helpers that read the Implementation-Version of the jar a class came from and format byte
 * counts and transfer rates for people. They also parse a string into a named primitive or wrapper
 * type and turn a path into absolute form with the platform separator.
 */
package com.avast.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;

public class Utils {

    /**
     * Can be used for getting version of the jar package. The jar package must
     * contain META-INF/MANIFEST.MF file with Implementation-Version properties.
     * The class must be loaded from jar.
     *
     * @param cl the loaded class from jar
     * @return version
     */
    public static String getJarVersion(Class<?> cl) {
        try {
            // The simple class file name is resolved relative to the class's own package, so the
            // resource URL points at that class file; a class loaded from a jar gives a URL
            // starting with jar.
            String className = cl.getName().substring(cl.getName().lastIndexOf('.') + 1) + ".class";
            String classPath = cl.getResource(className).toString();
            if (!classPath.startsWith("jar")) {
                // Class not from JAR
                return null;
            }
            // Everything up to and including the last ! is the jar's own URL, and appending the
            // manifest path names the entry to read. A missing attribute gives null, as does any
            // IOException.
            String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
            try (InputStream in = new URL(manifestPath).openStream()) {
                Manifest manifest = new Manifest(in);
                Attributes attr = manifest.getMainAttributes();
                return attr.getValue("Implementation-Version");
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static String toHumanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit, including every negative value, are printed as plain bytes.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of the unit not above the value. For 1536 bytes in binary mode
        // it is 1, giving prefix Ki and 1536 / 1024 = 1.5, so the text is 1.5 KiB; 1500 in SI mode
        // gives 1.5 kB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String toHumanReadableByteCount(long bytes) {
        return toHumanReadableByteCount(bytes, false);
    }

    public static String toHumanReadableSpeed(long bytes, long interval, boolean si) {
        // interval is in milliseconds and is cut to whole seconds, at least one. So 3000 bytes
        // over 2500 ms becomes 1500 bytes per second, shown as 1.5 KiB/s.
        long seconds = Math.max(interval / 1000, 1);
        return toHumanReadableByteCount(bytes / seconds, si) + "/s";
    }

    public static String toHumanReadableSpeed(long bytes, long interval) {
        return toHumanReadableSpeed(bytes, interval, false);
    }

    public static Object convertValue(String value, Class clazz) {
        // The assert is checked only when assertions are enabled. Each branch accepts both the
        // primitive class and its wrapper. An empty string for a char target throws
        // StringIndexOutOfBoundsException, a longer one keeps only its first character, and a type
        // not listed throws IllegalArgumentException.
        assert(clazz != null && value != null);
        if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
            return Integer.parseInt(value);
        } else if (clazz.equals(double.class) || clazz.equals(Double.class)) {
            return Double.parseDouble(value);
        } else if (clazz.equals(String.class)) {
            return value;
        } else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
            return Boolean.parseBoolean(value);
        } else if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {
            return Byte.parseByte(value);
        } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
            return Long.parseLong(value);
        } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
            return Float.parseFloat(value);
        } else if (clazz.equals(char.class) || clazz.equals(Character.class)) {
            return value.charAt(0);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Return absolute normalize path.
     */
    public static String normalizePath(String path) {
        // Steps run in order: trim, resolve . and .. segments, make absolute against the working
        // directory, turn three dots into two, turn both slash kinds into File.separator, then
        // replace each pair of separators with one.
        path = Paths.get(path.trim()).normalize().toAbsolutePath().toString()
                .replaceAll("\\.\\.\\.", "\\.\\.")
                .replaceAll("[/\\\\]", Matcher.quoteReplacement(File.separator))
                .replaceAll(Matcher.quoteReplacement(File.separator + File.separator),
                        Matcher.quoteReplacement(File.separator));
        // One trailing separator is dropped.
        return !path.endsWith(File.separator) ? path : path.substring(0, path.length() - 1);
    }
}
