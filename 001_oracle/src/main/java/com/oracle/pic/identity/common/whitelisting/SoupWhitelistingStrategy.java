package com.oracle.pic.identity.common.whitelisting;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to check a supplied URL against a white list.
 *
 * <p>It encapsulates the logic to support three use cases:
 * <ol>
 * <li>If there is no internal origin pattern, just check against a set of explicit allow list URIs</li>
 * <li>Recognize all URIs with host matching the provided internalOriginPattern as internal</li>
 * <li>Check against a set of explicit allow list URIs</li>
 * </ol>
 *
 */
public class SoupWhitelistingStrategy {

    private static final Logger log = LoggerFactory.getLogger(SoupWhitelistingStrategy.class);

    // Matches the optional regional portion of the host.  Examples:
    // ad1., pop2.
    private static final String REGION_PART = "(?:(?:(?:ad)|(?:pop))[0-9][.])?";

    // Matches a host name followed by a node, svc or aka label, e.g.:
    // host1.node.
    // host1.svc.
    // host1.aka.
    private static final String DOMAIN_PATTERN = "[a-zA-Z0-9\\-_\\.]+" +
            "[.]" +
            "(?:(?:node)|(?:svc)|(?:aka))" +
            "[.]";

    // Optional internal origin pattern- when specified, any soup request matching this pattern will be allowed
    private final Optional<Pattern> internalOriginPattern;

    // Immutable list of explicitly whitelisted URIs
    private final List<URI> explicitWhitelistUris;

    /**
     * @param internalUriSuffix The internal URI suffix to be used in conjunction with the internal domain pattern
     * to determine if an outbound HTTP request uri is internal and therefore should always be allowed
     * @param explicitWhitelistUris The list of explicit URIs to match the outbound request against
     */
    public SoupWhitelistingStrategy(@NonNull final String internalUriSuffix,
                                    @NonNull final List<URI> explicitWhitelistUris) {
        // Lombok @NonNull throws NullPointerException on null arguments before this runs.
        this.internalOriginPattern = Optional.of(buildInternalOriginPattern(internalUriSuffix));
        // The copy makes later changes to the caller's list invisible here; Guava's copyOf also
        // rejects null entries.
        this.explicitWhitelistUris = ImmutableList.copyOf(explicitWhitelistUris);
    }

    /**
     * @param explicitWhitelistUris The list of explicit URIs to match the outbound request against
     */
    public SoupWhitelistingStrategy(@NonNull final List<URI> explicitWhitelistUris) {
        // Without a pattern, isInternal always returns false and only the explicit list applies.
        this.internalOriginPattern = Optional.empty();
        this.explicitWhitelistUris = ImmutableList.copyOf(explicitWhitelistUris);
    }

    private final Pattern buildInternalOriginPattern(final String uriSuffix) {
        final StringBuffer sb = new StringBuffer();
        // Anchored at both ends so the whole host must match. With suffix "example.com",
        // "api.svc.ad1.example.com" matches but "api.example.com" does not, since a node, svc or
        // aka label is required.
        sb.append("^");
        sb.append(DOMAIN_PATTERN);
        sb.append(REGION_PART);
        // Quoted so dots and other regex characters in the suffix match literally.
        sb.append(Pattern.quote(uriSuffix));
        sb.append("$");

        log.info("Using '{}' as the internal origin pattern", sb.toString());

        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * This method will check that the protocol (http/https) and host:port matches.
     *
     * @return true if and only if actualUri and expectedUri have matching protocol, domain and port.
     */
    public static boolean matchProtocolDomain(final URI actualUri, final URI expectedUri) {
        // A null expected URI throws, whereas a null actual URI just yields false.
        Preconditions.checkNotNull(expectedUri, "expectedUri cannot be null");

        if (actualUri == null) {
            log.info("Actual URI is null");
            return false;
        }

        return actualUri.getScheme() != null &&
                actualUri.getScheme().equalsIgnoreCase(expectedUri.getScheme()) &&
                actualUri.getAuthority() != null &&
                actualUri.getAuthority().equalsIgnoreCase(expectedUri.getAuthority());
    }

    /**
     * Verifies that a soup uri is matching allow list.
     * The soup uri will match an explicit entry if the protocol, core domain and port all match.
     * The soup uri will match the internal origin pattern if its host matches that pattern.
     *
     * @param uri URI to check against the whitelist URIs
     * @return true if and only if the uri is whitelisted.
     */
    public boolean uriMatchWhitelist(final URI uri) {
        // Explicit entries are checked before the internal pattern; a null uri fails both and
        // yields false.
        for (final URI registeredRedirectUri : explicitWhitelistUris) {
            if (matchProtocolDomain(uri, registeredRedirectUri)) {
                return true;
            }
        }

        // if we encounter an internal origin, we allow it
        if (isInternal(uri)) {
            log.info("Auto-whitelisting internal uri: '{}'", uri.getHost());
            return true;
        }

        return false;
    }

    public boolean isInternal(final URI uri) {
        // The pattern applies to the host only; scheme and port play no part in the internal
        // check.
        return (uri == null || uri.getHost() == null) ? false :
                internalOriginPattern
                        .map(pattern -> pattern.matcher(uri.getHost()).matches())
                        .orElse(false);
    }

    /**
     * Return a human-readable description of the whitelist configuration.
     *
     * @return a human-readable description of the whitelist configuration.
     */
    public String describeWhitelistedUris() {
        final StringBuilder result = new StringBuilder("[" + Joiner.on(", ").join(explicitWhitelistUris) + "]");

        // Appends the compiled pattern's regex text, not a readable host list.
        internalOriginPattern.ifPresent(pattern -> result.append(", or matching ").append(pattern));

        return result.toString();
    }
}
