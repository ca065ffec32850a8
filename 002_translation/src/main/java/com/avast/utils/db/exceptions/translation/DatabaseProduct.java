package com.avast.utils.db.exceptions.translation;

/**
 * A database's product name and version text, e.g. ("H2", "1.3.173") or ("postgresql", "").
 */
public class DatabaseProduct {
    private final String name;
    private final String version;

    public DatabaseProduct(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
