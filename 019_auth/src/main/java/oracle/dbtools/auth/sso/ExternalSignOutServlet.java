/*
 * Handles GET requests to the sign-out path by ending the caller's container session, if one
 * exists, and then redirecting to an external SSO logout page. A response header reports whether a
 * session was invalidated. The redirect target comes from a configurable template whose end_url
 * value is the request's end_url parameter or, failing that, the context path. The result is
 * resolved against the request URI's base.
 */
package oracle.dbtools.auth.sso;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

@Provides
@Dispatches(@PathTemplate("/_/sso/sign-out"))
public class ExternalSignOutServlet extends HttpServlet {

    /**
     * Supplies the logout location template, which is read again on every request.
     */
    private final Configuration conf;

    /**
     * Response header telling whether a container session was invalidated
     * while handling the sign-out request.
     */
    private static final String INVALIDATED_HEADER = "X-Invalidated-Container-Session";
    /** serial */
    private static final long serialVersionUID = 620918664173206791L;
    /**
     * This relative default is made absolute against the request's base URI by the resolve step.
     */
    private static final String SSO_LOGOUT_DEFAULT = "/oamsso/logout.html?end_url={end_url}";
    private static final String SSO_LOGOUT_PROP = "security.sso.logout.location";


    @Inject
    ExternalSignOutServlet(Configuration conf) {
        this.conf = conf;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The header is set in both branches, so every response states whether a session existed.
        if (invalidateSession(req)) {
            resp.setHeader(INVALIDATED_HEADER, "true");
        } else {
            resp.setHeader(INVALIDATED_HEADER, "false");
        }
        redirectToSignOut(req, resp);
    }

    /** Invalidates the container session for this incoming request, if one exists. */
    private boolean invalidateSession(HttpServletRequest req) {
        // Passing false means no new session is created just so it can be invalidated.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return false;
        }
        session.invalidate();
        return true;
    }

    private void redirectToSignOut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        URI uri = URIs.uri(req);
        URI base = URIs.resolve(uri, "./");
        String endUrl = req.getParameter("end_url");
        // With no end_url parameter, the user is sent back to the application root, for example
        // "/ords".
        if (endUrl == null) {
            endUrl = req.getContextPath();
        }
        Template template = new Template(conf.get(SSO_LOGOUT_PROP, SSO_LOGOUT_DEFAULT));
        String location = template.encode(new String[]{"end_url", endUrl});

        URI absoluteLocation = URIs.resolve(base, location);

        resp.setHeader("Location", absoluteLocation.toASCIIString());
        // The status is set explicitly, and with the Location header it forms the redirect.
        resp.setStatus(302);
    }
}
