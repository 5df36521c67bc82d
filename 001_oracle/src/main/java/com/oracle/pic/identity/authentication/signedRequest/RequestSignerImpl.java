package com.oracle.pic.identity.authentication.signedRequest;

import com.oracle.pic.identity.authentication.Constants;
import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Signs requests with the RSA key a {@link KeySupplier} holds for the key id: the signing string is
 * "name: value" lines of the method's required headers ("(request-target)" being "method path?query"),
 * and the result is an "authorization" header
 * {@code Signature headers="...",keyId="...",algorithm="rsa-sha256",signature="...",version="1"}
 * together with the headers the signer filled in (date, host-independent body headers).
 */
public class RequestSignerImpl implements RequestSigner {

    private static final String DEFAULT_VERSION = "1";

    private final KeySupplier<RSAPrivateKey> keySupplier;

    public RequestSignerImpl(@Nonnull KeySupplier<RSAPrivateKey> keySupplier) {
        this.keySupplier = keySupplier;
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String method, @Nonnull Map<String, List<String>> headers, byte[] body,
            @Nonnull String signedRequestVersion) {
        return sign(keyId, algorithm, uri, method, headers, Optional.ofNullable(body), signedRequestVersion, false);
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
            @Nonnull Map<String, List<String>> headers, byte[] body) {
        return sign(keyId, Algorithm.RSA256, uri, method, headers, Optional.ofNullable(body), DEFAULT_VERSION, false);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String method, @Nonnull Map<String, List<String>> headers, byte[] body,
            @Nonnull String signedRequestVersion) {
        return sign(keyId, algorithm, uri, method, headers, Optional.ofNullable(body), signedRequestVersion, true);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
            @Nonnull Map<String, List<String>> headers, byte[] body) {
        return sign(keyId, Algorithm.RSA256, uri, method, headers, Optional.ofNullable(body), DEFAULT_VERSION, true);
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String method, @Nonnull Map<String, List<String>> headers, Optional<byte[]> body,
            @Nonnull String signedRequestVersion) {
        return sign(keyId, algorithm, uri, method, headers, body, signedRequestVersion, false);
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
            @Nonnull Map<String, List<String>> headers, Optional<byte[]> body) {
        return sign(keyId, Algorithm.RSA256, uri, method, headers, body, DEFAULT_VERSION, false);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String method, @Nonnull Map<String, List<String>> headers, Optional<byte[]> body,
            @Nonnull String signedRequestVersion) {
        return sign(keyId, algorithm, uri, method, headers, body, signedRequestVersion, true);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
            @Nonnull Map<String, List<String>> headers, Optional<byte[]> body) {
        return sign(keyId, Algorithm.RSA256, uri, method, headers, body, DEFAULT_VERSION, true);
    }

    private Map<String, String> sign(String keyId, Algorithm algorithm, URI uri, String method,
            Map<String, List<String>> headers, Optional<byte[]> body, String version, boolean casper) {
        String lowerMethod = method.trim().toLowerCase(Locale.ROOT);
        List<String> required = (casper ? Constants.REQUIRED_CASPER_SIGNING_HEADERS : Constants.REQUIRED_SIGNING_HEADERS)
                .get(lowerMethod);
        if (required == null) {
            throw new SignedRequestException("Don't know how to sign method " + method);
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                values.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        if (!values.containsKey("date")) {
            values.put("date", Constants.DATE_TIME_FORMATTER.print(new DateTime()));
        }
        boolean hasBodyMethod = lowerMethod.equals("put") || lowerMethod.equals("post") || lowerMethod.equals("patch");
        if (hasBodyMethod && (!casper || body.isPresent())) {
            byte[] bytes = body.orElse(new byte[0]);
            values.putIfAbsent("content-length", Integer.toString(bytes.length));
            values.putIfAbsent("content-type", "application/json");
            values.putIfAbsent("x-content-sha256", Base64.getEncoder().encodeToString(sha256(bytes)));
        } else if (!hasBodyMethod && body.isPresent()) {
            throw new SignedRequestException("A " + method + " request must not have a body");
        }
        if (!values.containsKey("host") && uri.getHost() != null) {
            values.put("host", uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
        }

        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null && !uri.getRawQuery().isEmpty()) {
            path = path + "?" + uri.getRawQuery();
        }
        Map<String, String> signed = new LinkedHashMap<>();
        List<String> lines = new ArrayList<>();
        for (String name : required) {
            String value = name.equals("(request-target)") ? lowerMethod + " " + path : values.get(name);
            if (value == null) {
                throw new SignedRequestException("Missing required header " + name);
            }
            lines.add(name + ": " + value);
            if (!name.equals("(request-target)")) {
                signed.put(name, value);
            }
        }
        RSAPrivateKey key = keySupplier.getKey(keyId)
                .orElseThrow(() -> new SignedRequestException("No private key for key id " + keyId));
        String signature;
        try {
            Signature signer = Signature.getInstance(algorithm.getJvmName());
            signer.initSign(key);
            signer.update(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new SignedRequestException(e);
        }
        signed.put("authorization", String.format(
                "Signature headers=\"%s\",keyId=\"%s\",algorithm=\"%s\",signature=\"%s\",version=\"%s\"",
                String.join(" ", required), keyId, algorithm.getSpecName(), signature, version));
        return signed;
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new SignedRequestException(e);
        }
    }
}
