/*
 * JAX-RS request filter that separates internal and public endpoints by the local port a request
 * arrived on. On the internal port only methods annotated InternalApi with value true pass, and in
 * production only those also marked exposedInProduction; on any other port such methods are
 * refused. Every refusal throws NotFoundException, so the endpoint looks absent rather than
 * forbidden. The container must inject ResourceInfo and HttpServletRequest before filter runs.
 */
package com.oracle.pic.identity.common.service;

import java.io.IOException;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter registered on a jersey container that is used to determine if the internal apis should be exposed.
 * It depends on the HttpServletRequest being injected.
 */
@Priority(800)
public class InternalApiFilter implements ContainerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(InternalApiFilter.class);
    private final int internalPort;
    private final boolean isProductionEnvironment;

    /**
     * Injected per request; getInternalApi reads the matched resource method from it.
     */
    @Context
    ResourceInfo resourceInfo;

    @Context
    HttpServletRequest httpServletRequest;

    public InternalApiFilter(int internalPort, boolean isProductionEnvironment) {
        this.internalPort = internalPort;
        this.isProductionEnvironment = isProductionEnvironment;
    }

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        log.debug("Internal port '{}', local port '{}', server port '{}', method '{}', url '{}'",
                internalPort,
                httpServletRequest.getLocalPort(),
                httpServletRequest.getServerPort(),
                httpServletRequest.getMethod(),
                httpServletRequest.getPathInfo()
        );

        InternalApi internalApi = getInternalApi();
        // An annotation with value false counts as not internal, so its method is treated like an
        // unannotated one.
        boolean isInternalApi = internalApi != null && internalApi.value();

        // Only the local port decides; the server port is just logged. With internalPort 9090, an
        // unannotated method on 9090 gets 404, and an annotated method on 8080 gets 404.
        if (httpServletRequest.getLocalPort() == internalPort) {
            if (!isInternalApi) {
                log.info("This is not an internal api but the request came on internal port. Sending 404");
                throw new NotFoundException();
            }
            // internalApi is non-null here because isInternalApi was true.
            if (isProductionEnvironment && !internalApi.exposedInProduction()) {
                log.info("This is an internal api running at production environment," +
                        " however the api is not exposed for production. Sending 404");
                throw new NotFoundException();
            }
        } else {
            if (isInternalApi) {
                log.info("This is an internal api but the request came on non-internal port. Sending 404");
                throw new NotFoundException();
            }
        }
    }

    protected InternalApi getInternalApi() {
        return resourceInfo.getResourceMethod().getAnnotation(InternalApi.class);
    }

}
