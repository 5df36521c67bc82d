/*
 * Reports SAML provider metadata that could not be used as HTTP 400, with one fault built from the
 * invalid-SAML-metadata code; the constructors vary only in supplying a message, a cause or both.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the metadata of SAML provider is invalid
 */
public class SAMLMetadataResolverException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.InvalidSAMLMetadata);

    public SAMLMetadataResolverException() {
        super(Status.BAD_REQUEST, FAULT);
    }

    public SAMLMetadataResolverException(String message) {
        super(Status.BAD_REQUEST, FAULT, message);
    }

    /**
     * Passes a null message together with the cause, so only the wrapped error carries the detail.
     */
    public SAMLMetadataResolverException(Throwable cause) {
        super(Status.BAD_REQUEST, FAULT, null, cause);
    }

    public SAMLMetadataResolverException(String message, Throwable cause) {
        super(Status.BAD_REQUEST, FAULT, message, cause);
    }

}
