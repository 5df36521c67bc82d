package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for signaling this operation is not supported in a readOnly Transaction.
 * ReadWrite operations are not supported in a ReadOnly transaction.
 */
public class ReadOnlyTransactionException extends UnsupportedOperationException {
    public ReadOnlyTransactionException(String operation) {
        // Example: operation "put" gives "put is not supported in readOnly transaction."
        super(operation + " is not supported in readOnly transaction.");
    }
}
