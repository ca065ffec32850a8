/*
 * Holds the column, constraint, statement and table names read from a constraint violation message
 * as an immutable value. It can only be filled through the nested Builder, and any setter that is
 * never called leaves its field null.
 */
package com.avast.utils.db.exceptions.translation;

/**
 * What a resolver found in a constraint violation message; a value the message lacks stays null.
 */
public class ConstraintViolation {
    private final String columnName;
    private final String constraint;
    private final String statement;
    private final String tableName;

    /**
     * Copies the builder's four fields once, so later setter calls on the same builder don't
     * change this object; one builder can go on to build further, independent instances.
     */
    private ConstraintViolation(Builder builder) {
        this.columnName = builder.columnName;
        this.constraint = builder.constraint;
        this.statement = builder.statement;
        this.tableName = builder.tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getConstraint() {
        return constraint;
    }

    public String getStatement() {
        return statement;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Mutable and not synchronized. Each setter returns the builder itself so calls can be
     * chained, and calling a setter twice keeps only the last value.
     */
    public static class Builder {
        private String columnName;
        private String constraint;
        private String statement;
        private String tableName;

        public Builder setColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        public Builder setConstraint(String constraint) {
            this.constraint = constraint;
            return this;
        }

        public Builder setStatement(String statement) {
            this.statement = statement;
            return this;
        }

        public Builder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public ConstraintViolation build() {
            return new ConstraintViolation(this);
        }
    }
}
