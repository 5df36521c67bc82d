/*
 * Serves files packaged on the class path under oauth-content/ at URLs below /oauth. The
 * constructor builds a resource container rooted at that folder and wraps it in an HTTP resource
 * handler with base path oauth. Both the authorization decision and GET handling are then handed
 * to that same handler.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Provides
@Dispatches({
			@PathTemplate(value = "/oauth/:resourcePath*", overlaps = true),
		 	@PathTemplate(value = "/oauth/")
            })
public class OAuthResources extends HttpServletBase {
    private final HttpResourceHandler httpResources;

    private static final long serialVersionUID = -8547861943203551044L;

    // Authorization is decided per request by the resource handler, so the constraint follows the
    // resource being asked for rather than being fixed for the whole servlet.
    @Override
    public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {
        return httpResources.getConstraint(request);
    }
    
    @Inject
    OAuthResources(ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates, IOStreams streams) {
        Resources resources = ResourcesContainer.builder(classLoaderResources)
            .base("oauth-content/")
            .build();

        // The base path oauth matches the dispatched /oauth/ prefix, and the handler gets it
        // together with the oauth-content/ resource base so that request paths can be resolved
        // against the packaged files.
        this.httpResources = httpResources.serve(resources)
            .basePath("oauth")
            .build();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        httpResources.service(req, resp);
    }

}
