package com.oracle.pic.commons.s2s.client.sign;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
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
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the draft-cavage-http-signatures RequestSigner that caches signatures to minimize calculations.
 */
public class CachingRequestSigner implements RequestSigner {

    /**
     * The default size of the cache
     */
    public static final int CACHE_SIZE_DEFAULT = 3000;

    /**
     * Initialize a new StringBuilder with this value for headers.
     */
    private static final int AUTH_HEADER_APPROX_SIZE = 2048;

    /**
     * The signature header format version. This goes on the end of the Signature header and is not used for
     * calculations.
     */
    static final String VERSION = "1";

    /**
     * The algorithm to use.
     */
    static final Algorithm ALGORITHM = Algorithm.RSAPSS256;

    /**
     * A canonical date header because the date is included in multiple places.
     */
    static final String DATE_HEADER = "Date".toLowerCase();

    /**
     * A canonical host header.
     */
    static final String HOST_HEADER = "Host".toLowerCase();

    /**
     * A canonical authorization header.
     */
    static final String AUTHORIZATION_HEADER = "Authorization".toLowerCase();

    /**
     * The request target header doesn't really exist, but it needs to be included so we make a fake one.
     */
    static final String REQUEST_TARGET_HEADER = "(request-target)";

    /**
     * The signature cache. Keys are strings and values are pairs matching strings to date. The value's left side is the
     * valid signature, and the right side is the date string that was signed to create the signature.
     */
    final Cache<String, Pair<String, String>> signatures;

    /**
     * A canonicalized map of HTTP Method (lowercase) to list of headers to sign (lowercase). I.e., "put" -> ["host",
     * "date"].
     */
    final Map<String, List<String>> headersToSign;

    /**
     * The auth provider which provides the security token and private key.
     */
    final BasicAuthenticationDetailsProvider authProvider;

    /**
     * Path prefixes whose signatures are cached per prefix and refreshed automatically when removed from the cache.
     */
    private final List<String> pathPrefixesToCache;

    /**
     * The signer that actually creates the signature.
     */
    private static final SignatureSigner SIGNER = new SignatureSigner();

    /**
     * The time to live of a cache signature.
     */
    private static final int CACHE_TTL_MINUTES = 5;

    /**
     * This maps a key id to its private key and token expiry, which is null when the id is not a
     * token. Entries are kept for at most 120 minutes and 1000 ids.
     */
    private final Cache<String, Pair<RSAPrivateKey, Date>> keyIdMap;

    private static final Logger LOG = LoggerFactory.getLogger(CachingRequestSigner.class);
    private static final DateFormatter DATE_FORMATTER = new DateFormatter();

    /**
     * A buffer added to the Date header to help reduce the number of cache misses.
     */
    private static final Duration DATE_BUFFER = Duration.of(150L, ChronoUnit.SECONDS);

    private static final int KEY_ID_CACHE_EXPIRATION_MINUTES = 120;
    private static final int KEY_ID_CACHE_SIZE = 1000;

    /**
     * Create a new request signer that uses a map of signatures as a cache
     *
     * @param headersToSign A map of HTTP method (lowercase) to a list of headers that should be sent on every
     *                      request with this method.
     * @param authProvider  A provider for the security token and private key.
     */
    public CachingRequestSigner(Map<String, List<String>> headersToSign,
                                BasicAuthenticationDetailsProvider authProvider,
                                int cacheSize,
                                List<String> pathPrefixesToCache) {
        // With no custom listener, only the built-in removal handling runs.
        this(headersToSign, authProvider, cacheSize, pathPrefixesToCache, null);
    }

    /**
     * Create a new request signer that uses a map of signatures as a cache.
     *
     * @param headersToSign A map of HTTP method (lowercase) to a list of headers that should be sent on every
     *                      request with this method.
     * @param authProvider  A provider for the security token and private key.
     */
    @VisibleForTesting
    CachingRequestSigner(@NonNull Map<String, List<String>> headersToSign,
                                @NonNull BasicAuthenticationDetailsProvider authProvider,
                                int cacheSize,
                                List<String> pathPrefixesToCache,
                                RemovalListener<String, Pair<String, String>> customListener) {

        // The map itself is read-only, but the header lists inside it are kept as passed in.
        this.headersToSign = Collections.unmodifiableMap(Objects.requireNonNull(headersToSign));
        this.authProvider = Objects.requireNonNull(authProvider);
        this.pathPrefixesToCache = pathPrefixesToCache;
        RemovalListener<String, Pair<String, String>> removalListener;
        // A null prefix list throws here. With no prefixes, the custom listener is not called on
        // removal.
        if (pathPrefixesToCache.isEmpty()) {
            LOG.debug("Creating non-auto refresh apis with {}", pathPrefixesToCache);
            removalListener = rn -> {
                LOG.debug("Removing key {} for cause {}.", rn.getKey(), rn.getCause());
            };
        } else {
            LOG.debug("Creating auto refresh apis with {}", pathPrefixesToCache);
            // A single daemon thread runs the refresh listener, so refreshes run one at a time and
            // do not keep the JVM alive.
            Executor autoRefreshExecutor = Executors.newSingleThreadExecutor(
                    new ThreadFactoryBuilder().setDaemon(true)
                            .setNameFormat("S2SRequestSigner-%d").build());
            removalListener = RemovalListeners.asynchronous(new SignatureRemovalListener(customListener),
                    autoRefreshExecutor);
        }
        CacheBuilder<String, Pair<String, String>> cacheBuilder =
                CacheBuilder.newBuilder()
                        .expireAfterWrite(CACHE_TTL_MINUTES, TimeUnit.MINUTES)
                        .maximumSize(cacheSize).removalListener(removalListener);

        // Without recordStats, Guava's stats() reports all-zero counts, as the trace log in sign
        // would show.
        if (LOG.isTraceEnabled()) {
            cacheBuilder.recordStats();
        }
        this.signatures = cacheBuilder.build();
        this.keyIdMap = CacheBuilder.newBuilder()
                .expireAfterWrite(KEY_ID_CACHE_EXPIRATION_MINUTES, TimeUnit.MINUTES)
                .maximumSize(KEY_ID_CACHE_SIZE)
                .build();
    }

    @AllArgsConstructor
    private class SignatureRemovalListener implements RemovalListener<String, Pair<String, String>> {
        private final RemovalListener<String, Pair<String, String>> customListener;

        @Override
        public void onRemoval(RemovalNotification<String, Pair<String, String>> rn) {
            LOG.debug("Removing key {} for cause {}.", rn.getKey(), rn.getCause());
            String stringToSign = rn.getKey();
            boolean shouldResign = false;
            for (String api : pathPrefixesToCache) {
                // This uses contains rather than startsWith because the cache key begins with
                // other signed lines, such as "(request-target): get /prefix". It matches only
                // when the prefix text appears somewhere in the signed headers.
                if (stringToSign.contains(api)) {
                    shouldResign = true;
                    break;
                }
            }
            RSAPrivateKey key = getIdAndKey().getRight();
            // This recovers the original string to sign by stripping the hash code of the current
            // key from the end of the cache key. If the key has changed since the entry was
            // written, the hash is normally not found, and no refresh happens. indexOfKey > 0 also
            // skips an empty string to sign.
            int indexOfKey = stringToSign.lastIndexOf(Integer.toString(key.hashCode()));
            if (shouldResign && indexOfKey > 0) {
                try {
                    LOG.debug("Attempting to refresh key {}", rn.getKey());
                    // Re-signing writes a fresh entry with a new date, so prefix signatures stay
                    // warm after expiry or eviction. It runs on the listener's executor, not on
                    // the thread that triggered the removal.
                    fetchOrGenerateSignature(key, ALGORITHM, stringToSign.substring(0, indexOfKey));
                } catch (Exception e) {
                    LOG.warn("Unsuccessful auto signature refresh for {}", rn.getKey(), e);
                }
            }
            if (customListener != null) {
                customListener.onRemoval(rn);
            }
        }
    }

    @Override
    public Map<String, String> signRequest(@Nonnull URI uri, @Nonnull String httpMethod,
                                           @Nonnull Map<String, List<String>> headers, @Nullable Object body) {
        Validate.notNull(uri);
        Validate.notBlank(httpMethod);
        validate(headers);

        // The method is trimmed and lowercased so it matches the keys of headersToSign.
        return signRequest(ALGORITHM, uri, httpMethod.trim().toLowerCase(), lowerCaseHeaders(headers), VERSION);
    }

    @VisibleForTesting
    private Map<String, String> signRequest(Algorithm algorithm, URI uri, String httpMethod,
                                            Map<String, String> requestHeaders,
                                            String versionName) {
        try (MetricsScope scope = MetricsScope.create("signRequest", true, false)) {
            Pair<String, RSAPrivateKey> idAndKey = getIdAndKey();
            String keyId = idAndKey.getLeft();
            RSAPrivateKey key = idAndKey.getRight();

            // A request whose path starts with a configured prefix is signed for the prefix path
            // alone, with the query dropped. All requests under that prefix therefore share one
            // cached signature.
            Optional<String> prefixPath = pathPrefixesToCache.stream()
                    .filter(prefix -> uri.getPath().startsWith(prefix))
                    .findAny();

            List<String> requiredHeaders = getRequiredSigningHeaders(httpMethod);

            addMissingHeaders(uri, requestHeaders, requiredHeaders, prefixPath);

            String stringToSign = calculateStringToSign(httpMethod, extractEncodedPath(uri, prefixPath),
                    requestHeaders, requiredHeaders);

            String signature = sign(key, algorithm, stringToSign, requestHeaders);

            String authorizationHeader = calculateAuthorizationHeader(keyId, signature, algorithm, versionName, requiredHeaders);

            requestHeaders.put(AUTHORIZATION_HEADER, authorizationHeader);

            if (requestHeaders.containsKey("x-kiev-cached") || requestHeaders.containsKey("x-kiev-cached-v2")) {
                scope.emit("cached", 1L);
            } else {
                scope.emit("cached", 0L);
            }

            return requestHeaders;
        } catch (Exception e) {
            throw new SignedRequestException(e);
        }
    }

    private Pair<String, RSAPrivateKey> getIdAndKey() {
        // The method makes at most 5 attempts to get a key id whose private key and token expiry
        // agree. After that it throws.
        for (int i = 0; i < 5; i++) {
            LOG.debug("Attempt # {}.", i);
            String keyId = authProvider.getKeyId();
            Pair<RSAPrivateKey, Date> pkAndToken;
            try {
                pkAndToken = keyIdMap.get(keyId, () -> {
                    RSAPrivateKey pk = new PEMFileRSAPrivateKeySupplier(authProvider.getPrivateKey(),
                            authProvider.getPassphraseCharacters()).getKey().get();
                    // For "ST$" key ids, the rest of the id is parsed as a signed JWT, and only
                    // its expiration time is kept next to the key.
                    if (keyId.startsWith("ST$")) {
                        String token = keyId.replaceFirst(Pattern.quote("ST$"), "");
                        JWT jwt = SignedJWT.parse(token);
                        return Pair.of(pk, jwt.getJWTClaimsSet().getExpirationTime());
                    }
                    return Pair.of(pk, null);
                });
            } catch (ExecutionException e) {
                // Only checked failures from the loader are caught and retried. Guava wraps
                // unchecked ones in UncheckedExecutionException, which propagates.
                LOG.error("Error while parsing token: {}", e.toString());
                continue;
            }
            if (!keyId.startsWith("ST$")) {
                return Pair.of(keyId, pkAndToken.getLeft());
            }

            // The provider's key id changed since it was read, so the cached entry is dropped and
            // the loop retries with the new id.
            if (!authProvider.getKeyId().equals(keyId)) {
                keyIdMap.invalidate(keyId);
            } else {
                Date expiration = pkAndToken.getRight();
                LOG.debug("Token expiration: {}", expiration);
                // A token is used only if it stays valid for at least CACHE_TTL_MINUTES. A token
                // with no exp claim, or a key id that is not a token, counts as not expiring.
                if (expiration == null ||
                        !expiration.toInstant().isBefore(Instant.now().plus(CACHE_TTL_MINUTES, ChronoUnit.MINUTES))) {
                    return Pair.of(keyId, pkAndToken.getLeft());
                }
                LOG.info("Security token is expiring in less than {} minutes. Attempting a refresh.",
                        CACHE_TTL_MINUTES);
                // The lock plus the re-check let only one thread refresh a given token. Threads
                // that arrive after the key id changes skip the refresh and pick up the new id on
                // the next attempt.
                synchronized (authProvider) {
                    LOG.debug("Loaded token hash: {}", keyId.hashCode());
                    LOG.debug("Token hash from authProvider: {}", authProvider.getKeyId().hashCode());
                    if (keyId.equals(authProvider.getKeyId())) {
                        LOG.info("Security token is still the same. Forcing a refresh.");
                        refreshSecurityToken();
                    }
                }
            }
        }
        throw new RuntimeException("Could not get a matching key id and private key.");
    }

    private void refreshSecurityToken() {
        if (authProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            LOG.info("Refreshing auth provider token.");
            ((RefreshableOnNotAuthenticatedProvider) authProvider).refresh();
        } else {
            LOG.warn("An unexpected details provider is being used so it can't be refreshed.");
        }
    }

    /**
     * We only accept single-valued headers.
     *
     * @param requestHeaders The headers to validate.
     *
     * @throws RuntimeException If any header does not contain exactly one value.
     */
    private static void validate(Map<String, List<String>> requestHeaders) {
        Objects.requireNonNull(requestHeaders);
        // Empty lists and multi-valued headers are both rejected. A null list throws
        // NullPointerException.
        if (requestHeaders.values().stream().anyMatch((l) -> l.size() != 1)) {
            throw new RuntimeException("Expecting exactly one value for each header.");
        }
    }

    /**
     * Lowercasing all header names makes them easier to handle. Only the first value of each header is kept.
     *
     * @param originalHeaders The headers to lowercase
     *
     * @return The lowercase headers.
     */
    private Map<String, String> lowerCaseHeaders(Map<String, List<String>> originalHeaders) {
        // Two names that differ only in case, such as "Date" and "date", make toMap throw
        // IllegalStateException. A null header value makes it throw NullPointerException.
        return originalHeaders.keySet()
                .stream()
                .collect(Collectors.toMap(String::toLowerCase, k -> originalHeaders.get(k).get(0)));
    }

    /**
     * Changes the path of the URI to the relevant prefix if present.
     *
     * @param prefixPath Optional of the relevant prefix for the cache.
     * @param uri        The original URI.
     * @return Extracted string path.
     */
    @VisibleForTesting
    static String extractEncodedPath(URI uri, Optional<String> prefixPath) {
        URI toExtract = prefixPath.map(prefix -> {
            try {
                return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(),
                        prefix, null, null);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }).orElse(uri);
        String path = toExtract.getRawPath();
        String query = toExtract.getRawQuery();
        // The query is appended only when it is non-blank. When a prefix is present, the rebuilt
        // URI has no query.
        if (query != null && !query.trim().isEmpty()) {
            path = path + "?" + query;
        }
        return path;
    }

    /**
     * If any header that is required to be signed is not set, this sets it.
     *
     * @param uri             The URI of the request, used to get the host.
     * @param existingHeaders The existing headers.
     */
    @VisibleForTesting
    void addMissingHeaders(URI uri, Map<String, String> existingHeaders, List<String> requiredHeaders, Optional<String> prefixToCache) {
        if (isRequiredHeaderMissing(DATE_HEADER, requiredHeaders, existingHeaders)) {
            existingHeaders.put(DATE_HEADER, createFormatter().format(new Date()));
        }

        if (isRequiredHeaderMissing(HOST_HEADER, requiredHeaders, existingHeaders)) {
            // Only the host name is used; the port is not included.
            existingHeaders.put(HOST_HEADER, uri.getHost());
        }

        if (prefixToCache.isPresent()) {
            // Exactly one of these two marker headers is always added. v2 carries the prefix that
            // was signed in place of the full path.
            existingHeaders.put("x-kiev-cached-v2", prefixToCache.get());
        } else {
            existingHeaders.put("x-kiev-cached", Boolean.TRUE.toString());
        }
    }

    /**
     * Returns true if a header is required to be signed but not present.
     *
     * @param headerName      The name of the header to check.
     * @param requiredHeaders The required headers.
     * @param existingHeaders The present headers.
     * @return true if the header is required but not present.
     */
    private static boolean isRequiredHeaderMissing(String headerName, List<String> requiredHeaders,
                                                   Map<String, String> existingHeaders) {
        return requiredHeaders.contains(headerName) && !existingHeaders.containsKey(headerName);
    }

    /**
     * Builds the string to sign from the required headers, one "name: value" line per header, in the order of the
     * required headers. The date header and headers containing "content" are skipped; the date is appended when the
     * signature is generated. The value of the (request-target) line is the HTTP method followed by the encoded path.
     *
     * @param httpMethod      The HTTP Method used to make the request. This should already be lowercase.
     * @param encodedPath     The encoded path of the request.
     * @param allHeaders      The headers of the request. These should already be lowercase.
     * @param requiredHeaders The headers which are expected to be signed for the given method.
     * @return The String to sign.
     */
    @VisibleForTesting
    String calculateStringToSign(String httpMethod, String encodedPath,
                                 Map<String, String> allHeaders, List<String> requiredHeaders) {
        List<String> signatureParts = new ArrayList<>();

        for (String headerName : requiredHeaders) {
            // The date line is left out here and appended after all other lines in
            // fetchOrGenerateSignature. Headers whose names contain "content" are never part of
            // the signed string.
            if (headerName.equalsIgnoreCase(DATE_HEADER) || headerName.contains("content")) {
                continue;
            }
            String headerValue = allHeaders.get(headerName);
            if (headerName.equals(REQUEST_TARGET_HEADER)) {
                headerValue = httpMethod + " " + encodedPath;
            }
            // Any required header other than date and host must already be present, or its null
            // value throws here. The exception surfaces as SignedRequestException.
            signatureParts.add(headerName.trim() + ": " + headerValue.trim());
        }

        return StringUtils.join(signatureParts, "\n");
    }

    @VisibleForTesting
    String sign(RSAPrivateKey key, Algorithm algorithm, String stringToSign, Map<String, String> headers)
            throws ExecutionException {
        Pair<String, String> signatureAndDate = fetchOrGenerateSignature(key, algorithm, stringToSign);
        // The request must carry the exact date that was signed, which for a cached entry differs
        // from the date the request was built with. This overwrites the date set in
        // addMissingHeaders.
        if (!signatureAndDate.getRight().equals(headers.get(DATE_HEADER))) {
            headers.put(DATE_HEADER, signatureAndDate.getRight());
            LOG.trace("Signatures caching stats: {}", signatures.stats().toString());
        }
        // Add a warning if date is not close to now
        Instant now = Instant.now();
        // With the 150-second buffer and a 5-minute TTL, a cached date normally stays within 2.5
        // minutes of now. This warning fires only when it drifts past 5 minutes.
        Instant date = DATE_FORMATTER.dateFromString(signatureAndDate.getRight()).toInstant();
        if (date.isAfter(now.plus(Duration.ofMinutes(CACHE_TTL_MINUTES)))
                || date.isBefore(now.minus(Duration.ofMinutes(CACHE_TTL_MINUTES)))) {
            LOG.warn("Cached signature date {} is not within the valid range comparing to now {}.",
                    signatureAndDate.getRight(), now);
        }
        return signatureAndDate.getLeft();
    }

    private Pair<String, String> fetchOrGenerateSignature(RSAPrivateKey key, Algorithm algorithm, String stringToSign)
            throws ExecutionException {
        // The cache key is the string to sign plus the private key's hash code, so a new key never
        // reuses an old signature. The date is left out of the key, and the date line is appended
        // only when a signature is generated, so one entry serves every request with the same
        // signed headers for up to CACHE_TTL_MINUTES.
        return signatures.get(stringToSign + key.hashCode(), () -> {
            LOG.debug("Adding new signature to cache for string {} and hashcode {}.", stringToSign, key.hashCode());
            // The signed date is set DATE_BUFFER ahead so it sits in the middle of the entry's
            // cache life. A signature made at 12:00:00 carries 12:02:30 and expires from the cache
            // at 12:05:00, when that date is 2.5 minutes in the past.
            Date dateObj = Date.from(Instant.now().plus(DATE_BUFFER));
            String date = DATE_FORMATTER.stringFromDate(dateObj);
            String withDate = String.format("%s\n%s: %s", stringToSign, DATE_HEADER, date);
            byte[] signature = SIGNER.sign(key, withDate.getBytes(StandardCharsets.UTF_8), algorithm.getJvmName());
            String signatureStr = base64Encode(signature);
            return Pair.of(signatureStr, date);
        });
    }

    private String calculateAuthorizationHeader(String keyId, String signature, Algorithm algorithm,
                                                String version, List<String> requiredHeaders) {
        String algorithmName = algorithm.getSpecName();

        StringJoiner headerNames = new StringJoiner(" ");
        for (String headerName : requiredHeaders.stream()
                .filter(h -> !h.equalsIgnoreCase(DATE_HEADER) && !h.contains("content"))
                .collect(Collectors.toList())) {
            headerNames.add(headerName);
        }
        // The date goes last in the headers list because it is the last line of the signed string.
        headerNames.add(DATE_HEADER);

        String calculatedHeader = new StringBuilder(AUTH_HEADER_APPROX_SIZE)
                .append("Signature headers=\"")
                .append(headerNames.toString())
                .append("\",keyId=\"")
                .append(keyId)
                .append("\",algorithm=\"")
                .append(algorithmName)
                .append("\",signature=\"")
                .append(signature)
                .append("\",version=\"")
                .append(version)
                .append("\"")
                .toString();

        LOG.debug("Calculated authorization header for headers: {}", headerNames);

        return calculatedHeader;
    }

    /**
     * Gets the headers that should be signed for the given HTTP method.
     *
     * @param httpMethod The HTTP method (should be lowercase)
     *
     * @return The headers that should be included in the signature.
     */
    private List<String> getRequiredSigningHeaders(String httpMethod) {
        // A method with no configured headers signs only the date line.
        return headersToSign.getOrDefault(httpMethod, Collections.emptyList());
    }

    /**
     * Encodes the bytes using base 64.
     *
     * @param bytes The bytes to encode.
     * @return The bytes as a base 64 encoded String.
     */
    static String base64Encode(byte[] bytes) {
        // false means unchunked output, so the signature is a single line with no line breaks.
        return new String(Base64.encodeBase64(bytes, false), StandardCharsets.UTF_8);
    }

    /**
     * @return A new Date format that is appropriate for signing HTTP requests.
     */
    @VisibleForTesting
    static SimpleDateFormat createFormatter() {
        // Names in this format come from the US locale, so day and month names are always English.
        // A new instance is returned on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat;
    }
}
