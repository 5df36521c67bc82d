/*
 * Builds, once at construction, authorization mappings that link each annotated servlet route
 * needing a privilege to that privilege's constraint, and at request time finds the constraint
 * from the dispatch score stored on the request. The constructor walks every annotated servlet and
 * each of its route patterns, combining route-level and servlet-level metadata before reading the
 * required privilege. Routes whose privilege is null or empty get no mapping.
 */
package oracle.dbtools.http.dispatch;

import jakarta.inject.Inject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;

/**
 * Provider of dynamically computed authorization mappings for privileges.
 */
@Provides
@ApplicationScoped
@Priority(2147483647)
public class PrivilegeMappingsProvider implements HasAuthorizationMappings {

    private final AuthorizationMappings         mappings;
    private final PrivilegeConstraints          privileges;

    /**
     * Injected constructor.
     * 
     * @param auth service for authorization constraints
     * @param servlets service for locating servlets in the CDI container to dispatch to
     * @param privileges service for privilege constraints
     */
    @Inject
    PrivilegeMappingsProvider(AuthorizationConstraints auth, DispatchableServletsChooser servlets, PrivilegeConstraints privileges) {
        this.privileges = privileges;
        AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
        for (DispatchableServletsChooser.AnnotatedServlet servlet : servlets.annotated()) {
            DispatchMetaData metadata = servlet.metadata();
            for (Map.Entry<RoutePattern, PathTemplateMetaData> route : metadata.routes().entries()) {
                PathTemplateMetaData pathMetadata = route.getValue();
                // The route's own metadata is merged with the servlet-wide metadata, so the
                // privilege read below reflects both levels.
                CommonMetaData common = pathMetadata.common().merge(metadata.common());
                String requiredPrivilege = common.requiresPrivilege();
                if (!NullOrEmpty.nullOrEmpty(requiredPrivilege)) {
                    // No exception from this lookup is caught here, so it propagates and ends
                    // construction.
                    AuthorizationConstraint constraint = privileges.constraint(requiredPrivilege);
                    mappings.add(route.getKey(), constraint);
                }
            }
        }
        // The mappings are built once; mappings() returns this same instance on every call.
        this.mappings = mappings.build();
    }
    
    @Override
    public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
        // When the attribute is absent, score is null and the instanceof check fails, so the
        // method returns null.
        DispatchScore score = (DispatchScore) request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
        if (score instanceof HasCommonMetaData) {
            CommonMetaData common = ((HasCommonMetaData) score).common();
            String requiredPrivilege = common.requiresPrivilege();
            if (!NullOrEmpty.nullOrEmpty(requiredPrivilege)) {
                try {
                    // An unknown privilege name yields null instead of an exception, so this
                    // provider adds no constraint for the request.
                    return privileges.constraint(requiredPrivilege);
                } catch (IllegalArgumentException ex) {
                    // Unknown privilege
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public AuthorizationMappings mappings() {
        return mappings;
    }

}
