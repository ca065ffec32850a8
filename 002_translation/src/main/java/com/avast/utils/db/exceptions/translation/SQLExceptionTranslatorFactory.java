/*
 * Builds a translator by wrapping the given Configuration in the engine's
 * ConfigurationInitializer; each call returns a new engine.
 */
package com.avast.utils.db.exceptions.translation;

public class SQLExceptionTranslatorFactory {
    public SQLExceptionTranslator create(Configuration config)
    {
        return new ExceptionTranslatorEngine(new ExceptionTranslatorEngine.ConfigurationInitializer(config));
    }
}
