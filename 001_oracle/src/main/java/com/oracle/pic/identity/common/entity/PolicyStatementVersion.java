/*
 * Known policy statement versions, each with the prefix written by the serializer.
 */
package com.oracle.pic.identity.common.entity;

public enum PolicyStatementVersion {
    V1("v1"),
    V2("v2");

    private final String version;

    PolicyStatementVersion(String version) {
        this.version = version;
    }

    public String value() {
        return this.version;
    }

}
