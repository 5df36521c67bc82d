package com.oracle.pic.commons.s2s.client.sign;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.SignedJWT;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.internal.Algorithm;
import com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier;
import com.oracle.bmc.http.signing.internal.SignatureSigner;
import com.oracle.bmc.http.signing.internal.SignedRequestException;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.identity.authentication.DateFormatter;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link RequestSigner} with cached signatures. The request target that is signed
 * is provided by a {@link CachingSignerVersion}.
 */
public class CustomizableCachingRequestSigner implements RequestSigner {

    public static final int CACHE_SIZE_DEFAULT = 3000;

    /**
     * The approximate size of an Authorization header. Used when constructing a StringBuilder.
     */
    private static final int AUTH_HEADER_APPROX_SIZE = 2048;

    /**
     * The signature version that this implementation uses.
     */
    static final String VERSION = "1";

    /**
     * Supplies both the JVM signature algorithm and the name written into the Authorization
     * header.
     */
    static final Algorithm ALGORITHM = Algorithm.RSAPSS256;

    /**
     * The date header, used to indicate the time which a request was sent.
     */
    static final String DATE_HEADER = "Date".toLowerCase();
    /**
     * The host header, used to specify the host to which a request is sent.
     */
    static final String HOST_HEADER = "Host".toLowerCase();
    /**
     * The authorization header, used to send the signature calculated on a request.
     */
    static final String AUTHORIZATION_HEADER = "Authorization".toLowerCase();
    /**
     * The request target pseudo-header, nonstandard.
     *
     * Used to specify which resource on the server to which a request is targeted.
     */
    static final String REQUEST_TARGET_HEADER = "(request-target)";

    /**
     * Used to calculate the RSA signature of the string-to-sign derived from the request.
     */
    private static final SignatureSigner SIGNER = new SignatureSigner();
    /**
     * How long to cache signatures for reuse (minutes).
     */
    private static final int CACHE_TTL_MINUTES = 5;
    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CustomizableCachingRequestSigner.class);
    /**
     * Used to format dates for inclusion in the signature.
     */
    private static final DateFormatter DATE_FORMATTER = new DateFormatter();
    /**
     * The signed date is set this far in the future.
     */
    private static final Duration DATE_BUFFER =  Duration.of(150, ChronoUnit.SECONDS);
    /**
     * Precomputed signatures and their signed dates, keyed by the string-to-sign plus the hash code
     * of the private key.
     */
    private final Cache<String, Pair<String, String>> signatures;
    /**
     * How long to cache private keys per key id (minutes).
     */
    private static final int KEY_ID_CACHE_EXPIRATION_MINUTES = 120;
    /**
     * Headers we include in signatures per method.
     */
    private final Map<String, List<String>> headersToSign;
    /**
     * Authentication details provider used to get the key id and the RSA private key used for signing.
     */
    private final BasicAuthenticationDetailsProvider authProvider;

    /**
     * Maps a key id to its private key and token expiration. The expiration is null for ids
     * without the "ST$" prefix.
     */
    private final Cache<String, Pair<RSAPrivateKey, Date>> keyIdMap;
    private static final int KEY_ID_CACHE_SIZE = 1000;
    private final CachingSignerVersion cachingVersion;

    /**
     * Creates a caching request signer.
     *
     * @param headersToSign  the headers to sign per http method.
     * @param authProvider   an authentication details provider, which is used to get the key id and private key.
     * @param cacheSize      the size of the cache.
     * @param cachingVersion provides the request target and the additional caching headers.
     */
    public CustomizableCachingRequestSigner(
            @NonNull final Map<String, List<String>> headersToSign,
            @NonNull final BasicAuthenticationDetailsProvider authProvider,
            final int cacheSize,
            final CachingSignerVersion cachingVersion) {
        // The signer keeps a read-only view of the caller's map.
        this.headersToSign =
                Collections.unmodifiableMap(Objects.requireNonNull(headersToSign));
        this.authProvider = Objects.requireNonNull(authProvider);
        this.cachingVersion = cachingVersion;
        // Regenerates evicted signatures in the background
        Executor autoRefreshExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("S2SRequestSigner-%d")
                .build());
        // On expiry or replacement, this re-signs the same string on the daemon thread with the
        // current key. Size evictions are not refreshed. The next request then finds a fresh entry.
        // If the key has changed, the new entry lands under a new cache key.
        RemovalListener<String, Pair<String, String>> removalListener =
                RemovalListeners.asynchronous(notification -> {
                    LOG.debug("Removed key {} for cause {}.", notification.getKey(), notification.getCause());
                    if (notification.getCause() == RemovalCause.SIZE) {
                        return;
                    }
                    try {
                        LOG.debug("Attempting to refresh key {}", notification.getKey());
                        String stringToSign = notification.getKey().substring(0, notification.getKey().lastIndexOf('_'));
                        // Only ExecutionException from signing is caught here. It is logged and
                        // the entry is simply not refreshed.
                        fetchOrGenerateSignature(getIdAndKey().getRight(), stringToSign);
                    } catch (ExecutionException e) {
                        LOG.warn("Unsuccessful auto signature refresh for {}", notification.getKey(), e);
                    }
                }, autoRefreshExecutor);
        final CacheBuilder<String, Pair<String, String>> cacheBuilder = CacheBuilder.newBuilder()
                .expireAfterWrite(CACHE_TTL_MINUTES, TimeUnit.MINUTES)
                .maximumSize(cacheSize)
                .removalListener(removalListener);
        // Statistics are recorded only when trace is on. The stats() log line in sign() runs only
        // then to be useful.
        if (LOG.isTraceEnabled()) {
            cacheBuilder.recordStats();
        }
        this.signatures = cacheBuilder.build();
        this.keyIdMap = CacheBuilder.newBuilder()
                .expireAfterWrite(KEY_ID_CACHE_EXPIRATION_MINUTES, TimeUnit.MINUTES)
                .maximumSize(KEY_ID_CACHE_SIZE).build();
    }

    @Override
    @Nonnull
    public Map<String, String> signRequest(
            @Nonnull URI uri,
            @Nonnull final String httpMethod,
            @Nonnull final Map<String, List<String>> headers,
            @Nullable final Object body) {
        Validate.notNull(uri);
        Validate.notBlank(httpMethod);
        // Every header must have exactly one value. This check runs outside the try, so its
        // RuntimeException is not wrapped. An empty map passes.
        validate(headers);

        // Lowercased to match the keys of headersToSign. A method with no entry signs no headers,
        // so the string-to-sign is empty.
        String method = httpMethod.toLowerCase();
        // Collectors.toMap throws IllegalStateException when two names differ only by case, e.g.
        // "Date" and "date". That exception is wrapped into SignedRequestException below. This map
        // is later mutated with put and returned as the result.
        Map<String, String> requestHeaders = lowerCaseHeaders(headers);

        try (MetricsScope scope = MetricsScope.create("signRequest", true, false)) {
            Pair<String, RSAPrivateKey> idAndKey = getIdAndKey();
            String keyId = idAndKey.getLeft();
            RSAPrivateKey key = idAndKey.getRight();

            List<String> requiredHeaders = getRequiredSigningHeaders(method);
            addMissingHeaders(uri, requestHeaders, requiredHeaders);

            String signaturePath = cachingVersion.requestTarget(uri, requestHeaders);

            String stringToSign =
                    calculateStringToSign(method, signaturePath, requestHeaders, requiredHeaders);
            String signature = sign(key, stringToSign, requestHeaders);
            String authorizationHeader =
                    calculateAuthorizationHeader(keyId, signature, requiredHeaders);

            requestHeaders.put(AUTHORIZATION_HEADER, authorizationHeader);
            requestHeaders.put("x-kiev-cached-v2", signaturePath);
            // additional caching headers

            final Map<String, String> result = requestHeaders;
            // Runs after signing, so headers added here are not covered by the signature. Any
            // Authorization or date values already set in this map may be overwritten.
            cachingVersion.updateHeaders(result);
            return result;
        } catch (Exception ex) {
            // Every failure inside, including getIdAndKey giving up, surfaces as
            // SignedRequestException.
            throw new SignedRequestException(ex);
        }
    }



    /**
     * Gets the key id and its private key. For security tokens, the token is refreshed when it
     * expires soon. Gives up after five attempts.
     */
    private Pair<String, RSAPrivateKey> getIdAndKey() {
        // Each iteration re-reads the key id, so a refresh done in one pass is picked up by the
        // next. After five passes without a usable key, a RuntimeException is thrown.
        for (int i = 0; i < 5; i++) {
            LOG.trace("Attempt # {}.", i);
            final String keyId = authProvider.getKeyId();
            final Pair<RSAPrivateKey, Date> pkAndToken;
            try {
                // The private key is loaded once per key id and kept for up to 120 minutes. For
                // "ST$" ids, the JWT expiration is cached alongside it. A load or parse failure
                // arrives as ExecutionException and costs one attempt.
                pkAndToken = keyIdMap.get(keyId, () -> {
                    RSAPrivateKey pk = (RSAPrivateKey) new PEMFileRSAPrivateKeySupplier(authProvider.getPrivateKey(),
                            authProvider.getPassphraseCharacters())
                            .getKey().get();
                    if (keyId.startsWith("ST$")) { // security token
                        // Only the leading "ST$" is removed. The rest is parsed as a signed JWT.
                        String token = keyId.replaceFirst(Pattern.quote("ST$"), "");
                        JWT jwt = SignedJWT.parse(token);
                        return Pair.of(pk, jwt.getJWTClaimsSet().getExpirationTime());
                    }
                    return Pair.of(pk, null);
                });
            }  catch (ExecutionException e) {
                LOG.error("Error while parsing token: {}", e.toString());
                continue;
            }

            if (!keyId.startsWith("ST$")) {
                // not a security token, nothing to refresh
                return Pair.of(keyId, pkAndToken.getLeft());
            } else {
                // The provider's key id changed after it was read at the top of the loop. The
                // stale entry is dropped and the next iteration reads the new id.
                if (!authProvider.getKeyId().equals(keyId)) {
                    // Cached key id is outdated, keyId has probably been refreshed
                    keyIdMap.invalidate(keyId);
                } else {
                    Date expiration = pkAndToken.getRight();
                    LOG.trace("Token expiration: {}", expiration);
                    // A null expiration means the key is not a token with a known expiry.
                    // Otherwise the token must outlive the signature TTL. For example, a token
                    // expiring in 4 minutes triggers a refresh, and one expiring in 6 minutes is
                    // used as is.
                    if (expiration == null || !expiration.toInstant().isBefore(Instant.now().plus(CACHE_TTL_MINUTES, ChronoUnit.MINUTES))) {
                        return Pair.of(keyId, pkAndToken.getLeft());
                    }
                    LOG.info("Security token is expiring in less than {} minutes. Attempting a refresh.", CACHE_TTL_MINUTES);
                    // Threads that see the same expiring token serialize here. Re-reading the key
                    // id lets a thread that waited skip the refresh when another thread already
                    // replaced the token.
                    synchronized (authProvider) {
                        LOG.debug("Loaded token hash: {}", keyId.hashCode());
                        LOG.debug("Token from authProvider hash: {}", authProvider.getKeyId().hashCode());
                        if (keyId.equals(authProvider.getKeyId())) {
                            LOG.info("Security token is still the same. Forcing a refresh.");
                            refreshSecurityToken();
                        }
                    }
                }
            }
        }
        throw new RuntimeException("Could not get a matching key id and private key.");
    }

    /**
     * Refreshes the security token of the auth provider, if the provider supports it.
     */
    private void refreshSecurityToken() {
        if (authProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            LOG.info("Refreshing auth provider token.");
            ((RefreshableOnNotAuthenticatedProvider) authProvider).refresh();
        } else {
            LOG.warn("An unexpected details provider is being used so it can't be refreshed.");
        }
    }

    private static void validate(final Map<String, List<String>> requestHeaders) {
        Objects.requireNonNull(requestHeaders);
        if (requestHeaders.values().stream().anyMatch(l -> l.size() != 1)) {
            throw new RuntimeException("Expecting exactly one value for each header.");
        }
    }

    /**
     * @param originalHeaders A map of possibly mixed case header names to one or more values.
     * @return A map of lowercase header names to their first value.
     */
    private Map<String, String> lowerCaseHeaders(final Map<String, List<String>> originalHeaders) {
        return originalHeaders.keySet().stream()
                .collect(Collectors.toMap(String::toLowerCase, k -> originalHeaders.get(k).get(0)));
    }

    /**
     * Check if a header is required to be signed but isn't present in the request already.
     * @param headerName The header to evaluate.
     * @param requiredHeaders The set of required headers from the signing headers config for a method.
     * @param existingHeaders The set of headers already present in the request.
     * @return True if the header is required but not present.
     */
    private static boolean isRequiredHeaderMissing(
            String headerName, List<String> requiredHeaders, Map<String, String> existingHeaders) {
        return requiredHeaders.contains(headerName) && !existingHeaders.containsKey(headerName);
    }

    private String sign(
            RSAPrivateKey key, String stringToSign, Map<String, String> headers) throws ExecutionException {
        Pair<String, String> signatureAndDate = fetchOrGenerateSignature(key, stringToSign);
        // Without the following we won't have a valid signature on the request when using cached signatures
        // as we sign the date and add it in the headers.
        if (!signatureAndDate.getRight().equals(headers.get(DATE_HEADER))) {
            headers.put(DATE_HEADER, signatureAndDate.getRight());
            LOG.trace("Signatures caching stats: {}", signatures.stats().toString());
        }
        return signatureAndDate.getLeft();
    }

    private Pair<String, String> fetchOrGenerateSignature(
            RSAPrivateKey key,
            String stringToSign) throws ExecutionException {
        // The cache key is the string-to-sign plus "_" and the key's hash code, e.g.
        // "(request-target): get /a_-1234". The removal listener recovers the string-to-sign by
        // cutting at the last '_', which works because a decimal hash code never contains '_'. A
        // different private key gets its own entries.
        String cacheKey =  stringToSign + "_" + key.hashCode();
        // Emits cache hit and miss metrics
        try (MetricsScope scope = MetricsScope.create("s2sSignatureCache", true, false)) {
            if (signatures.getIfPresent(cacheKey) == null) {
                scope.emit("miss", 1L);
                scope.emit("hit", 0L);
            } else {
                scope.emit("miss", 0L);
                scope.emit("hit", 1L);
            }
        }

        // The loader runs only on a miss. The signed date is set 150 seconds ahead, so a cached
        // signature stays usable while it is reused for up to the 5-minute TTL. The signature
        // covers the string-to-sign followed by a "date: <date>" line, so any request using this
        // entry must carry exactly this date.
        return signatures.get(cacheKey, () -> {
            LOG.debug("Adding new signature to cache for string {} and hashcode {}.", stringToSign, key.hashCode());
            Date dateObj = Date.from(Instant.now().plus(DATE_BUFFER));
            String date = DATE_FORMATTER.stringFromDate(dateObj);
            final String withDate = String.format("%s\n%s: %s", stringToSign, DATE_HEADER, date);
            final byte[] signature = SIGNER.sign(key, withDate.getBytes(StandardCharsets.UTF_8), ALGORITHM.getJvmName());
            String signatureStr = base64Encode(signature);
            return Pair.of(signatureStr, date);
        });
    }



    private String calculateStringToSign(
            String httpMethod,
            String path,
            Map<String, String> allHeaders,
            List<String> requiredHeaders) {
        // construct the string-to-sign from the required headers, except the date and content headers
        List<String> signatureParts = new ArrayList<>();
        for (String headerName : requiredHeaders) {
            // The date is left out because fetchOrGenerateSignature appends it. Names containing
            // "content" (a case-sensitive substring match) are skipped as well.
            if (!headerName.equalsIgnoreCase(DATE_HEADER) && !headerName.contains("content")) {
                String headerValue = allHeaders.get(headerName);
                if (headerName.equals(REQUEST_TARGET_HEADER)) {
                    // The pseudo-header's value is "<method> <path>", with the method already
                    // lowercased.
                    headerValue = httpMethod + " " + path;
                }
                signatureParts.add(headerName.trim() + ": " + headerValue.trim());
            }
        }
        // Lines are joined with "\n" and have no trailing newline; the date line is appended
        // later.
        return StringUtils.join(signatureParts, "\n");
    }

    private String calculateAuthorizationHeader(String keyId, String signature, List<String> requiredHeaders) {
        // construct the signature header, with the date header last

        StringJoiner headerNames = new StringJoiner(" ");
        for (String headerName :
                requiredHeaders.stream()
                        .filter(h -> !h.equalsIgnoreCase(DATE_HEADER) && !h.contains("content"))
                        .collect(Collectors.toList())) {
            headerNames.add(headerName);
        }
        // The date is always named last, matching the order in which the date line is appended to
        // the signed string.
        headerNames.add(DATE_HEADER);
        final String calculatedHeader = new StringBuilder(AUTH_HEADER_APPROX_SIZE)
                .append("Signature headers=\"")
                .append(headerNames.toString())
                .append("\",keyId=\"")
                .append(keyId)
                .append("\",algorithm=\"")
                .append(ALGORITHM.getSpecName())
                .append("\",signature=\"")
                .append(signature)
                .append("\",version=\"")
                .append(VERSION)
                .append("\"")
                .toString();
        LOG.trace("Calculated authorization header for headers: {}", headerNames);
        return calculatedHeader;
    }

    private List<String> getRequiredSigningHeaders(String httpMethod) {
        return headersToSign.getOrDefault(httpMethod, Collections.emptyList());
    }

    /**
     * Adds the host header if it is required but missing.
     */
    private static void addMissingHeaders(
            URI uri,
            Map<String, String> existingHeaders,
            List<String> requiredHeaders) {
        if (isRequiredHeaderMissing(HOST_HEADER, requiredHeaders, existingHeaders)) {
            existingHeaders.put(HOST_HEADER, uri.getHost());
        }
    }

    /**
     * No chunking, so the Base64 output has no line breaks inside the header value.
     */
    private static String base64Encode(byte[] bytes) {
        return new String(Base64.encodeBase64(bytes, false),
                StandardCharsets.UTF_8);
    }

}
