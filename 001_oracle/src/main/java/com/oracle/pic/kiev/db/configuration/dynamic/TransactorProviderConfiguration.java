/*
 * Builds a transactor configuration that extends the stored Configuration with a
 * TransactorConfiguration, and rejects any instance whose JSON round trip does not reproduce an
 * equal object. The full constructor sets the base and own fields, then calls validate, which
 * serialises with Jackson, reads the result back, and compares the two with the Lombok equals that
 * also covers the base fields.
 */
package com.oracle.pic.kiev.db.configuration.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.kiev.db.OracleTransactorConfiguration;
import com.oracle.pic.kiev.db.TransactorConfiguration;

import java.beans.ConstructorProperties;
import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * This configuration holds the key parameters required in order to use dynamic configs for OracleTransactor.
 */

@JsonIgnoreProperties("transactorFactory")
@EqualsAndHashCode(callSuper = true)
public class TransactorProviderConfiguration extends Configuration {
    /**
     * The default transactor provider configuration.
     */

    public static final TransactorProviderConfiguration DEFAULT_TRANSACTION_PROVIDER_CONFIGURATION =
            new TransactorProviderConfiguration(
                    OracleTransactorConfiguration.builder()
                            .algorithmType(OracleTransactorConfiguration.AlgorithmType.KAAS_TABLE_LOCK_ONLY)
                            .useLeaderElection(true).build(),
                    "DefaultSourceUrl",
                    "Default-Change-Id");

    private ImplClass transactorFactory;

    @Getter
    private TransactorConfiguration transactorConfiguration;

    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties("implClass")))
    @EqualsAndHashCode
    @ToString
    private static final class ImplClass {
        @Getter
        private final String implClass;
    }

    /**
     * Used by Jackson when reading; it does not call validate, so the read inside validate cannot
     * recurse.
     */
    public TransactorProviderConfiguration() {

    }

    public TransactorProviderConfiguration(@NonNull final TransactorConfiguration transactorConfiguration,
                                           @NonNull String source,
                                           @NonNull String changeManagementId) {
        super(source, changeManagementId);
        this.transactorConfiguration = transactorConfiguration;
        // Runs last so both the base fields and transactorConfiguration are set; a failure here
        // also stops the static default from being created.
        validate();
    }

    /**
     * Checks that the configuration survives a JSON round trip unchanged.
     */
    @JsonIgnore
    private void validate() {
        try {
            final String json = new ObjectMapper().writeValueAsString(this);
            // Reading into this.getClass() builds the copy as the same runtime class, so equals
            // can match a subclass.
            final TransactorProviderConfiguration copy = new ObjectMapper().readValue(json, this.getClass());
            if (!equals(copy)) {
                throw new IllegalStateException(String.format("Invalid configuration %s. Equality not preserved after serialization.", this));
            }
        } catch (IOException e) {
            throw new IllegalStateException(String.format("Invalid configuration %s. Error (de)serializing", this), e);
        }
    }
}
