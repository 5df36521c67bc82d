/*
 * Computes and checks HTTP entity tags for servlet responses. For a read, or a request carrying an
 * If-None-Match or If-Match precondition, etag replays the request as a body-less GET through the
 * servlet into a synthetic response. It then derives a tag from the captured status, headers and
 * body, or takes the response's own ETag header if that parses. validatePrecondition checks the
 * tag and reports the outcome by throwing NotModifiedException or PreConditionFailedException. On
 * reads, the buffered response is then written to the real one along with the tag.
 */
package oracle.dbtools.http.etags;

import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.QuotedStringValue;
import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Digests;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.NotModifiedException;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.ords.embed.http.HeaderName;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.servlet.EntityTag;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;

@Provides
public class EntityTagsProvider implements EntityTags {

    private final IOStreams streams;
    private final HttpRequests requests;
    private final HttpResponses responses;

    @Inject
    EntityTagsProvider(HttpRequests requests, HttpResponses responses, IOStreams streams) {
        this.requests = requests;
        this.responses = responses;
        this.streams = streams;
    }

    public EntityTag.Builder builder() {
        return new EntityTagBuilder();
    }

    /**
     * A missing header, or "*" in If-None-Match or If-Match, gives null, which
     * validatePrecondition treats as no condition at all.
     */
    public EntityTag entityTag(HttpServletRequest request, String headerName) {
        String value = request.getHeader(headerName);
        if (value == null || ("*".equals(value)
                        && ("If-None-Match".equals(headerName) || "If-Match".equals(headerName)))) {
            return null;
        } else {
            return parse(value);
        }
    }

    @Override
    public EntityTag entityTag(String text) {
        return builder().append(text).build();
    }

    /**
     * Returns false once it has written the whole response itself, which happens on reads. Returns
     * true when the caller must still produce the response: the request is neither a read nor
     * conditional, or it is a write whose If-Match passed. A failed precondition leaves by the
     * exception from validatePrecondition, before anything is written.
     */
    public boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet, EntityTagType etagType)
            throws ServletException, IOException {
        boolean hasPrecondition = hasPrecondition(request, etagType);
        boolean isRead = requests.isRead(request);

        if (hasPrecondition || isRead) {
            // Re-issue request with a GET method and no body
            HttpServletRequest etagRequest = requests.modify(request)
                            .method(HttpMethod.GET.method())
                            .removeBody()
                            .build();

            // Capture the servlet output in a synthetic response instead of sending it
            SyntheticHttpResponse etagResponse = responses.response(etagRequest);
            try {
                // The finally block flushes the synthetic response even when doGet throws, and the
                // exception still propagates.
                servlet.doGet(etagRequest, etagResponse);
            } finally {
                etagResponse.flushBuffer();
            }

            // Now the etagResponse contains the read response with body
            Digests.Builder fullDigest = Digests.builder();

            // The status is digested first, so responses with the same headers and body but a
            // different status get different tags.
            int status = etagResponse.getStatus();
            fullDigest.digest(Integer.toString(status));

            ImmutableCollection<Map.Entry<HeaderName, String>> headers = etagResponse.getHeaders().entries();

            // Propagate the content type of the captured response
            String contentType = etagResponse.getHeader(HttpHeader.CONTENT_TYPE.name());
            if (contentType != null && !"".equals(contentType)) {
                response.setContentType(contentType);
            }
            EntityTag responseTag = null;
            // Each header is digested as name then value, in captured order. The loop stops at the
            // first ETag that parses, since that tag replaces the digest and the remaining headers
            // no longer matter.
            for (@SuppressWarnings("unchecked")
            Map.Entry<HeaderName, String> header : headers) {

                CharSequence name = header.getKey();
                String value = header.getValue();

                // Use the response's own ETag if it parses; otherwise digest it like any other header
                if ("ETag".equals(name.toString())) {
                    try {
                        // A value that fails to parse falls through and is digested like any other
                        // header.
                        responseTag = parse(value);
                        break;
                    } catch (Exception e) {
                        // drop to calculated value
                    }
                }
                fullDigest.digest(name);
                fullDigest.digest(value);
            }

            // Buffer the body while digesting it; output is deferred until the tag is known
            try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream digestInputStream = fullDigest.stream(etagResponse.getBodyStream())) {
                // Draining the wrapping stream feeds every body byte to the digest and also keeps
                // a copy in bytes for writing later.
                StreamCopy.drain(digestInputStream, bytes);

                // If the response is JSON without an ETag header, include any duality view etags
                // in the combined etag
                String bodyETagList = responseTag == null &&
                        ContentTypes.JSON.mediaType().equalsIgnoreCase(etagResponse.getHeader(HttpHeader.CONTENT_TYPE.text())) ?
                        getDualityViewEtags(bytes) : null;

                // Embedded view etags go into the same digest after the body, so a change in any
                // of them changes the combined tag.
                Digests.Builder digest = bodyETagList != null ?  fullDigest.digest(bodyETagList) : fullDigest;
                // Example: with no ETag header, a 200 response digests "200", then each header
                // name and value, then the body. The digest bytes are Base64-encoded and built
                // into a tag with digest(false).
                EntityTag tag = responseTag != null ? responseTag : 
                                    builder().digest(false).append(Base64.byteArrayToBase64(digest.build())).build();
                // Validation runs before any output, so either exception leaves the real response
                // untouched.
                if (hasPrecondition) {
                    validatePrecondition(request, tag);
                }

                // For reads, send the buffered response with the computed ETag
                if (isRead) {
                    for (@SuppressWarnings("unchecked")
                    Map.Entry<HeaderName, String> header : headers) {
                        String name = header.getKey().toString();
                        String value = header.getValue();
                        // The ETag header is replaced by the computed tag
                        if (!"ETag".equals(name)) {
                            response.addHeader(name, value);
                        }
                    }
                    // Setting the header after the copy loop leaves exactly one ETag, the computed
                    // tag.
                    response.setHeader("ETag", tag.toString());
                    response.setStatus(status);

                    OutputStream out = response.getOutputStream();
                    InputStream in = new ByteArrayInputStream(bytes.toByteArray());
                    long bytesWritten = streams.copy(in, out);
                    // An empty body skips the flush.
                    if (bytesWritten > 0) {
                        response.flushBuffer();
                    }
                    // The response has been fully written here
                    return false;
                }
            }
        }
        return true;
    }

    public boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet)
                    throws ServletException, IOException {
        return etag(request, response, servlet, EntityTagType.HASH);
    }

    /**
     * For reads, only an If-None-Match other than "*" counts. For other methods, an If-Match other
     * than "*" counts only with the HASH type, or with HASH_NATIVE on a POST. Any other type, or
     * HASH_NATIVE on another method, never has a precondition.
     */
    public boolean hasPrecondition(HttpServletRequest request, EntityTagType etagType) {
        if (requests.isRead(request)) {
            String condition = request.getHeader(HttpHeader.IF_NONE_MATCH.text());
            if (condition != null && !condition.equals("*")) {
                return true;
            }
        } else {
            String condition = request.getHeader(HttpHeader.IF_MATCH.text());
            if ((etagType == EntityTagType.HASH
                    || etagType == EntityTagType.HASH_NATIVE && "POST".equals(request.getMethod()))
                    && condition != null && !condition.equals("*")) {
                return true;
            }

        }
        return false;
    }

    public boolean hasPrecondition(HttpServletRequest request) {
        return hasPrecondition(request, EntityTagType.HASH);
    }

    /**
     * Example: W/"abc" sets weak strength, skips the two prefix characters and decodes the rest as
     * a quoted string whose content becomes the tag. Text that is already an EntityTag is returned
     * unchanged, and null or "*" gives null.
     */
    public EntityTag parse(CharSequence text) {
        if (text == null || "*".equals(text)) {
            return null;
        }
        if (text instanceof EntityTag) {
            return (EntityTag) text;
        } else {
            String value = text.toString();
            int pos = 0;
            EntityTag.Builder tag = builder().digest(false);
            if (value.startsWith("W/")) {
                tag.strength(EntityTag.Strength.WEAK);
                pos += 2;
            }
            String decoded = QuotedStringValue.decode(text.subSequence(pos, text.length())).content().toString();
            tag.append(decoded);
            return tag.build();
        }
    }

    /**
     * On reads, an If-None-Match equal to the current tag throws NotModifiedException carrying
     * that tag. Otherwise, an If-Match that differs throws PreConditionFailedException. A missing
     * or "*" header never throws.
     */
    public void validatePrecondition(HttpServletRequest request, CharSequence currentEntityTag) {
        EntityTag current = parse(currentEntityTag);
        if (requests.isRead(request)) {
            EntityTag condition = entityTag(request, "If-None-Match");
            if (condition != null && condition.equals(current)) {
                throw notModified(current);
            }
        } else {
            EntityTag condition = entityTag(request, "If-Match");
            if (condition != null && !condition.equals(current)) {
                throw preconditionFailed();
            }
        }
    }

    private ServletResponseException notModified(EntityTag entityTag) {
        return new NotModifiedException(entityTag);
    }

    private ServletResponseException preconditionFailed() {
        return new PreConditionFailedException();
    }

    /**
     * Returns a comma-delimited list of duality view etags if present in the response body. Returns
     * {@code null} if not present.
     */
    private String getDualityViewEtags(ByteArrayOutputStream bodyBytes) {
        // Matches are joined in body order. Example: bodies holding "_metadata": {"etag": "A"} and
        // later {"etag": "B"} give "A,B".
        String bodyText = bodyBytes.toString(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        Matcher  matcher = ETAG_VALUE_REGEX.matcher(bodyText);
        while ( matcher.find() ) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(matcher.group (1));
         }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Captures the value only when "etag" is the first member of a "_metadata" object. Whitespace
     * is allowed between tokens, and the value cannot contain a double quote.
     */
    private static Pattern ETAG_VALUE_REGEX = Pattern.compile("\"_metadata\"\\s*:\\s*[{]\\s*\"etag\"\\s*:\\s*\"([^\"]*)\"");
}
