/*
 * Extends the SDK's authentication and authorization request filter so that resource methods
 * annotated with InternalApi get special handling. Authentication runs the base check first, and
 * only when that fails does shouldCheckByPassHeader decide whether a principal serialized in the
 * opc-principal header may be accepted instead. That decision uses the annotation's authentication
 * type and the production flag given at construction. Authorization likewise lets internal APIs
 * skip the missing-verb-annotation action, and both paths read the annotation through
 * getInternalApi from the method matched to the current request.
 */
package com.oracle.pic.identity.common.jersey;

import com.oracle.pic.identity.authentication.AuthenticatorClient;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.PrincipalSerializer;
import com.oracle.pic.identity.authentication.PrincipalSerializerFactory;
import com.oracle.pic.identity.authentication.SecurityContext;
import com.oracle.pic.identity.authentication.SecurityContextImpl;
import com.oracle.pic.identity.authorization.sdk.AuthContextRequestFilter;
import com.oracle.pic.identity.authorization.sdk.AuthorizationClient;
import com.oracle.pic.identity.authorization.vocabulary.ServiceDefinedVerb;
import com.oracle.pic.identity.common.service.InternalApi;
import com.oracle.pic.identity.common.service.InternalApiAuthenticationType;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Priority 1000 equals the JAX-RS Priorities.AUTHENTICATION value, so this filter runs in the
 * authentication stage, ahead of higher-numbered filters.
 */
@Provider
@Priority(1000)
public class IdentityAuthContextRequestFilter extends AuthContextRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(IdentityAuthContextRequestFilter.class);

    /**
     * Fixed at construction, this flag decides whether REQUIRED_IN_PRODUCTION internal APIs may
     * use the header bypass.
     */
    private final boolean isProductionEnvironment;

    public IdentityAuthContextRequestFilter(boolean isProductionEnvironment,
                                            AuthenticatorClient authenticatorClient,
                                            AuthorizationClient authorizationClient,
                                            Class<? extends Annotation> verbAnnotationType,
                                            Class<? extends Annotation> variableAnnotationType) {
        super(authenticatorClient, authorizationClient, verbAnnotationType, variableAnnotationType);
        this.isProductionEnvironment = isProductionEnvironment;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Delegates unchanged, so behavior differs from the base filter only through the protected
        // methods overridden below.
        super.filter(requestContext);
    }

    @Override
    protected SecurityContext authenticate(ContainerRequestContext requestContext) {
        final SecurityContext baseResult = super.authenticate(requestContext);
        // A successful standard authentication always wins, and the header is never read in that
        // case.
        if (baseResult.isSuccess()) {
            return baseResult;
        }
        // For example, a method marked BYPASS in production reaches the header check, while one
        // marked ALWAYS_REQUIRED returns the failed base result.
        if (shouldCheckByPassHeader()) {
            log.info("Internal API which does not require proper authN, checking for authentication bypass");

            MultivaluedMap<String, String> requestContextHeaders = requestContext.getHeaders();
            // A missing header, an empty value, or a value the serializer turns into an empty
            // Optional all fall through to the original failed result rather than raising an
            // error.
            if (requestContextHeaders.containsKey("opc-principal")) {
                final String serializedPrincipal = requestContextHeaders.getFirst("opc-principal");
                log.debug("Found serialized principal in header: '{}'", serializedPrincipal);

                if (StringUtils.isNotEmpty(serializedPrincipal)) {
                    // A new serializer is created for each request that reaches this point.
                    PrincipalSerializer principalSerializer = PrincipalSerializerFactory.create();
                    final Optional<Principal> principal = principalSerializer.deserialize(serializedPrincipal);
                    if (principal.isPresent()) {
                        return SecurityContextImpl.success(principal.get());
                    }
                }
            }
        }

        return baseResult;
    }

    @Override
    protected void actionOnMissingAuthorizationVerbAnnotation(
            ContainerRequestContext requestContext, Set<ServiceDefinedVerb> serviceDefinedVerbs) {
        // Only an annotation whose value() is true counts as internal, so InternalApi with value
        // false, or no annotation at all, gets the base behavior.
        InternalApi internalApi = getInternalApi();
        if (internalApi != null && internalApi.value()) {
            log.debug("Internal API '{}' is excluded from authorization",
                    requestContext.getUriInfo().getAbsolutePath());
            return;
        }

        super.actionOnMissingAuthorizationVerbAnnotation(requestContext, serviceDefinedVerbs);
    }

    protected InternalApi getInternalApi() {
        // Reads the annotation from the matched resource method only, not from its class, through
        // the resourceInfo field inherited from the base filter.
        return resourceInfo.getResourceMethod().getAnnotation(InternalApi.class);
    }


    /**
     * Determines whether we need to check the requests against authentication bypass.
     * We need to by-pass if it is an internal API and it does not need to proper authentication.
     * For internal api which has requirement REQUIRED_IN_PRODUCTION but is running in non-production environment,
     * we also need by-pass authentication.
     *
     * @return true if we will allow authentication bypass
     */
    protected boolean shouldCheckByPassHeader() {
        InternalApi internalApi = getInternalApi();
        if (internalApi != null && internalApi.value()) {
            InternalApiAuthenticationType internalApiAuthenticationType = internalApi.authenticationType();
            if (internalApiAuthenticationType == InternalApiAuthenticationType.ALWAYS_REQUIRED) {
                log.info("Internal API which always requires proper authN");
                return false;
            }

            // REQUIRED_IN_PRODUCTION outside production is not stopped here and falls through to
            // the final expression, which returns true.
            if (internalApiAuthenticationType == InternalApiAuthenticationType.REQUIRED_IN_PRODUCTION
                    && isProductionEnvironment) {
                log.info("Internal API which requires proper AuthN in the production environment, and this is " +
                        "production");
                return false;
            }

            // Reaching this point means the type is neither ALWAYS_REQUIRED nor
            // REQUIRED_IN_PRODUCTION in production, and any enum value other than the two named
            // below still yields false.
            log.info("Internal API is marked with {} auth type, and production environment is {}",
                    internalApiAuthenticationType, isProductionEnvironment);
            // Now we know we will allow byPass in following cases:
            // If it is marked with BYPASS
            // If it is marked with REQUIRED_IN_PRODUCTION, but not in production
            return (internalApiAuthenticationType == InternalApiAuthenticationType.REQUIRED_IN_PRODUCTION
                    && !isProductionEnvironment)
                    || internalApiAuthenticationType == InternalApiAuthenticationType.BYPASS;
        }

        log.info("Not Internal API");
        return false;
    }
}
