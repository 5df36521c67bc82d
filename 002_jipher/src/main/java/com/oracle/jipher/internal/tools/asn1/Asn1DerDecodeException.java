package com.oracle.jipher.internal.tools.asn1;

/**
 * An exception that may be thrown from code in the
 * {@link com.oracle.jipher.internal.tools.asn1.der com.oracle.jipher.internal.tools.asn1.der}
 * package when there is a problem decoding an X.690 TLV into an object representing
 * a value of an ASN.1 type or other abstraction using DER.
 *
 * <p><b>Warning:</b> This is only an implementation-internal exception class.
 * It is not part of the public API and may be removed in a future release of the library.
 */
@SuppressWarnings("serial")
public class Asn1DerDecodeException extends Asn1DecodeException {

    /**
     * Constructs a new {@code Asn1DerDecodeException} with {@code null} as its error detail
     * message.
     */
    public Asn1DerDecodeException() {
    }

    /**
     * Constructs a new {@code Asn1DerDecodeException} with the specified error detail message.
     *
     * @param message  the error detail message.
     */
    public Asn1DerDecodeException(final String message) {
        // This is a sibling of Asn1ContentDecodeException, not a subtype, so catching one does not
        // catch the other; catch Asn1DecodeException for both.
        super(message);
    }

    /**
     * Constructs a new {@code Asn1DerDecodeException} with the specified error detail message
     * and cause.
     *
     * @param message  the error detail message.
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1DerDecodeException(final String message, final Throwable cause) {
        // Keeps the underlying failure as the cause so the stack trace shows where DER decoding
        // failed.
        super(message, cause);
    }

    /**
     * Constructs a new {@code Asn1DerDecodeException} with the specified cause.
     *
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1DerDecodeException(final Throwable cause) {
        // The message is taken from the cause as Throwable defines.
        super(cause);
    }
}
