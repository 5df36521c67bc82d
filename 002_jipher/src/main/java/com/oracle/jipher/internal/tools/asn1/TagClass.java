package com.oracle.jipher.internal.tools.asn1;

/**
 * The enumeration of the possible classes of an ASN.1 tag.
 *
 * <p><b>Warning:</b> This is only an implementation-internal enumeration.
 * It is not part of the public API and may be removed in a future release of the library.
 */
public enum TagClass {

    /**
     * Used to represent the ASN.1 tag class containing all the ASN.1 tag numbers for the basic
     * ASN.1 built-in types and all the ASN.1 tag numbers for the applications-wide and globally
     * unambiguous ASN.1 tag numbers.
     *
     * <p>In X.690, this is called the &quot;universal&quot; class of tags.
     */
    UNIVERSAL,

    /**
     * Used to represent the ASN.1 tag class containing all the application-wide ASN.1 tag numbers
     * used in particular application.
     *
     * <p>In X.690, this is called the &quot;application&quot; class of tags.
     */
    APPLICATION,

    /**
     * Used to represent the ASN.1 tag class containing all the context-specific ASN.1 tags assigned
     * by a sequence in the started order, &quot;0&quot;, &quot;1&quot;, etc., in an ASN.1 type that
     * is defined using the ASN.1 &quot;SEQUENCE&quot; or &quot;SET&quot; built-in type.
     *
     * <p>In X.690, this is called the &quot;context-specific&quot; class of tags.
     */
    CONTEXT_SPECIFIC,

    /**
     * Used to represent the private ASN.1 tag class containing all the ASN.1 tag numbers
     * that are not included in any of the other three tag classes.
     *
     * <p>In X.690, this is called the &quot;private&quot; class of tags.
     */
    PRIVATE
}
