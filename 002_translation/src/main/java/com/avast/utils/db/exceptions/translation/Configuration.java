/*
 * Holds the settings handed to the translator factory: a DataSource and a DatabaseProduct vendor,
 * each stored and read through plain accessors.
 */
package com.avast.utils.db.exceptions.translation;

import javax.sql.DataSource;

public class Configuration {
    private DataSource dataSource;

    private DatabaseProduct vendor;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DatabaseProduct getVendor() {
        return vendor;
    }

    public void setVendor(DatabaseProduct vendor) {
        this.vendor = vendor;
    }

    public Configuration validate() throws ValidationException
    {
        // Returns this same instance, so validation can be chained straight into the factory call,
        // as in create(config.validate()).
        return this;
    }
}
