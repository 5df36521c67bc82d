/*
 * Routes HTTP requests to JDBC pools defined by subfolders of a pools folder. A cache keyed by
 * prefix builds tenant mappings lazily through load. The "default" key maps to the default pool
 * folder with an any-path mapper, and other prefixes resolve to a pool folder by exact or
 * case-insensitive name. doFilter tries the configured path mappings before the inherited
 * dispatch, while resolve tries the inherited lookup first. poolLocators records folders with
 * clashing names in invalidPoolPaths, and isMappable then refuses them, so load results can change
 * once poolLocators has run.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.jdbc.pools.JDBCTenantMapping;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingDispatcher;

/**
 * Dispatches on the base of a configuration folder.
 */
public class DefaultLocalTenantMapping extends DatabaseTenantMappingBase {
  
  private final ConfigurationContext configContext;
  private final LocalPoolLocator defaultPoolLocator;
  private final RequestMapper defaultPoolMapper;
  private final LocalResourceModules localModules;
  private final LocalPoolRequestMappers mappers;
  private final LocalPathMappings pathMappings;
  private final Path poolsFolder;
  private final Path defaultPoolFolder;
  private final JDBCTenantMappings tenantMappings;
  private final Wallets wallets;

  DefaultLocalTenantMapping(LocalDependencies deps, LocalPathMappings pathMappings, RequestMappers requestMappers, TenantMappingCacheFactory cacheFactory) {
    super(deps.log(), cacheFactory);
    this.tenantMappings = deps.tenantMappings();
    this.configContext = deps.configurationContext();
    this.poolsFolder = deps.poolsFolder();
    this.mappers = new LocalPoolRequestMappers(deps.log(), requestMappers);
    this.pathMappings = pathMappings;
    this.wallets = deps.wallets();
    this.localModules = deps.localModules();
    // The cache calls back into load on a miss, so every field load reads must be set by the time
    // the first lookup happens.
    this.cache = cacheFactory.getTenantMappingCache(key -> load((String) key));
    LocalPoolLocator locator = null;
    RequestMapper mapper = null;
    this.defaultPoolFolder = deps.defaultPoolFolder();
    // Without a default pool folder, both the default locator and its mapper stay null. A
    // "default" prefix then skips the dedicated branch in load and can only match a pool subfolder
    // literally named "default".
    if (Files.exists(defaultPoolFolder)) {
      locator = locator(defaultPoolFolder);
      mapper = requestMappers.anyPath();
    }
    this.defaultPoolLocator = locator;
    this.defaultPoolMapper = mapper;
    this.defaultTenantMappingdispatcher = new TenantMappingDispatcher<>(log, this::refresh);
  }

  @Override
  public DatabaseURLMapping databaseMapping() {

    try {
      // A missing default mapping and a failed lookup both yield null, so callers cannot tell the
      // two apart.
      DatabaseTenantMapping defaultPool = getDefaultTenantMapping();
      if(defaultPool == null) {
        return null;
      } else {
        return ((DatabaseTenantMappingBase) defaultPool).databaseMapping();
      }
    } catch (IOException e) {
      return null;
    }
  }

private DatabaseTenantMapping getDefaultTenantMapping() throws IOException {
	Optional<DatabaseTenantMapping> child = cache.mapping(DEFAULT_POOL_PREFIX, true);
    if (child.isPresent()) {
      return child.get();
    }
	return null;
}


  public JDBCPoolLocator defaultPoolLocator() {
    return defaultPoolLocator;
  }

  @Override
  public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    // Explicit path mappings take precedence over prefix-based dispatch in the superclass.
    JDBCTenantMapping pathMapping = mapUrlPath(request);
    if (pathMapping != null) {
      pathMapping.doFilter(request, response, chain);
    } else {
      super.doFilter(request, response, chain);
    }
  }

  public Set<JDBCPoolLocator> poolLocators() {
    // Only the immediate children of the pools folder are inspected. A listing failure is rethrown
    // unchecked.
    try (Stream<Path> children = java.nio.file.Files.list(poolsFolder)) {
      final List<Path> paths = children
          .filter(Files::isDirectory)
          .filter(LocalPoolLocator::isPoolFolder)
          .collect(Collectors.toList());
      // Names are counted case-insensitively, so folders "Sales" and "sales" each count 2 and both
      // are rejected, not just one of them.
      final Map<String, Long> map = paths.stream()
          .collect(Collectors.groupingBy(s -> s.getFileName().toString().toLowerCase(), Collectors.counting()));
      final Set<JDBCPoolLocator> invalidPoolLocators = pathMappings.getInvalidPoolLocators();
      // Pools that pass the duplicate check can still be dropped when the path mappings report
      // their locator as invalid. This depends on LocalPoolLocator equality.
      return paths
          .stream()
          .filter(p -> isValidPool(map, p))
          .map(this::locator)
          .filter(locator -> !invalidPoolLocators.contains(locator))
          .collect(Collectors.toSet());
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private boolean isValidPool(final Map<String, Long> map, final Path path) {
    // The key is always present because the counts were built from the same paths.
    final boolean isSingle = map.get(path.getFileName().toString().toLowerCase()) == 1;
    if(!isSingle) {
      log.warning(JDBCPoolMessages.format("WARNING_POOL_DUPLICATE", path));
      // Recording the path here also makes isMappable reject it later, so load will no longer map
      // this folder.
      invalidPoolPaths.add(path);
    }
    return isSingle?true:false;
  }


  @Override
  public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
    // Superclass resolution, which covers the default pool, is tried first.
    DatabaseURLMapping resolved = super.resolve(request);
    if (resolved != null) {
      return resolved;
    }
    // If the default pool is not mapped or the default pool is
    // not available, try a path mapping
    JDBCTenantMapping pathMapping = mapUrlPath(request);
    if (pathMapping != null) {
      return pathMapping.databaseMapping();
    }
    return null;
  }

  @Override
  protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    defaultTenantMappingdispatcher
        .dispatch(getDefaultTenantMapping(), request, response, chain);
  }

  @Override
  protected Optional<DatabaseTenantMapping> load(String prefix) {
    // A null prefix yields an empty result rather than an exception.
    if (prefix != null) {
      if (prefix.equals(DEFAULT_POOL_PREFIX)
          && defaultPoolMapper != null
          && defaultPoolLocator != null) {
    	 // A fresh locator is built for each load, and the same mapper is shared.
    	 JDBCTenantMapping mapping = this.tenantMappings.mapping(defaultPoolMapper, locator(defaultPoolFolder));
          return Optional.of(mapping);
      }
      // For example, prefix "Sales" with only a folder "sales" on disk resolves to "sales" through
      // the case-insensitive fallback.
      final Path maybePoolFolder = resolvePoolFolder(prefix);
      if (isMappable(maybePoolFolder)) {
    	 JDBCTenantMapping mapping = mapPoolFolder(maybePoolFolder);
        return Optional.of(mapping);
      }
    }
    return Optional.empty();
  }

  private Path resolvePoolFolder(String prefix) {
    final Path maybePoolFolder = poolsFolder.resolve(prefix);
    if (Files.exists(maybePoolFolder)) {
      return maybePoolFolder;
    }
    // The exact path is tried first. Otherwise the first case-insensitive match in listing order
    // is used. With no match, the nonexistent exact path is returned so that isMappable rejects
    // it.
    try (Stream<Path> stream = java.nio.file.Files.list(poolsFolder)) {
      return stream
          .filter(poolFolder -> poolFolder.getFileName().toString().equalsIgnoreCase(prefix))
          .findFirst()
          .orElse(maybePoolFolder);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private boolean isMappable(final Path maybePoolFolder) {
    // Folders that declare hostnames are excluded here, as are duplicate-named folders already
    // recorded by poolLocators.
    return LocalPoolLocator.isPoolFolder(maybePoolFolder)
        && !Hostnames.hasHostnames(maybePoolFolder)
	    && !invalidPoolPaths.contains(maybePoolFolder);
  }

  private LocalPoolLocator locator(Path poolFolder) {
    return new LocalPoolLocator(configContext, wallets, localModules, poolFolder);
  }

  private JDBCTenantMapping mapPoolFolder(Path poolFolder) {
    LocalPoolLocator locator = locator(poolFolder);
    RequestMapper mapper = mappers.mapper(poolFolder);
    return tenantMappings.mapping(mapper, locator);
  }

  private JDBCTenantMapping mapUrlPath(HttpServletRequest request) {
    // Returns null when no configured path mapping matches the request.
    final Optional<LocalPathMapping> match = pathMappings.map(request);
    if (match.isPresent()) {
      return tenantMappings.mapping(match.get().getMapper(), match.get().getPoolLocator());
    }
    return null;
  }

  private final Optional<DatabaseTenantMapping> refresh(HttpServletRequest request, DatabaseTenantMapping existing) {
    // Only the default entry is refreshed. The request argument is unused.
    return cache.refresh(DEFAULT_POOL_PREFIX, existing);
  }

  /**
   * Filled by isValidPool and read by isMappable, so it is shared between pool enumeration and
   * prefix loading.
   */
  private final HashSet<Path> invalidPoolPaths = new HashSet<>();

  protected final transient TenantMappingCache<String,DatabaseTenantMapping> cache;

  private static final String DEFAULT_POOL_PREFIX = "default";

  protected final transient TenantMappingDispatcher<DatabaseTenantMapping> defaultTenantMappingdispatcher;

}
