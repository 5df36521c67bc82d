package com.oracle.pic.commons.client.authentication;

import com.google.common.base.Strings;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthServerException;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client filter to authenticate requests using the service authentication client.
 */
public class ServiceAuthClientFilter implements ClientRequestFilter {
    private static final Logger log = LoggerFactory.getLogger(ServiceAuthClientFilter.class);
    private static final String CONTENT_LENGTH_HEADER = "content-length";
    /**
     * Names are lowercase; these headers are always signed when present on a request.
     */
    private static final Set<String> MANDATORY_HEADERS;
    private final ServiceAuthenticationClient serviceAuthenticationClient;
    private final Set<String> signableHeaders;

    static {
        Set<String> mandatoryHeaders = new HashSet<>();
        mandatoryHeaders.add("host");
        mandatoryHeaders.add("date");
        mandatoryHeaders.add("content-type");
        mandatoryHeaders.add(CONTENT_LENGTH_HEADER);
        mandatoryHeaders.add("opc-obo-token");
        MANDATORY_HEADERS = mandatoryHeaders;
    }

    /**
     * Build a client request filter. Optionally provide a list of headers that should also be signed as part of the
     * request.
     * @param serviceAuthenticationClient Service authentication client
     * @param signedHeaders The list of headers that should be signed. Each value in the list can be in any case (as they get
     *                      lowercased internally).
     */
    public ServiceAuthClientFilter(
            @NonNull ServiceAuthenticationClient serviceAuthenticationClient, List<String> signedHeaders) {
        this.serviceAuthenticationClient = serviceAuthenticationClient;
        // Starts from the mandatory set, so the caller's list can only add headers. Null or empty
        // names are skipped and the rest are lowercased.
        signableHeaders = new HashSet<>(MANDATORY_HEADERS);
        if (signedHeaders != null && !signedHeaders.isEmpty()) {
            signedHeaders.forEach(headerName -> {
                if (!Strings.isNullOrEmpty(headerName)) {
                    String lowercaseHeaderName = headerName.toLowerCase();
                    signableHeaders.add(lowercaseHeaderName);
                }
            });
        }
    }

    /**
     * Signs only the signable headers present on the request, then writes the signed headers back,
     * replacing existing values.
     */
    @Override
    public void filter(@NonNull ClientRequestContext clientRequestContext) throws IOException {
        Map<String, String> signedHeaders = null;
        try {
            signedHeaders = serviceAuthenticationClient.getSignedRequestHeaders(
                    clientRequestContext.getMethod(),
                    clientRequestContext.getUri(),
                    getMandatoryHeaders(clientRequestContext.getStringHeaders()),
                    ClientRequestUtils.getMessageBody(clientRequestContext)
            );
        } catch (AuthServerException ex) {
            // An auth server error fails the request with an unchecked exception.
            log.info("The auth server is unavailable. Please try again.");
            throw new RuntimeException("Auth Server unavailable currently", ex);
        }
        // Content length is kept in the signed headers only when it is "0".
        removeContentLengthHeader(signedHeaders);
        signedHeaders.forEach(clientRequestContext.getHeaders()::putSingle);
    }

    private void removeContentLengthHeader(@NonNull Map<String, String> map) {

        if (map.containsKey(CONTENT_LENGTH_HEADER)) {
            String contentLength = map.get(CONTENT_LENGTH_HEADER);

            // A "0" content length is kept; any other value is dropped from the signed headers.
            if (!contentLength.equals("0")) {
                map.remove(CONTENT_LENGTH_HEADER);
            }
        }
    }

    private MultivaluedMap<String, String> getMandatoryHeaders(MultivaluedMap<String, String> headers) {
        MultivaluedMap<String, String> result = new MultivaluedHashMap<>();
        headers.forEach((key, value) -> {
            // Matching ignores case by lowercasing the key, but the original key and all of its
            // values are copied. Null keys are skipped.
            if (key != null && signableHeaders.contains(key.toLowerCase())) {
                result.addAll(key, value);
            }
        });
        return result;
    }
}
