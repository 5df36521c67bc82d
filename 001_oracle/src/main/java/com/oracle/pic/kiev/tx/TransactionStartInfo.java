package com.oracle.pic.kiev.tx;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.beans.ConstructorProperties;
import java.time.Instant;

import lombok.Data;
import lombok.NonNull;

/**
 * The transaction ID and other information acquired at the start of a transaction
 */
@Data
@SuppressFBWarnings
public final class TransactionStartInfo {
    /**
     * The instant that the transaction begins
     */
    @NonNull
    private final Instant beginTime;

    /**
     * The TransactionID assigned to the transaction
     */
    private final long transactionID;

    /**
     * The name of the application making the request
     */
    @NonNull
    private final String appName;

    /**
     * The name of the transaction
     */
    @NonNull
    private final String transactionName;

    /**
     * The idempotency token assigned to the transaction, if any
     */
    private final String idempotencyToken;

    /**
     * The protocol version being used for this transaction
     */
    private final String protocolVersion;

    /**
     * Constructs a TransactionStartInfo representing a transaction starting event
     * @param beginTime The instant that the transaction begins
     * @param transactionID The TransactionID assigned to the transaction
     * @param appName The name of the application making the request
     * @param transactionName The name of the transaction
     * @param idempotencyToken The idempotency token assigned to the transaction, if any
     * @param protocolVersion The protocol version being used for the transaction
     */
    @ConstructorProperties({"beginTime", "transactionID", "appName", "transactionName", "idempotencyToken", "protocolVersion"})
    public TransactionStartInfo(@NonNull Instant beginTime, long transactionID, @NonNull String appName, @NonNull String transactionName, String idempotencyToken, String protocolVersion) {
        // beginTime, appName and transactionName are checked before any field is set;
        // idempotencyToken and protocolVersion may be null. The names in the exceptions match the
        // ConstructorProperties names.
        if (beginTime == null) throw new NullPointerException("beginTime");
        if (appName == null) throw new NullPointerException("appName");
        if (transactionName == null) throw new NullPointerException("transactionName");
        this.beginTime = beginTime;
        this.transactionID = transactionID;
        this.appName = appName;
        this.transactionName = transactionName;
        this.idempotencyToken = idempotencyToken;
        this.protocolVersion = protocolVersion;
    }
}
