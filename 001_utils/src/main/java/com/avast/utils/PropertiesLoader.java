/*
 * Reads Java properties from a stream, file or path into one Properties object, then serves
 * lookups by key, a String-to-String copy and the live object.
 */
package com.avast.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PropertiesLoader {

    private static final Logger LOG = LoggerFactory.getLogger(PropertiesLoader.class);

    private final Properties properties = new Properties();

    public PropertiesLoader(InputStream is) throws IOException {
        // The stream is closed even when loading fails; a close failure is only logged, so it
        // cannot hide a load error.
        try {
            properties.load(is);
        } finally {
            try { is.close(); } catch (IOException e) {
                LOG.warn("Error while closing the stream", e);
            }
        }
    }

    public PropertiesLoader(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public PropertiesLoader(String file) throws IOException {
        this(new FileInputStream(file));
    }

    public String get(String key) {
        LOG.debug("Getting property by key " + key);
        return properties.getProperty(key);
    }

    /**
     * Builds a new HashMap on each call; the casts throw ClassCastException if non-string entries
     * were put into the returned Properties.
     */
    public Map<String, String> getEntries() {
        LOG.debug("Converting properties to map");
        Map<String, String> m = new HashMap<String, String>(properties.size());
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            m.put((String)entry.getKey(), (String)entry.getValue());
        }
        return m;
    }

    public Properties getProperties() {
        return properties;
    }
}
