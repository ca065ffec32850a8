package com.avast.utils.db.exceptions.translation;

/**
 * Declared by Configuration.validate() for a configuration that cannot be used.
 */
public class ValidationException extends Exception {
}
