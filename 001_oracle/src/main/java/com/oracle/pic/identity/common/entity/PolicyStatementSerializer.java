package com.oracle.pic.identity.common.entity;

import java.util.List;

/**
 * PolicyStatementSerializer is responsible for serializing a list of policy statements into a string tagged with a
 * PolicyStatementVersion and deserializing it back.
 */
public interface PolicyStatementSerializer {

    String serialize(List<String> statements);

    /**
     * The inverse of serialize. Input written under another version is rejected.
     */
    List<String> deserialize(String statements);
}
