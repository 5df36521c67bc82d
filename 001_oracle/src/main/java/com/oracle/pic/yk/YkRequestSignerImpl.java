/*
 * Signs outgoing HTTP requests with a private key held by the object and returns the request's
 * headers with an "authorization" Signature header added. Every public overload ends up in the
 * private eight-argument signRequest. That method checks its arguments, lowercases header names,
 * fills in missing date and body headers, and picks the headers to sign. It then builds the
 * newline-joined string to sign, signs it, and adds the authorization header. The required-header
 * list is looked up again in each of those steps, so all of them see the same names in the same
 * order. The casper entry points throw UnsupportedOperationException, so the shown callers only
 * ever pass casper as false.
 */
package com.oracle.pic.yk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.hash.Hashing;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.pic.identity.authentication.Constants;
import com.oracle.pic.identity.authentication.signedRequest.Algorithm;
import com.oracle.pic.identity.authentication.signedRequest.RequestSigner;
import com.oracle.pic.identity.authentication.signedRequest.SignedRequestException;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Implements both signer interfaces, so callers of either one sign with the same key; the keyId
 * given here is used only by the four-argument signRequest.
 */
public class YkRequestSignerImpl implements RequestSigner, com.oracle.bmc.http.signing.RequestSigner {
    private final PrivateKey privateKey;
    private final String keyId;

    public YkRequestSignerImpl(PrivateKey privateKey, String keyId) {
        this.privateKey = privateKey;
        this.keyId = keyId;
    }

    /**
     * Turns a body into the bytes that get hashed: null gives an empty array, a String gives its
     * UTF-8 bytes, and any other object is serialized by the shared ObjectMapper. A serialized
     * result that is exactly the quoted text "{}" is replaced by a bare {}.
     */
    private static byte[] getJsonBody(Object body) throws JsonProcessingException {
        if (body == null) return "".getBytes(StandardCharsets.UTF_8);
        if (body instanceof String) return ((String) body).getBytes(StandardCharsets.UTF_8);
        String bodyAsString = RestClientFactory.getObjectMapper().writeValueAsString(body);
        if (bodyAsString.equals("\"{}\"")) {
            return "{}".getBytes();
        }
        return bodyAsString.getBytes();
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull URI uri,
                                           @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                           @Nullable Object body) {
        // bytes stays null for a non-byte[] body on any method other than PUT or POST, so nothing
        // is hashed. A byte[] body is passed through whatever the method, and on a GET it is then
        // rejected by injectHeaders.
        byte[] bytes = null;
        if (body != null && body instanceof byte[]) {
            bytes = (byte[]) body;
        } else if (body != null && (httpMethod.equalsIgnoreCase("PUT") || httpMethod.equalsIgnoreCase("POST"))) {
            try {
                bytes = getJsonBody(body);
            } catch (JsonProcessingException e) {
                // This signRequest declares no checked exceptions, so a serialization failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        // Signs under the keyId given at construction; an absent body becomes Optional.empty.
        return signRequest(keyId, uri, httpMethod, headers, Optional.ofNullable(bytes));
    }

    /**
     * The algorithm's JVM name selects the Signature instance, and the raw signature bytes are
     * returned as Base64 text for the authorization header. Any failure, such as a key that does
     * not fit the algorithm, becomes a SignedRequestException.
     */
    private String sign(PrivateKey key, Algorithm algorithm, String stringToSign) {
        try {
            Signature signature = Signature.getInstance(algorithm.getJvmName());
            signature.initSign(key);
            signature.update(stringToSign.getBytes());
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new SignedRequestException(e);
        }
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri,
                                           @Nonnull String httpMethod,
                                           @Nonnull Map<String, List<String>> headers, Optional<byte[]> body) {
        // Defaults to Algorithm.RSA256 and version "1".
        return signRequest(keyId, Algorithm.RSA256, uri, httpMethod, headers, body, "1");
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm,
                                           @Nonnull URI uri, @Nonnull String httpMethod,
                                           @Nonnull Map<String, List<String>> headers, Optional<byte[]> body, @Nonnull String version) {
        return signRequest(keyId, algorithm, uri, httpMethod, headers, body, version, false);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm,
                                                 @Nonnull URI uri, @Nonnull String httpMethod,
                                                 @Nonnull Map<String, List<String>> headers, Optional<byte[]> body,
                                                 @Nonnull String version) {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri,
                                                 @Nonnull String httpMethod,
                                                 @Nonnull Map<String, List<String>> headers,
                                                 Optional<byte[]> body) {
        throw new UnsupportedOperationException();
    }

    // The byte[] forms of the signer interface take a missing body as null.
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body, @Nonnull String version) {
        return signRequest(keyId, algorithm, uri, httpMethod, headers, Optional.ofNullable(body), version);
    }

    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String httpMethod,
            @Nonnull Map<String, List<String>> headers, byte[] body) {
        return signRequest(keyId, uri, httpMethod, headers, Optional.ofNullable(body));
    }

    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
            @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body, @Nonnull String version) {
        return signCasperRequest(keyId, algorithm, uri, httpMethod, headers, Optional.ofNullable(body), version);
    }

    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String httpMethod,
            @Nonnull Map<String, List<String>> headers, byte[] body) {
        return signCasperRequest(keyId, uri, httpMethod, headers, Optional.ofNullable(body));
    }

    private Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
                                            @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                            Optional<byte[]> oBody, @Nonnull String versionName, boolean casper) {

        // These checks run before the try block, so a bad argument surfaces as
        // IllegalArgumentException rather than being wrapped in SignedRequestException.
        Preconditions.checkArgument(!StringUtils.isBlank(keyId), "keyId must not be null or empty");
        Preconditions.checkArgument(null != algorithm, "algorithm must not be null");
        Preconditions.checkArgument(null != uri, "uri must not be null");
        Preconditions.checkArgument(!StringUtils.isBlank(httpMethod), "httpMethod must not be null or empty");
        Preconditions.checkArgument(null != headers, "actualHeaders must not be null");
        Preconditions.checkArgument(!StringUtils.isBlank(versionName), "version must not be null or empty");

        // Step 1.  Initialize method dependencies
        try {
            PrivateKey key = getPrivateKey();
            // Lowercasing the names lets later lookups such as "date" match however the caller
            // spelled them. Two names that differ only in case, such as "Date" and "date", collide
            // here and make toMap throw.
            Map<String, String> caseInsensitiveHeaders = ignoreCaseHeaders(headers);
            String lowerHttpMethod = httpMethod.toLowerCase();
            String path = extractPath(uri);

            // Step 2.  Prepare message headers by adding missing values.
            injectHeaders(lowerHttpMethod, caseInsensitiveHeaders, oBody, casper);

            // Step 3.  Determine headers used for signature.
            Map<String, String> signedHeaders = extractHeadersToSign(lowerHttpMethod, caseInsensitiveHeaders, casper);

            // Step 4.  Construct string to sign from headers.
            String stringToSign = calculateStringToSign(lowerHttpMethod, path, signedHeaders, casper);

            // Step 5.  Sign string using private key.
            String signature = sign(key, algorithm, stringToSign);

            // Step 6.  Inject "Authorization" header into headers list of request.
            injectAuthorizationHeader(lowerHttpMethod, signedHeaders, signature, algorithm, keyId, versionName, casper);

            // Return signedHeaders produced by the signer so we don't lose the injected headers
            return signedHeaders;
        } catch (Exception ex) {
            // Every failure in the steps above, including plain RuntimeExceptions from the
            // helpers, reaches the caller as SignedRequestException.
            throw new SignedRequestException(ex);
        }
    }

    private PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Each header must carry exactly one value. An empty list or two values for the same name
     * throws and aborts signing.
     */
    private Map<String, String> ignoreCaseHeaders(Map<String, List<String>> originalHeaders) {
        return originalHeaders.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().toLowerCase(), e -> {
            if (e.getValue().size() != 1) {
                throw new RuntimeException("Expecting exactly one value for header " + e.getKey());
            }
            return e.getValue().get(0);
        }));
    }

    private static String extractPath(URI uri) {
        String path = uri.getRawPath();

        String query = uri.getRawQuery();

        if (query != null && !query.trim().isEmpty()) {
            path += "?" + query;
        }

        return path;
    }

    private void injectHeaders(String httpMethod, Map<String, String> caseInsensitiveHeaders, Optional<byte[]> oBody, boolean casper) {
        // A date stamped with the current time is added only when the caller supplied neither date
        // nor x-date.
        if (!caseInsensitiveHeaders.containsKey("date") && !caseInsensitiveHeaders.containsKey("x-date")) {
            caseInsensitiveHeaders.put("date", Constants.DATE_TIME_FORMATTER
                    .print(new DateTime()));
        }
        // The caller has already lowercased the method, so only lowercase names are compared here.
        if (httpMethod.equals("put") || httpMethod.equals("post")) {
            if (casper) {
                // In casper mode, a PUT or POST with no body gets none of the content headers.
                if (!oBody.isPresent()) {
                    return;
                }
            }
            // If PUT or POST, add content length, content-type and sha-256 checksum
            byte[] body = oBody.orElse("".getBytes());
            if (!caseInsensitiveHeaders.containsKey("content-length")) {
                caseInsensitiveHeaders.put("content-length", Integer.toString(body.length));
            }
            // Values the caller already supplied are kept as they are and are not checked against
            // the body.
            if (!caseInsensitiveHeaders.containsKey("x-content-sha256")) {
                caseInsensitiveHeaders.put("x-content-sha256", calculateBodySHA256(body));

            }
            if (!caseInsensitiveHeaders.containsKey("content-type")) {
                caseInsensitiveHeaders.put("content-type", "application/json");
            }
        } else if (oBody.isPresent()) {
            throw new RuntimeException("MUST NOT send body on non-POST/PUT request");
        }
    }

    private Map<String, String> extractHeadersToSign(String httpMethod, Map<String, String> caseInsensitiveHeaders, boolean casper) {
        List<String> requiredHeaders = getRequiredSigningHeaders(httpMethod, casper);

        // A null list means Constants has no entry for this lowercase method name.
        if (null == requiredHeaders) {
            throw new RuntimeException("Don't know how to sign method " + httpMethod);
        }

        // Headers sorted by name, ignoring case.
        Map<String, String> headersToSign = new TreeMap<String, String>(String::compareToIgnoreCase);

        for (String header : requiredHeaders) {
            // (request-target) is not a real header; calculateStringToSign builds its value from
            // the method and path.
            if (header.equals("(request-target)")) {
                continue;
            }
            if (header.equals("date")) {
                // Handle x-date and date fallback.
                if (caseInsensitiveHeaders.containsKey("x-date")) {
                    headersToSign.put("x-date", caseInsensitiveHeaders.get("x-date"));
                } else {
                    headersToSign.put(header, caseInsensitiveHeaders.get("date"));
                }
            } else {
                if (!caseInsensitiveHeaders.containsKey(header)) {
                    // A required header that the caller did not supply and injectHeaders did not
                    // add stops signing here.
                    throw new RuntimeException("Missing required header " + header);
                }
                headersToSign.put(header, caseInsensitiveHeaders.get(header));
            }
        }

        // We need to include any missing headers for signature.
        for (Map.Entry<String, String> missingHeader : caseInsensitiveHeaders.entrySet()) {
            if (!missingHeader.getKey().equalsIgnoreCase("date") &&
                    !missingHeader.getKey().equalsIgnoreCase("x-date") &&
                    !headersToSign.containsKey(missingHeader.getKey())) {
                headersToSign.put(missingHeader.getKey(), missingHeader.getValue());
            }
        }

        return headersToSign;
    }


    private static String calculateBodySHA256(byte[] body) {
        // The SHA-256 digest of the bytes is returned as Base64, 44 characters for its 32 bytes.
        byte[] hash = Hashing.sha256().hashBytes(body).asBytes();
        return Base64.getEncoder().encodeToString(hash);
    }

    private static String calculateStringToSign(String httpMethod, String path, Map<String, String> headers, boolean casper) {
        // Lines follow the required-list order, then the extra headers in alphabetical order,
        // joined by \n with no trailing newline. For example, "(request-target): post /a?x=1"
        // could be followed by "date: <value>".
        List<String> signedHeadersList = getRequiredSigningHeaders(httpMethod, casper);
        List<String> signatureBuilder = new ArrayList<>();

        for (String headerName : signedHeadersList) {
            String headerValue = headers.get(headerName);
            if (headerName.equals("(request-target)")) {
                // For example, method post with path /a?x=1 gives "post /a?x=1".
                headerValue = httpMethod + " " + path;
            } else if (headerName.equals("date") && headers.containsKey("x-date")) {
                // Handle x-date and date fallback.
                headerName = "x-date";
                headerValue = headers.get("x-date");
            }
            signatureBuilder.add(String.format("%s: %s", headerName, headerValue));
        }

        // Add any headers not in the required list to the signature.
        for (Map.Entry<String, String> missingHeader : headers.entrySet()) {
            // The extras are skipped by the same rule as in extractHeadersToSign, so the lines
            // here match the headers that method collected.
            if (!missingHeader.getKey().equalsIgnoreCase("date") &&
                    !missingHeader.getKey().equalsIgnoreCase("x-date") &&
                    !signedHeadersList.contains(missingHeader.getKey())) {
                signatureBuilder.add(String.format("%s: %s", missingHeader.getKey(), missingHeader.getValue()));
            }
        }

        return StringUtils.join(signatureBuilder, "\n");
    }

    private void injectAuthorizationHeader(String httpMethod, Map<String, String> signedHeaders,
                                           String signature, Algorithm algorithm, String keyId, String version, boolean casper) {
        // The headers parameter must list the same names in the same order as the string to sign,
        // so a verifier can rebuild that string.
        List<String> signedHeadersList = getRequiredSigningHeaders(httpMethod, casper);
        String authorizationHeader = "Signature headers=\"%s\",keyId=\"%s\"," +
                "algorithm=\"%s\",signature=\"%s\",version=\"%s\"";
        StringBuilder headers = new StringBuilder(StringUtils.join(signedHeadersList.stream().map(header -> {
            // Swapping date for x-date mirrors the substitution in calculateStringToSign, keeping
            // the name list in step with the signed lines.
            if (header.equals("date") && signedHeaders.containsKey("x-date")) {
                return "x-date";
            } else {
                return header;
            }
        }).collect(Collectors.toList()), " "));

        // Add our signed headers list with any missing headers.
        for (String missingHeader : signedHeaders.keySet()) {
            if (!missingHeader.equalsIgnoreCase("x-date") &&
                    !signedHeadersList.contains(missingHeader)) {
                headers.append(" ").append(missingHeader);
            }
        }

        String algorithmName = algorithm.getSpecName();
        // The result has the form Signature headers="(request-target) date
        // ...",keyId="k",algorithm="<spec name>",signature="<base64>",version="1". It goes into
        // signedHeaders, so the caller receives it in the returned map.
        signedHeaders.put("authorization", String.format(authorizationHeader, headers.toString(), keyId,
                algorithmName, signature, version));
    }


    private static List<String> getRequiredSigningHeaders(String httpMethod, boolean casper) {
        if (casper) {
            // Returns null for a method that has no entry in the chosen Constants map.
            return Constants.REQUIRED_CASPER_SIGNING_HEADERS.get(httpMethod);
        } else {
            return Constants.REQUIRED_SIGNING_HEADERS.get(httpMethod);
        }
    }
}
