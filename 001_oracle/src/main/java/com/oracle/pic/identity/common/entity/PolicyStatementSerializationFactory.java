/*
 * Creates policy statement serializers, either for the current version or for a version detected
 * from the prefix of a serialized string.
 */
package com.oracle.pic.identity.common.entity;

public class PolicyStatementSerializationFactory {

    private static final PolicyStatementVersion CURRENT = PolicyStatementVersion.V1;

    public static PolicyStatementSerializer getCurrent() {
        return create(CURRENT);
    }

    public static boolean isVersion(PolicyStatementVersion version, String statements) {
        return PolicyStatementSerializerImpl.isVersion(version, statements);
    }

    /**
     * Tries versions in enum order and returns the first whose value prefixes the input, so
     * "v2:..." gets a V2 serializer. A null input fails inside the prefix test, and an unknown
     * prefix throws IllegalArgumentException.
     */
    public static PolicyStatementSerializer create(String statements) {

        for (PolicyStatementVersion version : PolicyStatementVersion.values()) {
            if (isVersion(version, statements)) {
                return new PolicyStatementSerializerImpl(version);
            }
        }

        throw new IllegalArgumentException("statements is not a valid version");
    }

    public static PolicyStatementSerializer create(PolicyStatementVersion version) {
        return new PolicyStatementSerializerImpl(version);
    }
}
