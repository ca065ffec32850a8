/*
 * Contract for mapping a caught Throwable to the Throwable callers receive.
 */
package com.avast.utils.db.exceptions.translation;

public interface SQLExceptionTranslator {
    Throwable translate(Throwable exception);
}
