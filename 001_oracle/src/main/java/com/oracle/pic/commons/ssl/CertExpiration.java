package com.oracle.pic.commons.ssl;

import java.beans.ConstructorProperties;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A class for summarizing certificate expiration information. This class is intended to be
 * very simple so that it can be easily serialized/deserialized with codecs like collections or
 * Jackson.
 */
@Value
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"subjectCn", "expirationDate"})))
public class CertExpiration {
    // Holds the full subject DN string, not just the CN.
    private final String subjectCn;
    private final Instant expirationDate;
}
