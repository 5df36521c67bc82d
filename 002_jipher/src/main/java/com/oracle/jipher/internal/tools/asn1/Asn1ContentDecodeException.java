package com.oracle.jipher.internal.tools.asn1;

/**
 * An exception that may be thrown from code in the
 * {@link com.oracle.jipher.internal.tools.asn1 com.oracle.jipher.internal.tools.asn1} package
 * when there is a problem decoding the content octets of an X.690 TLV or an entire X.690 TLV element
 * into an object representing a value of an ASN.1 type.
 *
 * <p><b>Warning:</b> This is only an implementation-internal exception class.
 * It is not part of the public API and may be removed in a future release of the library.
 */
@SuppressWarnings("serial")
public class Asn1ContentDecodeException extends Asn1DecodeException {

    /**
     * Constructs a new {@code Asn1ContentDecodeException} with {@code null} as its error detail
     * message.
     */
    public Asn1ContentDecodeException() {
    }

    /**
     * Constructs a new {@code Asn1ContentDecodeException} with the specified error detail message.
     *
     * @param message  the error detail message.
     */
    public Asn1ContentDecodeException(final String message) {
        // Passes the message up unchanged, so a handler that catches Asn1DecodeException or
        // Asn1Exception sees the same text.
        super(message);
    }

    /**
     * Constructs a new {@code Asn1ContentDecodeException} with the specified error detail message
     * and cause.
     *
     * @param message  the error detail message.
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1ContentDecodeException(final String message, final Throwable cause) {
        // Keeps the underlying failure as the cause, so the stack trace shows where content
        // decoding went wrong.
        super(message, cause);
    }

    /**
     * Constructs a new {@code Asn1ContentDecodeException} with the specified cause.
     *
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1ContentDecodeException(final Throwable cause) {
        // As Throwable defines, the detail message becomes the cause's toString(), or null when
        // the cause is null.
        super(cause);
    }
}
