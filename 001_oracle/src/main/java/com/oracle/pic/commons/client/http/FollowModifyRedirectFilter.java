/*
 * Response filter that re-sends POST, PUT and DELETE requests answered with 301, 302, 305 or 307
 * to the resolved Location, copying method, body and headers, then overwrites the response context
 * with the new response. The hop count travels as a request property; the follow-up request goes
 * through the same client, so this filter runs again on its response and follows chains up to
 * three hops. Authorization, proxy-authorization, cookie and opc-principal headers are dropped
 * when the target has a different scheme, host or port.
 */
package com.oracle.pic.commons.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.http.HttpStatus;

/**
 * A client-side filter which enables the redirect of POST/PUT/DELETE requests
 */
public class FollowModifyRedirectFilter implements ClientResponseFilter {

    private static final String REDIRECT_COUNT_KEY = "redirectCount";
    private static final int REDIRECT_COUNT_MAX = 3;
    /**
     * Ordered case-insensitively so a header sent as "authorization" or "COOKIE" is still
     * recognised.
     */
    private static final Set<String> ORIGIN_BOUND_HEADERS = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        ORIGIN_BOUND_HEADERS.addAll(Arrays.asList(
                HttpHeaders.AUTHORIZATION, "Proxy-Authorization", HttpHeaders.COOKIE, "opc-principal"));
    }

    @Override
    public void filter(ClientRequestContext reqCtx, ClientResponseContext respCtx) {
        // Only handle redirect to POST/PUT/DELETE methods
        if (("POST".equalsIgnoreCase(reqCtx.getMethod())
                || "PUT".equalsIgnoreCase(reqCtx.getMethod())
                || "DELETE".equalsIgnoreCase(reqCtx.getMethod()))
                && (respCtx.getStatus() == HttpStatus.SC_MOVED_PERMANENTLY
                || respCtx.getStatus() == HttpStatus.SC_MOVED_TEMPORARILY
                || respCtx.getStatus() == HttpStatus.SC_USE_PROXY
                || respCtx.getStatus() == 307)) {
            Object oCount = reqCtx.getProperty(REDIRECT_COUNT_KEY);
            // The first request has no property and counts as 0; each follow-up carries count + 1,
            // so at 3 the filter stops and the caller gets that 3xx response unchanged.
            int count = oCount == null ? 0 : (Integer) oCount;
            // Only allow redirection for amount of MAX times
            if (REDIRECT_COUNT_MAX <= count) {
                return;
            }
            URI location = respCtx.getLocation();
            if (location == null) {
                return;
            }
            boolean sameOrigin = location != null
                    && isSameOrigin(reqCtx.getUri(), reqCtx.getUri().resolve(location));
            MultivaluedMap<String, Object> reqHeaders = new MultivaluedHashMap<String, Object>();
            for (String key : reqCtx.getHeaders().keySet()) {
                if (!sameOrigin && ORIGIN_BOUND_HEADERS.contains(key)) {
                    continue;
                }
                // Each value list is copied into the new map, so the follow-up request gets its
                // own lists.
                reqHeaders.put(key, new ArrayList<Object>(reqCtx.getHeaders().get(key)));
            }
            // The original entity object is sent again with its media type; a request without a
            // body is rebuilt with a null entity.
            Response resp = reqCtx.getClient()
                    .target(reqCtx.getUri().resolve(location))
                    .request()
                    .property(REDIRECT_COUNT_KEY, (count + 1))
                    .headers(reqHeaders)
                    .build(reqCtx.getMethod(),
                            reqCtx.getEntity() == null ? null : Entity.entity(reqCtx.getEntity(), reqCtx.getMediaType()))
                    .invoke();
            // The redirect's own body is closed because its stream is about to be replaced.
            InputStream originalStream = respCtx.getEntityStream();
            if (originalStream != null) {
                try {
                    originalStream.close();
                } catch (IOException e) {
                    // the original redirect body is not needed
                }
            }
            // The new response's entity stream is handed on unread, so the caller reads the final
            // body through the original response.
            respCtx.setEntityStream((InputStream) resp.getEntity());
            respCtx.setStatusInfo(resp.getStatusInfo());
            respCtx.setStatus(resp.getStatus());
            // Clearing first ensures no 3xx header such as Location survives; values are converted
            // with toString because the response context holds strings.
            respCtx.getHeaders().clear();
            for (String key : resp.getHeaders().keySet()) {
                List<Object> objs = resp.getHeaders().get(key);
                List<String> strings = new ArrayList<String>(objs.size());
                for (Object obj : objs) {
                    strings.add(obj.toString());
                }
                respCtx.getHeaders().put(key, strings);
            }
        }
    }

    private static boolean isSameOrigin(URI original, URI target) {
        // A null scheme or host on the original URI makes the target count as cross-origin.
        return original.getScheme() != null && original.getScheme().equalsIgnoreCase(target.getScheme())
                && original.getHost() != null && original.getHost().equalsIgnoreCase(target.getHost())
                && portOf(original) == portOf(target);
    }

    private static int portOf(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            return 443;
        }
        if ("http".equalsIgnoreCase(uri.getScheme())) {
            return 80;
        }
        return -1;
    }

}
