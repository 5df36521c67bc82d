package com.oracle.pic.kiev.exceptions;

import lombok.NonNull;

/**
 * A custom unchecked exception for indicating no active transaction exists in KIEV for the
 * transaction id provided to the rpc call.
 */
public class StaleTransactionException extends RuntimeException {
    private static final String FAQ_REF = "Please refer to KIEV FAQ Wiki Page for more details " +
            "about this exception and ways to resolve it";
    /**
     * Constructs a {@code StaleTransactionException} with the specified detail message.
     *
     * @param description the detail message. The detail message is saved for
     *                    later retrieval by the {@link #getMessage()} method.
     */
    public StaleTransactionException(@NonNull String description, @NonNull String bucketName, Long transactionId) {
        // Lombok null-checks description and bucketName; a null transactionId prints as "null".
        // Example: ("No transaction", "b", 9L) gives "No transaction. Bucket Name = b. Transaction
        // ID = 9. Please refer ... resolve it."
        super(String.format("%s. Bucket Name = %s. Transaction ID = %d. %s.", description, bucketName, transactionId,
                FAQ_REF));
    }
    public StaleTransactionException(@NonNull String description) {
        super(String.format("%s. %s.", description, FAQ_REF));
    }
}
