package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Errors were getting hit for
 * - CREATE DATABASE mydb where mydb already exists
 * - CREATE FUNCTION my_function where my_function already exists
 * - CREATE PROCEDURE my_procedure where my_procedure already exists
 * - CREATE ROLE FOO where FOO already exists
 * - CREATE TABLE foo where table 'foo' already exists
 */
public class SqlSessionObjectExistsException extends SqlSessionException {
    /**
     * One type covers every CREATE that meets an existing database, function, procedure, role or
     * table; sqlText tells them apart.
     */
    public SqlSessionObjectExistsException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
