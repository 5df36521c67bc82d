/*
 * Re-sends POST, PUT and DELETE requests that got a 301, 302, 305 or 307 to the resolved Location
 * through the same client, keeping the method, entity and headers. It then puts the new response's
 * stream, status and headers into the current response context. A request property counts the hops
 * and caps a chain at three. Authorization, Proxy-Authorization and Cookie headers go along only
 * when the scheme, host and effective port match the original URI.
 */
package com.oracle.pic.commons.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Client filter to follow the redirect for POST, PUT and DELETE requests.
 */
public class FollowModifyRedirectFilter implements ClientResponseFilter {

    private static final String REDIRECT_COUNT_KEY = "redirectCount";
    /**
     * The first response reads a count of 0, so the follow-up requests carry 1, 2 and 3; once a
     * count of 3 is read, the 3xx response is returned unchanged.
     */
    private static final int REDIRECT_COUNT_MAX = 3;

    @Override
    public void filter(ClientRequestContext reqCtx, ClientResponseContext respCtx) {
        // only follow redirects for POST, PUT, DELETE
        if (!("POST".equalsIgnoreCase(reqCtx.getMethod()) ||
                "PUT".equalsIgnoreCase(reqCtx.getMethod()) ||
                "DELETE".equalsIgnoreCase(reqCtx.getMethod()))) {
            return;
        }

        // only follow redirects
        if (respCtx.getStatus() != 301 &&
                respCtx.getStatus() != 302 &&
                respCtx.getStatus() != 305 &&
                respCtx.getStatus() != 307) {
            return;
        }

        // limit redirect attempts
        Object oCount = reqCtx.getProperty(REDIRECT_COUNT_KEY);
        // A request that has not been redirected has no property and starts at 0; the cast unboxes
        // the Integer stored on follow-ups, so a property of another type would throw
        // ClassCastException.
        int count = oCount == null ? 0 : (int) oCount;
        if (!(count < REDIRECT_COUNT_MAX)) {
            // too many redirects: give up
            return;
        }

        URI location = respCtx.getLocation();
        // A redirect status without a Location header is passed through as is.
        if (location == null) {
            return;
        }
        boolean sameOrigin = isSameOrigin(reqCtx.getUri(), location);
        MultivaluedMap<String, Object> reqHeaders = new MultivaluedHashMap<>();
        for (String key : reqCtx.getHeaders().keySet()) {
            if (!sameOrigin && isCredentialHeader(key)) {
                continue;
            }
            // Each value list is copied, so the follow-up request does not share list objects with
            // the original context.
            reqHeaders.put(key, new ArrayList<>(reqCtx.getHeaders().get(key)));
        }

        // redirected requests are sent to the Location using the original method and entity,
        // preserving the original headers (credential headers only for the same origin)
        // and setting the redirect count property
        Response resp = reqCtx.getClient().target(reqCtx.getUri().resolve(location)).request()
                .property(REDIRECT_COUNT_KEY, count + 1)
                .headers(reqHeaders)
                .build(reqCtx.getMethod(), reqCtx.getEntity() == null ?
                        null : Entity.entity(reqCtx.getEntity(), reqCtx.getMediaType())).invoke();

        // update this response with the response from the redirect
        InputStream originalStream = respCtx.getEntityStream();
        // Closing releases the 3xx response's own body before it is replaced; a failure to close
        // is ignored because nothing reads that body afterwards.
        if (originalStream != null) {
            try {
                originalStream.close();
            } catch (IOException e) {
                // the original redirect body is not needed
            }
        }
        respCtx.setEntityStream((InputStream) resp.getEntity());
        respCtx.setStatusInfo(resp.getStatusInfo());
        respCtx.setStatus(resp.getStatus());

        // copy headers
        respCtx.getHeaders().clear();
        // The follow-up's headers hold objects while the context holds strings, so each value goes
        // through toString; clearing first ensures no header of the 3xx response, such as
        // Location, survives.
        for (String key : resp.getHeaders().keySet()) {
            List<Object> objs = resp.getHeaders().get(key);
            List<String> strings = new ArrayList<>(objs.size());
            for (Object obj : objs) {
                strings.add(obj.toString());
            }
            respCtx.getHeaders().put(key, strings);
        }
    }

    private static boolean isCredentialHeader(String name) {
        return HttpHeaders.AUTHORIZATION.equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || HttpHeaders.COOKIE.equalsIgnoreCase(name);
    }

    private static boolean isSameOrigin(URI original, URI location) {
        if (original == null || location == null) {
            // With a null original URI, only a null location counts as the same origin, so a
            // non-null Location then gets no credential headers.
            return location == null;
        }
        URI resolved = original.resolve(location);
        String scheme = original.getScheme();
        return scheme != null && scheme.equalsIgnoreCase(resolved.getScheme())
                && original.getHost() != null && original.getHost().equalsIgnoreCase(resolved.getHost())
                && effectivePort(original) == effectivePort(resolved);
    }

    private static int effectivePort(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }
}
