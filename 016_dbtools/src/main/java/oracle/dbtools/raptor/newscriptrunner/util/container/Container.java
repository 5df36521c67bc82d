/*
 * Builds and holds providers made by ProviderFactory instances, keyed by the name of the type each
 * factory provides. Each type gets at most one service, chosen by role, plus any number of
 * features. Construction registers every factory, then creates every service at once, while
 * features are created only when some factory's create asks for them. Factories reach other
 * providers through a CreateContext backed by a ProviderLookup, which creates them on demand and
 * detects cycles. copy rebuilds from the same factories and hands each new provider the old one of
 * the same class through its Lifecycle; close calls Lifecycle.close on each created provider.
 */
package oracle.dbtools.raptor.newscriptrunner.util.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

public class Container implements AutoCloseable {

    /**
     * Type name to entry, in first-seen factory order; an entry holds only components that have
     * already been created.
     */
    private final Map<String, ComponentEntry<?>> componentMap;

    private final List<ProviderFactory<?>> providerFactories;

    public Container() {
        // The no-argument form shares one unmodifiable list found by ServiceLoader, loaded the
        // first time LoadedFactories is used.
        providerFactories = LoadedFactories.get();
        componentMap = buildComponentMap();
    }

    public Container(final List<ProviderFactory<?>> factories) {
        // The list is copied, so later changes to the caller's list do not reach this container.
        providerFactories = new ArrayList<>(factories);
        componentMap = buildComponentMap();
    }

    public Container copy() {
        // The copy reuses the factory list but calls each factory's create again for fresh
        // providers.
        return new Container(this);
    }

    public void close() {
        // Providers are closed before the map is cleared; afterwards getService throws for every
        // type.
        componentMap.values().forEach(e -> e.closeProviders());
        componentMap.clear();
    }

    @SuppressWarnings("unchecked")
    public <S> S getService(final Class<S> type) {
        final String typeName = type.getName();
        final ComponentEntry<?> entry = componentMap.get(typeName);
        // An unknown type throws here, while a type known only through features throws from
        // ComponentEntry.getService instead.
        if (entry == null) {
            throw new IllegalArgumentException("service type '" + typeName + "' not found");
        }
        return (S) entry.getService();
    }

    private Container(final Container copyFrom) {
        // Building the map creates the new services first; copyProviders then passes state from
        // the matching old providers.
        providerFactories = copyFrom.providerFactories;
        componentMap = buildComponentMap();
        copyProviders(copyFrom);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Map<String, ComponentEntry<?>> buildComponentMap() {
        final Map<String, ComponentEntry<?>> newMap = new LinkedHashMap<>();
        try {
            final Map<String, ProviderLookupEntry<?>> lookupMap = new LinkedHashMap<>();
            final StringBuilder errorBuff = new StringBuilder();
            // Every factory is registered before any provider is created, so a create call can
            // look up any type whatever the factory order.
            providerFactories.forEach(f -> {
                final Class<?> type = f.getType();
                String typeName = type.getName();
                ProviderLookupEntry lookupEntry = lookupMap.get(typeName);
                if (lookupEntry == null) {
                    final ComponentEntry componentEntry = new ComponentEntry<>(type);
                    newMap.put(typeName, componentEntry);
                    lookupEntry = new ProviderLookupEntry<>(f.getType(), componentEntry);
                    lookupMap.put(typeName, lookupEntry);
                }
                // A false result means a second SERVICE factory for the type; each such type name
                // is gathered so one exception lists them all.
                if (!lookupEntry.addComponentBuilderFor(f)) {
                    if (errorBuff.length() == 0) {
                        errorBuff.append("found multiple implementations of service providers for:");
                    }
                    errorBuff.append("\n    ").append(typeName);
                }
            });
            if (errorBuff.length() > 0) {
                throw new IllegalArgumentException(errorBuff.toString());
            }
            final ProviderLookup lookup = new ProviderLookup(lookupMap);
            // Services are created in first-seen type order, though a create that looks up another
            // service builds that one earlier; features wait until requested.
            lookupMap.values().forEach(e -> e.buildServiceIf(lookup));
        } catch (final RuntimeException ex) {
            // Any runtime failure, including the duplicate-service error above or a circular
            // dependency, is rethrown wrapped with this message.
            throw new IllegalArgumentException("unable to build container", ex);
        }
        return newMap;
    }

    @SuppressWarnings("unchecked")
    private void copyProviders(final Container copyFrom) {
        componentMap.keySet().forEach(typeName -> {
            ComponentEntry componentEntry = componentMap.get(typeName);
            componentEntry.copyProviders(copyFrom.componentMap.get(typeName));
        });
    }

    private static class LoadedFactories {
        private static final List<ProviderFactory<?>> loadedFactories;
        static {
            final List<ProviderFactory<?>> lf = new ArrayList<>();
            ServiceLoader.load(ProviderFactory.class).forEach(f -> lf.add(f));
            loadedFactories = Collections.unmodifiableList(lf);
        }

        static List<ProviderFactory<?>> get() {
            return loadedFactories;
        }
    }

    private static class CreateContext implements ProviderFactory.CreateContext {
        private final ProviderLookup lookup;
        /**
         * Set by a factory's create through setLifecycle and read afterwards by ComponentBuilder
         * to attach to the new component.
         */
        private Lifecycle<?> lifecycle;

        CreateContext(final ProviderLookup lookup) {
            this.lookup = lookup;
        }

        Lifecycle<?> getLifecycle() {
            return lifecycle;
        }

        public Collection<Class<?>> getProviderTypes() {
            return lookup.getProviderTypes();
        }

        public <S> S getServiceProvider(final Class<S> type) {
            return lookup.getServiceProvider(type);
        }

        public <F> Collection<F> getFeatureProviders(final Class<F> type) {
            return lookup.getFeatureProviders(type);
        }

        public void setLifecycle(final Lifecycle<?> lifecycle) {
            this.lifecycle = lifecycle;
        }
    }

    private static class ComponentEntry<P> {
        private final Class<P> type;
        private Component<P> serviceComponent;
        private final List<Component<P>> featureComponents;

        ComponentEntry(final Class<P> type) {
            featureComponents = new ArrayList<>();
            this.type = type;
        }

        P getService() {
            if (serviceComponent == null) {
                throw new IllegalArgumentException("service provider for '" + type.getName() + "' not found");
            }
            return serviceComponent.getProvider();
        }

        Component<P> getServiceComponent() {
            return serviceComponent;
        }

        void setServiceComponent(final Component serviceComponent) {
            this.serviceComponent = serviceComponent;
        }

        List<Component<P>> getFeatureComponents() {
            return featureComponents;
        }

        void addFeatureComponent(final Component<P> featureComponent) {
            featureComponents.add(featureComponent);
        }

        void copyProviders(final ComponentEntry<P> copyFrom) {
            // Old providers are indexed by class name, so each new provider is paired with the old
            // one of the same class; with no match copy receives null, and if two old providers
            // share a class the later one wins.
            final Map<String, P> fromProviderMap = new HashMap<>();
            final Component<P> fromServiceComponent = copyFrom.getServiceComponent();
            if (fromServiceComponent != null) {
                final P fromServiceProvider = fromServiceComponent.getProvider();
                fromProviderMap.put(fromServiceProvider.getClass().getName(), fromServiceProvider);
            }
            final List<Component<P>> fromFeatureComponents = copyFrom.getFeatureComponents();
            fromFeatureComponents.forEach(c -> {
                final P fromFeatureProvider = c.getProvider();
                fromProviderMap.put(fromFeatureProvider.getClass().getName(), fromFeatureProvider);
            });
            if (serviceComponent != null) {
                serviceComponent.copyProvider(fromProviderMap.get(serviceComponent.getProvider().getClass().getName()));
            }
            featureComponents.forEach(c -> c.copyProvider(fromProviderMap.get(c.getProvider().getClass().getName())));
        }

        void closeProviders() {
            if (serviceComponent != null) {
                serviceComponent.closeProvider();
            }
            featureComponents.forEach(c -> c.closeProvider());
        }
    }

    private static class Component<P> {
        private final P provider;
        private final Lifecycle<P> lifecycle;

        @SuppressWarnings("unchecked")
        Component(final P provider, final Lifecycle<P> lifecycle) {
            this.provider = provider;
            if (lifecycle != null) {
                this.lifecycle = lifecycle;
            } else {
                // Without an explicit lifecycle the provider acts as its own when it implements
                // Lifecycle; otherwise copy and close do nothing.
                this.lifecycle = (provider instanceof Lifecycle) ? (Lifecycle<P>) provider : null;
            }
        }

        P getProvider() {
            return provider;
        }

        void copyProvider(final P from) {
            if (lifecycle != null) {
                lifecycle.copy(from);
            }
        }

        void closeProvider() {
            if (lifecycle != null) {
                lifecycle.close();
            }
        }
    }

    private static class ProviderLookup {
        private final Map<String, ProviderLookupEntry<?>> lookupMap;

        ProviderLookup(final Map<String, ProviderLookupEntry<?>> lookupMap) {
            this.lookupMap = lookupMap;
        }

        Collection<Class<?>> getProviderTypes() {
            // Lists each type that has at least one factory, whether or not it has a service.
            return lookupMap.values().stream().map(e -> e.getType()).collect(Collectors.toUnmodifiableList());
        }

        <S> S getServiceProvider(final Class<S> type) {
            final String typeName = type.getName();
            @SuppressWarnings("unchecked")
            final ProviderLookupEntry<S> entry = (ProviderLookupEntry<S>) lookupMap.get(typeName);
            // Unlike getFeatureProviders, an unknown type is an error here; a known type with no
            // service builder returns null.
            if (entry == null) {
                throw new IllegalArgumentException("service provider for '" + typeName + "' not found");
            }
            return entry.getService(this);
        }

        <F> Collection<F> getFeatureProviders(final Class<F> type) {
            @SuppressWarnings("unchecked")
            final ProviderLookupEntry<F> entry = (ProviderLookupEntry<F>) lookupMap.get(type.getName());
            // An unknown type gives an empty list; the first call for a known type creates all its
            // features.
            return entry != null ? Collections.unmodifiableCollection(entry.getFeatures(this)) : Collections.emptyList();
        }
    }

    private static class ProviderLookupEntry<P> {
        private final Class<P> type;
        private final ComponentEntry<P> componentEntry;
        /**
         * These flags make building happen once; a type without a service builder is still marked
         * built, leaving service null.
         */
        private boolean serviceBuilt;
        private boolean featuresBuilt;
        private ComponentBuilder<P> serviceBuilder;
        private final List<ComponentBuilder<P>> featureBuilders;
        private P service;
        private List<P> features;

        ProviderLookupEntry(final Class<P> type, final ComponentEntry<P> componentEntry) {
            featureBuilders = new ArrayList<>();
            this.type = type;
            this.componentEntry = componentEntry;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        boolean addComponentBuilderFor(final ProviderFactory<?> factory) {
            // SERVICE replaces an earlier DEFAULT but conflicts with an earlier SERVICE, DEFAULT
            // is kept only if nothing came before, and any other role becomes a feature. For
            // DEFAULT a, SERVICE b, SERVICE c, b replaces a and c returns false; for SERVICE b
            // then DEFAULT a, b stays and a is ignored.
            switch (factory.getRole()) {
            case SERVICE:
                if (serviceBuilder != null && serviceBuilder.getFactory().getRole() != ProviderFactory.Role.DEFAULT) {
                    return false;
                }
                serviceBuilder = new ComponentBuilder(factory);
                break;
            case DEFAULT:
                if (serviceBuilder == null) {
                    serviceBuilder = new ComponentBuilder(factory);
                }
                break;
            default:
                featureBuilders.add(new ComponentBuilder(factory));
                break;
            }
            return true;
        }

        Class<P> getType() {
            return type;
        }

        P getService(final ProviderLookup lookup) {
            buildServiceIf(lookup);
            return service;
        }

        List<P> getFeatures(final ProviderLookup lookup) {
            buildFeaturesIf(lookup);
            return features;
        }

        void buildServiceIf(final ProviderLookup lookup) {
            if (!serviceBuilt) {
                if (serviceBuilder != null) {
                    final Component<P> component = serviceBuilder.getComponent(lookup);
                    componentEntry.setServiceComponent(component);
                    service = component.getProvider();
                }
                serviceBuilt = true;
            }
        }

        void buildFeaturesIf(final ProviderLookup lookup) {
            if (!featuresBuilt) {
                // Features keep the order in which their factories were registered.
                features = new ArrayList<>(featureBuilders.size());
                featureBuilders.forEach(pb -> {
                    final Component<P> component = pb.getComponent(lookup);
                    componentEntry.addFeatureComponent(component);
                    features.add(component.getProvider());
                });
                featuresBuilt = true;
            }
        }
    }

    private static class ComponentBuilder<P> {
        private final ProviderFactory<P> factory;
        private Component<P> component;
        private boolean building;

        ComponentBuilder(final ProviderFactory<P> factory) {
            this.factory = factory;
        }

        ProviderFactory<P> getFactory() {
            return factory;
        }

        Component<P> getComponent(final ProviderLookup lookup) {
            if (component == null) {
                // The flag is set while create runs, so a create that leads back to this same
                // component, e.g. a needs b and b needs a, throws instead of recursing.
                if (building) {
                    throw new IllegalArgumentException(
                            "circular dependency detected for component '" + factory.getType().getName() + "'");
                }
                building = true;
                try {
                    final CreateContext context = new CreateContext(lookup);
                    component = new Component<>(factory.create(context), (Lifecycle<P>) context.getLifecycle());
                } finally {
                    building = false;
                }
            }
            // Once built, the same component is returned to every caller.
            return component;
        }
    }
}
