/*
 * Unchecked exception that carries the ConstraintViolation for a broken unique constraint.
 */
package com.avast.utils.db.exceptions.translation.exception;

import com.avast.utils.db.exceptions.translation.ConstraintViolation;

public class UniqueConstraintViolationException extends RuntimeException
{
    /**
     * Set only by the constructors, with no setter, and stored as passed, including null.
     */
    private ConstraintViolation constraintViolation;

    public ConstraintViolation getConstraintViolation() {
        return constraintViolation;
    }

    /**
     * Leaves getCause null, since no cause is passed to RuntimeException.
     */
    public UniqueConstraintViolationException(ConstraintViolation constraintViolation) {
        this.constraintViolation = constraintViolation;
    }

    /**
     * Hands cause to RuntimeException, so getCause and printed stack traces keep the underlying
     * exception.
     */
    public UniqueConstraintViolationException(Throwable cause, ConstraintViolation constraintViolation) {
        super(cause);
        this.constraintViolation = constraintViolation;
    }
}
