/*
 * Both constructors run the message through String.format. A literal percent sign in the text must
 * therefore be written as two percent signs, or the format call itself throws.
 */
package com.oracle.pic.commons.id;

/**
 * Thrown when a text is not a well-formed OCID. Messages are format strings with arguments.
 */
public class InvalidOCIDException extends Exception {

    public InvalidOCIDException(String format, Object... args) {
        super(String.format(format, args));
    }

    public InvalidOCIDException(Throwable cause, String format, Object... args) {
        super(String.format(format, args), cause);
    }
}
