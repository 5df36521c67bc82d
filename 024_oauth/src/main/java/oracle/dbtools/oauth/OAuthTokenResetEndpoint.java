package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.privileges.AnnotationPrivilegeConstraint;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * Endpoint to reset a valid access token
 *
 * post to /oauth/reset, authenticated either as an authorised client application (basic auth)
 * or with the bearer token that is to be reset
 *
 */
@Provides(HttpServlet.class)
@Dispatches(value = {@PathTemplate(value = "/oauth/reset",
        methods = "POST",
        requiresPrivilege = OAuthBuiltInPrivilegesProvider.OAUTH_CLIENT_APPLICATION_PRIVILEGE)})
@Priority(5000)
public class OAuthTokenResetEndpoint extends HttpServletBase {

    private final Log LOG;
    private final OAuthProvider provider;
    private final PrivilegeConstraints privileges;
    private static final long serialVersionUID = -6009428653141458449L;
    private static final String BEARER_OWNER_PRIVILEGE = OAuthBuiltInPrivilegesProvider.OAUTH_BEARER_OWNER_PRIVILEGE;
    private static final String BEARER_HEADER_PREFIX = "Bearer";

    @Inject
    public OAuthTokenResetEndpoint(Log log,
                                   Authenticators authenticators,
                                   RoleBasedPrincipals principals,
                                   OAuthProvider provider,
                                   PrivilegeConstraints privileges) {
        LOG = log;
        this.provider = provider;
        this.privileges = privileges;
    }

    // Bearer auth may only reset the presented token itself. A match yields the bearer owner
    // constraint. A mismatch returns null, so no constraint is chosen here. Requests without a
    // bearer fall back to the client application privilege declared on the path template. A
    // missing token field throws here, before any check.
    @Override
    public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {
        String remoteUser = request.getRemoteUser();
        FormFields formFields = new FormFields(request);
        String tokenToInvalidate = formFields.getRequiredField("token");
        String bearerToken = getBearerToken(request);
        //auth is bearer, make sure its the token of the user issuing the reset request
        if (!NullOrEmpty.nullOrEmpty(remoteUser) && !NullOrEmpty.nullOrEmpty(bearerToken)) {
            if (bearerToken.equals(tokenToInvalidate)) {
                LOG.finest("[OAuth RESET] Matching bearer token, attempting invalidation.");
                return privileges.constraint(BEARER_OWNER_PRIVILEGE);
            } else {
                LOG.finest("[OAuth RESET] Attempt to reset a bearer token with non matching bearer token auth.");
                return null;
            }

        }

        return super.getConstraint(request);
    }

    // Returns an empty string, never null, when there is no Authorization header or it does not
    // start with Bearer. Note that replace strips every occurrence of the word, not just the
    // prefix.
    private String getBearerToken(HttpServletRequest request) {
        String authHeaderValue = request.getHeader(HttpHeader.AUTHORIZATION.name());
        String bearerToken = "";

        if (!NullOrEmpty.nullOrEmpty(authHeaderValue) && authHeaderValue.startsWith(BEARER_HEADER_PREFIX)) {
            bearerToken = authHeaderValue.replace(BEARER_HEADER_PREFIX,"").trim();
        }
        return bearerToken;
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        provider.checkORDSAvailable();


        try {
            TokenRequest tokenRequest = new TokenRequest();

            // With no bearer, the caller authenticated as a client application. Its remote user is
            // the client identifier, and that client is recorded as the revoking party.
            if (NullOrEmpty.nullOrEmpty(getBearerToken(request))) {

                //set the client to be authorised to call into here (the authorised client app to reset other client app
                //tokens, using its own clientId and clientSecret)
                String clientIdentifier = request.getRemoteUser();
                tokenRequest.client =  provider.getClientFromIdentifier(clientIdentifier, request);

            } else {

                /*
                 * When called using ClientId & client secret, then the following checks are not necessary.
                 * When using a bearer token, we also need to make sure that the token is owned by the
                 * calling user, which is being checked previously in the getConstraint method of this EP.
                 * Extracting the constraint held as a request attribute, in order to check if it holds
                 * the bearer.owner authorization value.
                 */

                List<AnnotationPrivilegeConstraint> constraints = (List<AnnotationPrivilegeConstraint>) request.getAttribute("oracle.dbtools.plugin.api.security.AuthorizationConstraint");
                // Only the first recorded constraint is checked. It must be the bearer owner
                // privilege that getConstraint picked when the token matched. A null first entry
                // passes this check.
                AnnotationPrivilegeConstraint constraint = constraints.get(0);
                if (constraint !=null  && !BEARER_OWNER_PRIVILEGE.equals(constraint.name())) {

                    throw OAuthException.accessDenied(); //make sure the reset owns the token
                }
            }

            FormFields formFields = new FormFields(request);

            String tokenToInvalidate = formFields.getRequiredField("token");
            String tokenHint = formFields.get("token_type_hint");

            // A missing hint means UNKNOWN. Otherwise the hint is upper-cased to match the enum,
            // so "refresh_token" maps to REFRESH_TOKEN. An unrecognised value makes valueOf throw
            // IllegalArgumentException.
            TokenHint hint = null;
            if (NullOrEmpty.nullOrEmpty(tokenHint)) {
                hint = TokenHint.UNKNOWN;
            } else {
                hint = TokenHint.valueOf(tokenHint.toUpperCase());
            }

            // Revocation uses the TOKEN policy, so only this token is targeted rather than
            // cascading to related tokens.
            invalidateToken(tokenRequest, tokenToInvalidate, hint);

            try {
                // Flushing commits an empty success response. A failure here is logged and
                // reported as an internal server error.
                response.flushBuffer();
            } catch (IOException e) {
                LOG.warning(e);

                throw new InternalServerException(e);
            }



        } catch (MissingFormFieldException e) {
            // A missing required field is reported as an OAuth invalid_request that names the
            // field.
            throw OAuthException.invalidRequest(e, e.missingField());
        }




    }

    private void invalidateToken(TokenRequest tokenRequest, String tokenToInvalidate, TokenHint tokenHint) throws OAuthException {
        this.provider.revokeToken(tokenRequest, tokenToInvalidate, tokenHint, RevokePolicy.TOKEN);
    }

    public enum TokenHint {
        ACCESS_TOKEN,
        REFRESH_TOKEN,
        UNKNOWN
    }

    public enum RevokePolicy {
        TOKEN,
        CASCADE
    }

    class TokenRequest {
        public List<String> scopes;
        OAuthClient client;
        String code, refreshToken, redirectUri, username;
        OAuthTokenEndpoint.GrantType grantType;
        char[] password;

        private TokenRequest() {
        }
    }
}
