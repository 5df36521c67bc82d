package com.oracle.jipher.internal.tools.asn1;

/**
 * An exception that may be thrown from code in the
 * {@link com.oracle.jipher.internal.tools.asn1 com.oracle.jipher.internal.tools.asn1} package
 * when there is a problem decoding an entire X.690 TLV element into an object representing
 * a value of an ASN.1 type.
 *
 * <p><b>Warning:</b> This is only an implementation-internal exception class.
 * It is not part of the public API and may be removed in a future release of the library.
 */
@SuppressWarnings("serial")
public class Asn1DecodeException extends Asn1Exception {

    /**
     * Constructs a new {@code Asn1DecodeException} with {@code null} as its error detail message.
     */
    public Asn1DecodeException() {
    }

    /**
     * Constructs a new {@code Asn1DecodeException} with the specified error detail message.
     *
     * @param message  the error detail message.
     */
    public Asn1DecodeException(final String message) {
        // This class sits between Asn1Exception and the content and DER decode exceptions, so one
        // catch of this type covers all three decode failures.
        super(message);
    }

    /**
     * Constructs a new {@code Asn1DecodeException} with the specified error detail message and cause.
     *
     * @param message  the error detail message.
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1DecodeException(final String message, final Throwable cause) {
        // Message and cause go up unchanged to RuntimeException.
        super(message, cause);
    }

    /**
     * Constructs a new {@code Asn1DecodeException} with the specified cause.
     *
     * @param cause the throwable that caused this throwable to get thrown.
     */
    public Asn1DecodeException(final Throwable cause) {
        // The message comes from the cause as Throwable defines; a null cause leaves it null.
        super(cause);
    }
}
