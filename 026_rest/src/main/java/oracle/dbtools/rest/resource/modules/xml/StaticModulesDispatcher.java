/*
 * Serves statically defined resource modules by handing requests to a dispatcher built from their
 * metadata, but only when the injected restXMLModules.active flag is true. With the flag off the
 * delegate is null, so canDispatch declines every request and service answers with a not-found
 * error.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * Dispatchable servlet that serves static APEX_REST module definition.
 */
@Provides({ DispatchableServlet.class })
@Priority(Integer.MAX_VALUE - 1)
@ApplicationScoped
public class StaticModulesDispatcher extends DispatchableServletBase {

    // Built once in the constructor and never reassigned. Null means the feature is off, and both
    // request methods check for that first.
    private final DispatchableServlet dispatcher;

    @Inject
    StaticModulesDispatcher(DispatchableServletDependencies deps,
                StaticModules                               modules,
                ResourceGenerators                          generators,
                @Named("restXMLModules.active") boolean     xmlModulesEnabled) {
        super(deps);

        // Metadata and generators are only used when the feature is on, so a disabled setup never
        // builds the delegate.
        dispatcher = ! xmlModulesEnabled
                ? null
                : modules.metadata().dispatcher(deps, generators);
    }

    @Override
    public DispatchScore canDispatch(ServletRequest request) {
        if ( dispatcher == null ) {
            // Not enabled
            return DispatchScore.CANNOT_DISPATCH;
        }

        return dispatcher.canDispatch(request);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // Covers direct calls to service made even though canDispatch declined, reporting a
        // configuration reason instead of failing on a null delegate.
        if ( dispatcher == null ) {
            throw new NotFoundException(Reason.reason("configuration",

                            Translatables.notTranslatable("Static XML Modules are disabled.")));
        }

        dispatcher.service(req,resp);
    }

    private static final long serialVersionUID = 1498140755873809726L;

}
