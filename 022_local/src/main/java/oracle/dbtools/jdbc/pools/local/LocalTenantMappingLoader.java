/*
 * Application-scoped provider that builds local tenant mappings only when the pools folder exists,
 * then serves tenant lookups, data source lookups and pool enumeration from them. Path mappings
 * are built first, because both the default mapping and the local tenants are constructed from
 * them. Any failure during construction is logged, and the optionals not yet assigned stay empty.
 * load prefers a host-specific pool locator and falls back to the default mapping.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.dbtools.jdbc.pools.JDBCPoolEnumerator;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

@Provides
@ApplicationScoped
@Priority(1_000)
public class LocalTenantMappingLoader implements TenantMappingLoader, JDBCDataSourceLoader, JDBCPoolEnumerator  {
  private Optional<LocalPathMappings> pathMappings;
  private final Optional<DefaultLocalTenantMapping> defaultMapping;
  private final LocalDependencies deps;
  private final Optional<LocalTenants> localTenants;
  private final RequestMappers requestMappers;

  @Inject
  public LocalTenantMappingLoader(LocalDependencies deps, RequestMappers requestMappers, TenantMappingCacheFactory cacheFactory) {
    Optional<DefaultLocalTenantMapping> defaultMapping = Optional.empty();
    Optional<LocalTenants> localTenants = Optional.empty();
    pathMappings = Optional.empty();
    Path poolsFolder = deps.poolsFolder();
    // A missing or null pools folder leaves every optional empty, so every lookup answers empty.
    if (poolsFolder != null && Files.exists(poolsFolder)) {
      try {
        pathMappings = Optional.ofNullable(LocalPathMappings.from(deps, requestMappers));
        defaultMapping = Optional.of(new DefaultLocalTenantMapping(deps, pathMappings.get(), requestMappers, cacheFactory));
        localTenants = Optional.ofNullable(LocalTenants.from(deps, pathMappings.get())) ;
      } catch (Throwable t) {
        deps.log().severe(t);
      }
    }
    this.defaultMapping = defaultMapping;
    this.localTenants = localTenants;
    this.deps = deps;
    this.requestMappers = requestMappers;
  }

  public Optional<LocalPathMappings> getMappings() {
	return pathMappings;
  }

  @Override
  public Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
    // Without local tenants this returns empty even when a default mapping exists, unlike
    // defaultDataSource.
    if(localTenants.isPresent()) {
      try {
        return load(id)
          .map(deps.tenantMappings()::dataSource);
      } catch (IOException e) {
        deps.log().warning(e);
        return Optional.empty();
      }
    } else {
      return Optional.empty();
    }
  }

  @Override
  public Optional<JDBCDataSource> defaultDataSource() {
    return defaultMapping
      .map(deps.tenantMappings()::dataSource);
  }

  @Override
  public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException {
    if (this.localTenants.isPresent()) {
      LocalTenants localTenants = this.localTenants.get();
      // The host taken from the identifier selects both the locator and a host-based request
      // mapper.
      String host = TenantMappingIdentifier.host(id);
      JDBCPoolLocator locator = null;
      if(isPoolInGlobalWallet()) {
        // defaultMapping.get() cannot fail here because isPoolInGlobalWallet returns true only
        // when a default mapping is present.
        locator = localTenants.load(deps.configurationContext().folder(), host, defaultMapping.get().defaultPoolLocator());
      } else {
        locator = localTenants.locator(host);
      }

      if (locator != null) {
        RequestMapper mapper = requestMappers.host(host);
        LocalPathMappings pathMappings = localTenants.pathMappings();
        // The path-aware mapping is used only when the tenant has path mappings for this exact
        // locator.
        if (pathMappings != null &&  pathMappings.hasLocalPathMappings(locator)) {
          return Optional.of(deps.tenantMappings().mapping(mapper, locator, pathMappings));
        } else {
          return Optional.of(deps.tenantMappings().mapping(mapper, locator));
        }
      }
    }
    // Reached when there are no local tenants or the host has no locator. The identity map widens
    // the type to TenantMapping.
    return defaultMapping
      .map(m -> m);
  }

  @Override
  public Iterable<JDBCPoolLocator> poolLocators() {
    if (this.defaultMapping.isPresent()) {
      Set<JDBCPoolLocator> poolLocators = this.defaultMapping
          .get()
          .poolLocators();
      if (this.localTenants.isPresent()) {
        final Set<JDBCPoolLocator> invalidPoolLocators = this.localTenants.get().getInvalidPoolLocators();
        // Locators that local tenants mark invalid are removed on top of the filtering already
        // done by the default mapping.
        return poolLocators.stream().filter(locator -> !invalidPoolLocators.contains(locator)).collect(Collectors.toSet());
      }
      return poolLocators;
    } else {
      return Collections.emptySet();
    }
  }

  private boolean isPoolInGlobalWallet() {
    if (defaultMapping.isPresent()) {
      JDBCPoolLocator defaultPoolLocator = defaultMapping.get().defaultPoolLocator();
      if (defaultPoolLocator != null) {
        Configuration conf = defaultPoolLocator.conf();
        if(conf != null) {
          // Both settings are required. Boolean.valueOf treats a missing value as false and
          // accepts only "true", ignoring case.
          boolean isTemplated = conf.get("db.serviceNameSuffix") != null;
          boolean useGlobalWallet = Boolean.valueOf(conf.get("conf.use.global.wallet"));
          return isTemplated && useGlobalWallet;
        }
      }
    }
    return false;
  }
}
