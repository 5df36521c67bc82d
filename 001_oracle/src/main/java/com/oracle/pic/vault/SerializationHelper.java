/*
 * Converts a secret response to and from JSON bytes for caching, using one shared mapper. Both
 * directions log the error and return null on any failure instead of throwing.
 */
package com.oracle.pic.vault;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.vault.model.GetSecretResponse;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializationHelper {

    private static final Logger log = LoggerFactory.getLogger(SerializationHelper.class);

    /**
     * Unknown JSON properties are ignored when reading, and null fields are left out when writing.
     */
    static ObjectMapper DEFAULT_MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public static GetSecretResponse deserializeSecret(byte[] data) {
        try {
            // Bytes are always decoded as UTF-8, which is the encoding Jackson writes by default.
            String json = new String(data, Charset.forName("UTF-8"));
            GetSecretResponse getSecretResponse = DEFAULT_MAPPER.readValue(json, GetSecretResponse.class);
            return getSecretResponse;
        } catch (Exception ex) {
            log.error("VaultJavaSdk: deserializeSecretFromCacheEntry exception {}", ex);
            // Callers must check for null; VaultClient treats it as a cache entry it cannot use.
            return null;
        }
    }

    public static byte[] serializeSecret(GetSecretResponse getSecretResponse) {
        try {
            return DEFAULT_MAPPER.writeValueAsBytes(getSecretResponse);
        } catch (Exception ex) {
            log.error("VaultJavaSdk: serializeSecret exception", ex);
            // A null result tells the caller to skip storing the entry.
            return null;
        }
    }
}
