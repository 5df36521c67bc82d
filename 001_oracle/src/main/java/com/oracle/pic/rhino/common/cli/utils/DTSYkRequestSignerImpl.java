/*
 * Produces signed HTTP request headers. The caller's headers are lower-cased, and any missing date
 * and body headers are filled in. A fixed per-method list of required header names, plus every
 * other supplied header, is joined into newline-separated "name: value" lines. That text is signed
 * with the stored private key, and an authorization header listing the signed names is added.
 * Every overload that signs funnels into the eight-argument signRequest, and each later step looks
 * up the same required-name list, which keeps the signed lines and the authorization's headers
 * attribute in the same order.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.google.common.base.Preconditions;
import com.google.common.hash.Hashing;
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

public class DTSYkRequestSignerImpl implements RequestSigner, com.oracle.bmc.http.signing.RequestSigner {

    /**
     * This key is used for every signature made by this instance.
     */
    private final PrivateKey privateKey;
    /**
     * Only the overload without a keyId argument reads this; the other overloads take the key id
     * as a parameter.
     */
    private final String keyId;

    public DTSYkRequestSignerImpl(PrivateKey privateKey, String keyId) {
        this.privateKey = privateKey;
        this.keyId = keyId;
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull URI uri, @Nonnull String httpMethod,
                                           @Nonnull Map<String, List<String>> headers, @Nullable Object body) {
        // A byte array is used as is and a String as its UTF-8 bytes; null or any other type
        // becomes an empty Optional, so it is treated as no body at all.
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : null;
        return signRequest(keyId, uri, httpMethod, headers, Optional.ofNullable(bytes));
    }

    /**
     * Looks up the signature engine by the algorithm's JVM name, feeds it the text and returns the
     * standard Base64 of the raw signature bytes; any failure, such as an unknown algorithm or an
     * unusable key, comes back as a SignedRequestException.
     */
    private String sign(PrivateKey key, Algorithm algorithm, String stringToSign) {
        try {
            Signature signature = Signature.getInstance(algorithm.getJvmName());
            signature.initSign(key);
            // The text is encoded with the platform default charset rather than an explicit one.
            signature.update(stringToSign.getBytes());
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new SignedRequestException(e);
        }
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String httpMethod,
                                           @Nonnull Map<String, List<String>> headers, Optional<byte[]> body) {
        // Defaults to Algorithm.RSA256, version "1" and the casper flag set to true, which selects
        // REQUIRED_CASPER_SIGNING_HEADERS and skips body headers when no body is present.
        return signRequest(keyId, Algorithm.RSA256, uri, httpMethod, headers, body, "1", true);
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri, @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body, @Nonnull String version) {
        return null;
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body) {
        return null;
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri, @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body, @Nonnull String version) {
        return null;
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, byte[] body) {
        return null;
    }

    @Nonnull
    @Override
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
                                           @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                           Optional<byte[]> body, @Nonnull String version) {
        // Same as the eight-argument form with the casper flag fixed to true.
        return signRequest(keyId, algorithm, uri, httpMethod, headers, body, version, true);
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
                                                 @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                                 Optional<byte[]> body, @Nonnull String version) {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    @Override
    public Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri,
                                                 @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                                 Optional<byte[]> body) {
        throw new UnsupportedOperationException();
    }

    /**
     * Failed argument checks throw IllegalArgumentException. After that, steps run in an order
     * each one depends on: headers are lower-cased before injection so lookups by lower-case names
     * match, and injection runs before selection so injected date and body headers get signed.
     * Authorization is added last, so it is neither part of the signed text nor of its own headers
     * list. Any later failure, such as a missing header or a body on a get, is rethrown as
     * SignedRequestException.
     */
    public Map<String, String> signRequest(@Nonnull String keyId, @Nonnull Algorithm algorithm, @Nonnull URI uri,
                                           @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers,
                                           Optional<byte[]> oBody, @Nonnull String versionName, boolean casper) {
        Preconditions.checkArgument(!StringUtils.isBlank(keyId), "keyId must not be null or empty");
        Preconditions.checkArgument(null != algorithm, "algorithm must not be null");
        Preconditions.checkArgument(null != uri, "uri must not be null");
        Preconditions.checkArgument(!StringUtils.isBlank(httpMethod), "httpMethod must not be null or empty");
        Preconditions.checkArgument(null != headers, "actualHeaders must not be null");
        Preconditions.checkArgument(!StringUtils.isBlank(versionName), "version must not be null or empty");

        try {
            PrivateKey key = getPrivateKey();
            final Map<String, String> caseInsensitiveHeaders = ignoreCaseHeaders(headers);

            // The lower-cased method is both the key into the required-header tables and the
            // method text in the (request-target) line.
            String lowerHttpMethod = httpMethod.toLowerCase();
            String path = extractPath(uri);

            // Headers - we need to inject some required headers if not specified already
            // 'caseInsensitiveHeaders' will be updated with the injected headers
            injectHeaders(lowerHttpMethod, caseInsensitiveHeaders, oBody, casper);

            // Headers used for signing - subset of those set in the
            // 'caseInsensitiveHeaders' map - will be included in the Authorization header
            Map<String, String> signedHeaders = extractHeadersToSign(lowerHttpMethod, caseInsensitiveHeaders, casper);

            String stringToSign = calculateStringToSign(lowerHttpMethod, path, signedHeaders, casper);
            String signature = sign(key, algorithm, stringToSign);
            injectAuthorizationHeader(lowerHttpMethod, signedHeaders, signature, algorithm, keyId, versionName, casper);

            // The result is the full header set, not only the new entries: every supplied header
            // under its lower-cased name, the injected ones and authorization, sorted by name
            // ignoring case.
            return signedHeaders;
        } catch (Exception ex) {
            throw new SignedRequestException(ex);
        }
    }

    private PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Lower-cases each name and keeps its single value; a header with zero or several values
     * throws. Two names differing only in case, such as "Date" and "date", collide and make
     * Collectors.toMap throw IllegalStateException.
     */
    private Map<String, String> ignoreCaseHeaders(Map<String, List<String>> originalHeaders) {
        return originalHeaders.entrySet().stream()
                .collect(Collectors.toMap(
                        e -> e.getKey().toLowerCase(),
                        e -> {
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
            path = path + "?" + query;
        }
        return path;
    }

    /**
     * Inject standard headers into the given set that can be calculated
     * programmatically, such as 'date', 'content-type' and 'content-length'.
     */
    private void injectHeaders(String httpMethod, Map<String, String> caseInsensitiveHeaders,
                               Optional<byte[]> oBody, boolean casper) {
        // A caller-supplied date or x-date is kept; otherwise the current time is added as date
        // using the shared formatter from Constants.
        if (!caseInsensitiveHeaders.containsKey("date")
                && !caseInsensitiveHeaders.containsKey("x-date")) {
            caseInsensitiveHeaders.put("date",
                    Constants.DATE_TIME_FORMATTER.print(new DateTime()));
        }

        if (httpMethod.equalsIgnoreCase("put")
                || httpMethod.equalsIgnoreCase("post")
                || httpMethod.equalsIgnoreCase("patch")) {
            // Body headers are filled in for every non-casper put, post or patch, and for casper
            // ones only when a body is present. An absent body counts as empty, giving
            // content-length "0" and the hash of zero bytes. Values the caller already supplied
            // are never replaced.
            if (!casper || oBody.isPresent()) {
                byte[] body = oBody.orElse("".getBytes());
                if (!caseInsensitiveHeaders.containsKey("content-length")) {
                    caseInsensitiveHeaders.put("content-length", Integer.toString(body.length));
                }
                if (!caseInsensitiveHeaders.containsKey("x-content-sha256")) {
                    caseInsensitiveHeaders.put("x-content-sha256", calculateBodySHA256(body));
                }
                if (!caseInsensitiveHeaders.containsKey("content-type")) {
                    caseInsensitiveHeaders.put("content-type",
                            "application/json");
                }
            }
        } else if (oBody.isPresent()) {
            // Any other method with a body, such as get or delete, is rejected rather than signed.
            throw new RuntimeException("MUST NOT send body on non-POST/PUT/PATCH request");
        }
    }

    /**
     * Finds the headers that should be included in the signing process
     * for the given method. These can either be the headers that are required
     * by the {@link Constants} by default, or any headers that have been
     * included in the additional headers passed to the signing process.
     *
     * @return headers to be included in the signing process
     */
    private Map<String, String> extractHeadersToSign(String httpMethod, Map<String, String> caseInsensitiveHeaders, boolean casper) {
        // A method missing from the table yields null and is rejected here; because this step runs
        // first, the later lookups for the same method never see null.
        List<String> requiredHeaders = getRequiredSigningHeaders(httpMethod, casper);
        if (requiredHeaders == null) {
            throw new RuntimeException("Don't know how to sign method " + httpMethod);
        }

        // Keys compare ignoring case, so "Host" and "host" hit the same entry, and iteration is
        // alphabetical regardless of case; the extra lines of the signed text and the
        // authorization headers list both follow this order.
        Map<String, String> headersToSign = new TreeMap<>(String::compareToIgnoreCase);
        for (String header : requiredHeaders) {
            if (header.equals("(request-target)")) {
                continue;
            }

            // The required name date is satisfied by x-date when the caller supplied one, and the
            // entry is then stored under x-date instead of date.
            if (header.equals("date")) {
                if (caseInsensitiveHeaders.containsKey("x-date")) {
                    headersToSign.put("x-date", caseInsensitiveHeaders.get("x-date"));
                } else {
                    headersToSign.put(header, caseInsensitiveHeaders.get("date"));
                }
                continue;
            }

            // Required names other than date and (request-target) must already be present, either
            // from the caller or from injection; none is invented here.
            if (!caseInsensitiveHeaders.containsKey(header)) {
                throw new RuntimeException("Missing required header " + header);
            }
            headersToSign.put(header, caseInsensitiveHeaders.get(header));
        }

        // Every other supplied header except date and x-date is added too, so all of them end up
        // signed; when both date and x-date were supplied, date is left out of the result
        // entirely.
        for (Map.Entry<String, String> missingHeader : caseInsensitiveHeaders.entrySet()) {
            if (!missingHeader.getKey().equalsIgnoreCase("date") && !missingHeader.getKey().equalsIgnoreCase("x-date")) {
                if (!headersToSign.containsKey(missingHeader.getKey())) {
                    headersToSign.put(missingHeader.getKey(), missingHeader.getValue());
                }
            }
        }

        return headersToSign;
    }

    /**
     * Standard Base64 of the 32-byte SHA-256 digest, always 44 characters ending in one "=".
     */
    private static String calculateBodySHA256(byte[] body) {
        byte[] hash = Hashing.sha256().hashBytes(body).asBytes();
        return Base64.getEncoder().encodeToString(hash);
    }

    private static String calculateStringToSign(String httpMethod, String path,
                                                Map<String, String> headers, boolean casper) {
        // Writes one "name: value" line per required name in table order, then one per extra
        // header in the map's case-insensitive alphabetical order, joined by newlines with no
        // trailing newline.
        List<String> signedHeadersList = getRequiredSigningHeaders(httpMethod, casper);
        List<String> signatureBuilder = new ArrayList<>();
        for (String headerName : signedHeadersList) {
            String headerValue = headers.get(headerName);
            // (request-target) has no map entry; its value is the lower-cased method and path,
            // e.g. "post /v1/jobs?x=1".
            if (headerName.equals("(request-target)")) {
                headerValue = httpMethod + " " + path;
            } else if (headerName.equals("date") && headers.containsKey("x-date")) {
                headerName = "x-date";
                headerValue = headers.get("x-date");
            }

            signatureBuilder.add(String.format("%s: %s", headerName, headerValue));
        }

        // Extras already written as required lines are skipped, and date and x-date are skipped
        // because the date line above covers whichever one is present.
        for (Map.Entry<String, String> missingHeader : headers.entrySet()) {
            if (!missingHeader.getKey().equalsIgnoreCase("date") && !missingHeader.getKey().equalsIgnoreCase("x-date")) {
                if (!signedHeadersList.contains(missingHeader.getKey())) {
                    signatureBuilder.add(String.format("%s: %s", missingHeader.getKey(), missingHeader.getValue()));
                }
            }
        }

        return StringUtils.join(signatureBuilder, "\n");
    }

    /**
     * Constructs the value of the Authorization header and adds it to the signed headers
     */
    private void injectAuthorizationHeader(
            String httpMethod, Map<String, String> signedHeaders,
            String signature, Algorithm algorithm, String keyId, String version, boolean casper) {
        // Rebuilds the headers attribute from the same table and the same map so its names line up
        // one-for-one with the lines of the signed text.
        List<String> signedHeadersList = getRequiredSigningHeaders(httpMethod, casper);
        final String header = "Signature headers=\"%s\","
                + "keyId=\"%s\","
                + "algorithm=\"%s\","
                + "signature=\"%s\","
                + "version=\"%s\"";

        StringBuilder headers = new StringBuilder(StringUtils.join(signedHeadersList.stream()
                .map(header1 -> {
                    // Mirrors the swap in the signed text: date is listed as x-date when x-date is
                    // being signed.
                    return header1.equals("date") && signedHeaders.containsKey("x-date") ? "x-date" : header1;
                }).collect(Collectors.toList()), " "));
        // Keys come in the same case-insensitive order used for the extra lines; x-date is skipped
        // because it was already listed in place of date.
        for (String missingHeader : signedHeaders.keySet()) {
            if (!missingHeader.equalsIgnoreCase("x-date") && !signedHeadersList.contains(missingHeader)) {
                headers.append(" ").append(missingHeader);
            }
        }

        // The header carries the algorithm's spec name, while signing used its JVM name.
        String algorithmName = algorithm.getSpecName();

        // Attributes are separated by commas with no spaces, each value is quoted, and the headers
        // attribute lists names separated by single spaces.
        signedHeaders.put("authorization", String.format(header, headers.toString(), keyId,
                algorithmName, signature, version));
    }

    /**
     * Looked up with the lower-cased method; a method absent from the chosen table returns null.
     */
    private static List<String> getRequiredSigningHeaders(String httpMethod, boolean casper) {
        if (casper) {
            return Constants.REQUIRED_CASPER_SIGNING_HEADERS.get(httpMethod);
        } else {
            return Constants.REQUIRED_SIGNING_HEADERS.get(httpMethod);
        }
    }
}
