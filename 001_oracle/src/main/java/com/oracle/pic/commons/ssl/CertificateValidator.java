package com.oracle.pic.commons.ssl;

import java.io.File;

/**
 * The validator validates the leaf certificate using the given set of files as trust store
 */
public interface CertificateValidator {

    /**
     * @throws Exception if the provided certificate could not be validated
     */
    void validate(File leafCertPath, File intermediateCertPath, File rootCertPath) throws Exception;

    /**
     *
     * @throws Exception if the provided certificate could not be validated
     */
    void validate(byte[] leafCert, byte[] intermediateCert, File rootCertPath) throws Exception;
}
