/*
 * Contract for one provider of a type: its role decides whether it becomes the type's service or a
 * feature, and create gets a context for looking up other providers and attaching a Lifecycle.
 */
package oracle.dbtools.raptor.newscriptrunner.util.container;

import java.util.Collection;

public interface ProviderFactory<P> {

    enum Role {
        SERVICE, DEFAULT, FEATURE
    }

    Class<P> getType();

    Role getRole();

    P create(CreateContext context);

    public interface CreateContext {

        Collection<Class<?>> getProviderTypes();

        <S> S getServiceProvider(Class<S> type);

        <F> Collection<F> getFeatureProviders(Class<F> type);

        void setLifecycle(Lifecycle<?> lifecycle);
    }
}
