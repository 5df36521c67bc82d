package com.oracle.jipher.internal.tools.asn1;

/**
 * The superclass of the exceptions in the
 * {@link com.oracle.jipher.internal.tools.asn1 com.oracle.jipher.internal.tools.asn1} package.
 *
 * <p><b>Warning:</b> This is only an implementation-internal exception class.
 * It is not part of the public API and may be removed in a future release of the library.
 */
@SuppressWarnings("serial")
public class Asn1Exception extends RuntimeException {

    /**
     * Constructs a new {@code Asn1Exception} with {@code null} as its error detail message.
     */
    public Asn1Exception() {
    }

    /**
     * Constructs a new {@code Asn1Exception} with the specified error detail message.
     *
     * @param message  the error detail message.
     */
    public Asn1Exception(final String message) {
        // Because this extends RuntimeException, it and every subclass are unchecked: callers need
        // no throws clause and handling is never forced.
        super(message);
    }

    /**
     * Constructs a new {@code Asn1Exception} with the specified error detail message and cause.
     *
     * @param message  the error detail message.
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1Exception(final String message, final Throwable cause) {
        // Both values go straight to RuntimeException.
        super(message, cause);
    }

    /**
     * Constructs a new {@code Asn1Exception} with the specified cause.
     *
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1Exception(final Throwable cause) {
        // As Throwable defines, the message is cause.toString(), or null for a null cause.
        super(cause);
    }
}
