/*
 * Checks a signed HTTP request and returns either the signer's Principal or the first SigningError
 * it hits. The caller passes the method, the absolute request URI, the request headers (keyed in
 * lower case) and the fields already parsed from the Authorization header. verify runs a fixed
 * chain of checks and stops at the first failure: fields present, method known, version,
 * algorithm, keyId type, required headers signed, signing string rebuilt, date window, key lookup,
 * Base64 decode, RSA check, principal extraction. The static block registers the BouncyCastle FIPS
 * provider that checkSignature asks for by name. The injected Clock decides what "now" means for
 * the date window.
 */
package com.oracle.pic.identity.authentication.signedRequest;

import com.google.api.client.util.Lists;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.Constants;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.time.Clock;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the authorization header, extract all required fields and verify the Signature.
 * That is, it check if all the required headers are signed,
 * if the signature in the request matches the request's header values.
 *
 * This is deprecated and should not be used.
 */
@Deprecated
public class InsecureCasperSignatureVerifier {
    private static final Logger log = LoggerFactory.getLogger(InsecureCasperSignatureVerifier.class);

    /**
     * The supported clock skew is 5 minutes.
     */
    private static final int DEFAULT_CLOCK_SKEW_IN_SECONDS = 300;

    /**
     * Date formatter parse the date header by pattern: "EEE, dd MMM yyyy HH:mm:ss z", in UTC with US locale.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z")
            .withZone(ZoneOffset.UTC)
            .withLocale(Locale.US);

    /**
     * Request header which must be signed depending on the HTTP method
     */
    private static final Map<String, List<String>> REQUIRED_HEADERS = ImmutableMap.<String, List<String>>builder()
            .put("get", ImmutableList.of("date", "(request-target)"))
            .put("head", ImmutableList.of("date", "(request-target)"))
            .put("delete", ImmutableList.of("date", "(request-target)"))
            .put("put", ImmutableList.of("date", "(request-target)", "content-type"))
            .put("post", ImmutableList.of("date", "(request-target)", "content-type"))
            .put("options", ImmutableList.of())
            .build();

    /**
     * Used only by the static block to log a failure to register the provider.
     */
    private static final Logger LOG = LoggerFactory.getLogger(InsecureCasperSignatureVerifier.class);

    static {
        try {
            // Every later checkSignature call looks up the provider as "BCFIPS", so it must be
            // registered here. Security.addProvider returns -1 rather than throwing when the
            // provider is already installed.
            Security.addProvider(new BouncyCastleFipsProvider());
        } catch (Throwable t) {
            LOG.error("Failed to load BC FIPS Provider", t);
            // Rethrowing makes class initialization fail, so the class can't be used without the
            // provider.
            throw t;
        }
    }

    /**
     * Looks up a public key by keyId; it is called only after all the local checks have passed.
     */
    private final KeySupplier<RSAPublicKey> keySupplier;
    /**
     * Supplies "now" to checkDate, which lets tests fix the time.
     */
    private final Clock clock;

    @Deprecated
    public InsecureCasperSignatureVerifier(KeySupplier<RSAPublicKey> keySupplier, Clock clock) {
        this.keySupplier = keySupplier;
        this.clock = clock;
    }

    /**
     * Verify the signature in the request.
     *
     * @param method The HTTP method.
     * @param path The HTTP request's absolute URI. See {@link #extractPath}.
     * @param providedHeaders The HTTP headers.
     * @param oKeyId Optional keyId.
     * @param oAlgorithmName Optional algorithmName.
     * @param oVersionNumber Optional version number.
     * @param oSignedHeaders Optional signedHeaders.
     * @param oSignatureStr Optional signature string.
     * @param checkXContentSHA256Header Whether to check x-content-sha256.
     * @param checkContentLengthHeader Whether to check content-length.
     * @param additionalRequiredSignedHeaders Any additional required signed headers.
     * @return The verifier result.
     */
    @SuppressWarnings("Guava")
    @Deprecated
    public VerifierResult verify(
            String method,
            URI path,
            Map<String, String> providedHeaders,
            Optional<String> oKeyId,
            Optional<String> oAlgorithmName,
            Optional<String> oVersionNumber,
            Optional<String> oSignedHeaders,
            Optional<String> oSignatureStr,
            boolean checkXContentSHA256Header,
            boolean checkContentLengthHeader,
            List<String> additionalRequiredSignedHeaders
    ) throws AuthServerUnavailableException {
        // extractPath reads the raw path and query from this URI, so a relative URI is rejected
        // here with IllegalArgumentException.
        Preconditions.checkArgument(path.isAbsolute(), "Path has to be an absolute uri");
        // REQUIRED_HEADERS keys and the "(request-target)" line are lower case, so the method is
        // lowercased first; "GET" becomes "get".
        method = method.toLowerCase();

        // A missing version is allowed and falls back to the latest version in parseVersion; the
        // other four fields are mandatory.
        if (
                !oKeyId.isPresent()
                        || !oAlgorithmName.isPresent()
                        || !oSignedHeaders.isPresent()
                        || !oSignatureStr.isPresent()
        ) {
            return VerifierResult.of(SigningError.INVALID_AUTHORIZATION_HEADER);
        }

        String keyId = oKeyId.get();

        if (!REQUIRED_HEADERS.containsKey(method)) {
            return VerifierResult.of(SigningError.UNSUPPORTED_METHOD);
        }


        // null means the caller gave a version string that SignedRequestVersion does not know.
        SignedRequestVersion version = parseVersion(oVersionNumber);
        if (version == null) {
            return VerifierResult.of(SigningError.UNKNOWN_VERSION);
        }

        Optional<Algorithm> oAlgorithm = Algorithm.getAlgorithm(oAlgorithmName.get());
        if (!oAlgorithm.isPresent()) {
            return VerifierResult.of(SigningError.UNKNOWN_ALGORITHM);
        }
        Algorithm algorithm = oAlgorithm.get();

        Optional<KeyIdType> oKeyIdType = KeyIdType.forKeyId(keyId);
        // The keyId must match a known type, and that type must also be allowed by the chosen
        // version.
        if (!oKeyIdType.isPresent() || !version.getSupportedKeyIdTypes().contains(oKeyIdType.get())) {
            return VerifierResult.of(SigningError.UNSUPPORTED_KEYID);
        }
        KeyIdType keyIdType = oKeyIdType.get();

        Optional<Version.Error> algorithmError = version.validateAlgorithm(algorithm);
        if (algorithmError.isPresent()) {
            return VerifierResult.of(SigningError.UNSUPPORTED_ALGORITHM);
        }


        // The set is copied so the immutable map entry is never changed. For "options" the base
        // list is empty, so only additionalRequiredSignedHeaders apply.
        Set<String> minimumHeaders = Sets.newHashSet(REQUIRED_HEADERS.get(method));
        minimumHeaders.addAll(additionalRequiredSignedHeaders);
        // The body headers x-content-sha256 and content-length are only demanded for put and post,
        // and only when their flags are set.
        if ("put".equals(method) || "post".equals(method)) {
            if (checkXContentSHA256Header) {
                minimumHeaders.add("x-content-sha256");
            }
            if (checkContentLengthHeader) {
                minimumHeaders.add("content-length");
            }
        }


        // The signed-headers field is split on single spaces and keeps its order, which
        // buildSigningString relies on. Two spaces in a row give an empty name, which later leads
        // to MISSING_HEADER.
        List<String> signedHeaderList = Splitter.on(" ").trimResults().splitToList(oSignedHeaders.get());
        if (!checkSignedMinimumHeaders(signedHeaderList, minimumHeaders)) {
            return VerifierResult.of(SigningError.MISSING_SIGNED_HEADER);
        }

        // Read the actual request headers and rebuild the signature string
        byte[] expectedSigningString = buildSigningString(providedHeaders, signedHeaderList, method, path);

        // null means a signed header is absent from providedHeaders.
        if (expectedSigningString == null) {
            return VerifierResult.of(SigningError.MISSING_HEADER);
        }

        // x-date is preferred only when it is in the signed list; otherwise the plain date header
        // is checked.
        String dateHeader = signedHeaderList.contains("x-date") ? providedHeaders.get("x-date") : null;
        if (dateHeader == null) {
            dateHeader = providedHeaders.get("date");
        }
        if (!checkDate(dateHeader)) {
            return VerifierResult.of(SigningError.INVALID_DATE);
        }

        // The key lookup comes after all the cheap local checks, so a request that fails earlier
        // never reaches the supplier, which may throw AuthServerUnavailableException.
        Optional<RSAPublicKey> oKey = keySupplier.getKey(keyId);
        if (!oKey.isPresent()) {
            return VerifierResult.of(SigningError.UNKNOWN_KEYID);
        }
        RSAPublicKey key = oKey.get();

        byte[] signature = parseSignature(oSignatureStr.get());
        if (signature == null) {
            return VerifierResult.of(SigningError.SIGNATURE_MALFORMED);
        }
        // A crypto exception inside checkSignature also shows up here as SIGNATURE_MISMATCH.
        if (!checkSignature(key, algorithm, expectedSigningString, signature)) {
            return VerifierResult.of(SigningError.SIGNATURE_MISMATCH);
        }

        // The principal is taken from the keyId text only after the signature has been proven.
        Optional<Principal> oPrincipal = keyIdType.extractPrincipal(keyId);
        if (!oPrincipal.isPresent()) {
            return VerifierResult.of(SigningError.UNKNOWN_PRINCIPAL);
        }

        return VerifierResult.of(oPrincipal.get());
    }

    /**
     * Needs "host" in the signed list and a non-empty host header value that AuthUtils accepts for
     * the URI's host; a missing header counts as empty.
     */
    boolean verifyHostHeader(List<String> signedHeaders, Map<String, String> providedHeaders, URI casperUri) {
        if (!signedHeaders.contains("host")) {
            log.info("Required header 'host' is not signed");
            return false;
        }

        String signedHostHeader = providedHeaders.getOrDefault("host", "");
        if (StringUtils.isEmpty(signedHostHeader) ||
                !AuthUtils.doesHostHeaderMatchUriHost(signedHostHeader, casperUri)) {
            log.info("Signed 'host' header value '{}' does not match with this request's host '{}'",
                    signedHostHeader, casperUri.getHost());
            return false;
        }

        return true;
    }

    /**
     * With no version given it returns the latest version; an unknown version string gives null.
     */
    private SignedRequestVersion parseVersion(Optional<String> oVersionNumber) {
        if (!oVersionNumber.isPresent()) {
            return SignedRequestVersion.getLatestVersion();
        }
        final Optional<SignedRequestVersion> oVersion = SignedRequestVersion.getVersion(oVersionNumber.get());
        if (!oVersion.isPresent()) {
            return null;
        }
        return oVersion.get();
    }

    /**
     * Every minimum header must appear in the signed list; a signed "x-date" also satisfies
     * "date". Minimum names are lowercased, but signed names are compared as given.
     */
    private boolean checkSignedMinimumHeaders(List<String> signedHeaderList, Set<String> minimumHeaders) {
        Set<String> signedHeaders = Sets.newHashSet(signedHeaderList);

        for (String header : minimumHeaders) {
            header = header.toLowerCase();
            boolean hasHeader = signedHeaders.contains(header);

            // the "date" header is sometimes replaced by the "x-date" header, if present.
            if (header.equals("date")) {
                hasHeader |= signedHeaders.contains("x-date");
            }

            if (!hasHeader) {
                return false;
            }
        }
        return true;
    }

    // Convert Authority Uri + Path to Path and Query
    public static String extractPath(URI uri) {
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        if (query != null && !query.trim().isEmpty()) {
            path += "?" + query;
        }
        return path;
    }

    private byte[] buildSigningString(Map<String, String> providedHeaders, List<String> signedHeaderList, String method, URI path) {
        List<String> signingStringPieces = Lists.newArrayList();
        for (String headerName : signedHeaderList) {
            // Names are lowercased before lookup, so providedHeaders must use lower-case keys.
            headerName = headerName.toLowerCase();
            String headerValue = providedHeaders.get(headerName);
            if (headerValue == null && !headerName.equals("(request-target)")) {
                return null;
            }
            // "(request-target)" has no header of its own; its value is built from the lowercased
            // method and the raw path.
            if (headerName.equals("(request-target)")) {
                headerValue = method + " " + extractPath(path);
            }

            signingStringPieces.add(headerName + ": " + headerValue);
        }


        String signingString = Joiner.on("\n").join(signingStringPieces);
        return signingString.getBytes(Charsets.UTF_8);
    }

    /**
     * Accepts only dates within 300 seconds either side of clock.instant(), bounds included. With
     * now = T, T-300s passes and T-301s fails. null or unparseable text fails.
     */
    private boolean checkDate(String dateHeader) {
        if (dateHeader == null) {
            return false;
        }
        Instant provided;
        try {
            provided = Instant.from(DATE_FORMATTER.parse(dateHeader));
        } catch (DateTimeException e) {
            return false;
        }

        Instant now = clock.instant();
        Instant past = now.minusSeconds(DEFAULT_CLOCK_SKEW_IN_SECONDS);
        Instant future = now.plusSeconds(DEFAULT_CLOCK_SKEW_IN_SECONDS);

        return !provided.isAfter(future) &&
                !provided.isBefore(past);
    }

    /**
     * Uses the basic Base64 decoder, so URL-safe characters, whitespace or bad padding cause
     * IllegalArgumentException, which becomes null.
     */
    private byte[] parseSignature(String signature) {
        try {
            byte[] b64Signature = signature.getBytes(Constants.UTF8);
            return Base64.getDecoder().decode(b64Signature);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Exceptions from provider lookup, key setup or verification are all turned into false, not
     * thrown.
     */
    private boolean checkSignature(RSAPublicKey key, Algorithm algorithm, byte[] expectedSignature, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(algorithm.getJvmName(), "BCFIPS");
            verifier.initVerify(key);
            verifier.update(expectedSignature);
            return verifier.verify(signature);
        } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException | NoSuchProviderException ex) {
            return false;
        }
    }

}
