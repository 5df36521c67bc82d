// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.DefaultRequestSigner: HTTP-signature ("Signature version=1") request signing with RSA-SHA256.
package com.oracle.bmc.http.signing;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.signing.internal.Algorithm;
import com.oracle.bmc.http.signing.internal.Constants;
import com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier;
import com.oracle.bmc.http.signing.internal.SignatureSigner;
import com.oracle.bmc.http.signing.internal.SignedRequestException;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

public class DefaultRequestSigner implements RequestSigner {
    private static final SignatureSigner SIGNER = new SignatureSigner();

    private final BasicAuthenticationDetailsProvider authProvider;
    private final Map<String, List<String>> headersToSign;
    private String cachedKeyId;
    private RSAPrivateKey cachedKey;

    public DefaultRequestSigner(BasicAuthenticationDetailsProvider authProvider, SigningStrategy strategy) {
        this(authProvider, strategy.getHeadersToSign());
    }

    public DefaultRequestSigner(BasicAuthenticationDetailsProvider authProvider, Map<String, List<String>> headersToSign) {
        this.authProvider = authProvider;
        this.headersToSign = headersToSign;
    }

    public static RequestSigner createRequestSigner(BasicAuthenticationDetailsProvider authProvider) {
        return new DefaultRequestSigner(authProvider, SigningStrategy.STANDARD);
    }

    public static RequestSigner createRequestSigner(BasicAuthenticationDetailsProvider authProvider,
            SigningStrategy strategy) {
        return new DefaultRequestSigner(authProvider, strategy);
    }

    @Override
    public Map<String, String> signRequest(@Nonnull URI uri, @Nonnull String httpMethod,
            @Nonnull Map<String, List<String>> headers, Object body) {
        String method = httpMethod.trim().toLowerCase(Locale.ROOT);
        List<String> required = headersToSign.get(method);
        if (required == null) {
            throw new SignedRequestException("Don't know how to sign method " + httpMethod);
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty() && e.getValue().get(0) != null) {
                values.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        Map<String, String> added = new LinkedHashMap<>();
        if (required.contains(Constants.DATE) && !values.containsKey(Constants.DATE)) {
            added.put(Constants.DATE, DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        }
        if (required.contains(Constants.HOST) && !values.containsKey(Constants.HOST)) {
            added.put(Constants.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
        }
        if (required.contains(Constants.X_CONTENT_SHA256) && !values.containsKey(Constants.X_CONTENT_SHA256)) {
            byte[] bytes = bodyBytes(body);
            added.put(Constants.X_CONTENT_SHA256, Base64.getEncoder().encodeToString(sha256(bytes)));
            if (!values.containsKey(Constants.CONTENT_LENGTH)) {
                added.put(Constants.CONTENT_LENGTH, String.valueOf(bytes.length));
            }
            if (!values.containsKey(Constants.CONTENT_TYPE)) {
                added.put(Constants.CONTENT_TYPE, "application/json");
            }
        }
        values.putAll(added);

        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        String target = method + " " + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        StringBuilder signingString = new StringBuilder();
        for (String name : required) {
            String value = Constants.REQUEST_TARGET.equals(name) ? target : values.get(name);
            if (value == null) {
                throw new SignedRequestException("Expected header '" + name + "' is missing from the request");
            }
            if (signingString.length() > 0) {
                signingString.append('\n');
            }
            signingString.append(name).append(": ").append(value);
        }
        String keyId = authProvider.getKeyId();
        byte[] signature = SIGNER.sign(privateKey(keyId), signingString.toString().getBytes(StandardCharsets.UTF_8),
                Algorithm.RSAPSS256.getJvmName());
        added.put(Constants.AUTHORIZATION, "Signature version=\"1\",headers=\"" + String.join(" ", required)
                + "\",keyId=\"" + keyId + "\",algorithm=\"" + Algorithm.RSAPSS256.getSpecName()
                + "\",signature=\"" + Base64.getEncoder().encodeToString(signature) + "\"");
        return added;
    }

    private synchronized RSAPrivateKey privateKey(String keyId) {
        if (cachedKey == null || !keyId.equals(cachedKeyId)) {
            InputStream in = authProvider.getPrivateKey();
            if (in == null) {
                throw new SignedRequestException("No private key for key id " + keyId);
            }
            cachedKey = new PEMFileRSAPrivateKeySupplier(in, authProvider.getPassphraseCharacters()).getKey().get();
            cachedKeyId = keyId;
        }
        return cachedKey;
    }

    private static byte[] bodyBytes(Object body) {
        if (body == null) {
            return new byte[0];
        }
        if (body instanceof byte[]) {
            return (byte[]) body;
        }
        if (body instanceof String) {
            return ((String) body).getBytes(StandardCharsets.UTF_8);
        }
        if (body instanceof InputStream) {
            throw new SignedRequestException("A streamed body cannot be signed; set x-content-sha256 or exclude the body");
        }
        try {
            return RestClientFactory.getObjectMapper().writeValueAsBytes(body);
        } catch (JsonProcessingException e) {
            throw new SignedRequestException(e);
        }
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new SignedRequestException(e);
        }
    }
}
