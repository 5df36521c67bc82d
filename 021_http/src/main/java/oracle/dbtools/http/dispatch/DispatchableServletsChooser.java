/*
 * Picks the servlet that should handle a request from servlets found by the TypeLocator at
 * construction. The constructor wraps each located Servlet, HttpServlet and HttpServletBase type
 * as an AnnotatedServlet and puts its non-overlapping route patterns in a path index. It records
 * DispatchableServlet types separately, keyed by their instantiated class. choose tries the path
 * index first, then a Guava LoadingCache keyed by DispatcherRequest, whose DispatcherLoader scores
 * annotated servlets first and DispatchableServlets second. Whether a choice is fresh or cached,
 * the servlet handed back is built from the current request's InstanceLocator, and an annotated
 * servlet is wrapped in a DispatchableServletAdaptor.
 */
package oracle.dbtools.http.dispatch;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.util.M2NIterator;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletAdaptor;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeProvider;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * Registered under both its own type and Lifecycle as one application-scoped instance, so the
 * servlet sets, path index and cache built in the constructor are shared by all requests.
 */
@Provides({DispatchableServletsChooser.class, Lifecycle.class})
@ApplicationScoped
public class DispatchableServletsChooser implements Lifecycle {

  // A servlet type paired with the dispatch metadata computed for it; it is the target stored in
  // the path index and the candidate scored by annotatedChooser. Equality and hash use only the
  // type, so a type reached through more than one selection in the constructor is kept once.
  public static class AnnotatedServlet implements Dispatchable<ServletRequest> {
    AnnotatedServlet(TypeReflection<?> type, DispatchMetaData metadata) {
      this.type = type;
      this.metadata = metadata;
      // Computed once because the type never changes; it agrees with equals, which also compares
      // the type alone.
      this.hashCode = Objects.hash(type);
    }

    @Override
    public DispatchScore canDispatch(ServletRequest request) {
      // Scoring is delegated entirely to the metadata, so no servlet instance is needed to decide
      // whether the type matches.
      return metadata.canDispatch(request);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof AnnotatedServlet)) {
        return false;
      }
      AnnotatedServlet other = (AnnotatedServlet) obj;
      return Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
      return hashCode;
    }

    public DispatchMetaData metadata() {
      return metadata;
    }

    /**
     * Asks the given locator for exactly this type and returns null instead of failing when no
     * provider is available; callers treat that as a match that cannot be served.
     */
    public Servlet newInstance(InstanceLocator locator) {
      TypeQualifier<?> exact = TypeQualifier.type(type.type());
      InstanceProvider<?> provider = locator.select(exact);
      if (provider.isAvailable()) {
        return (Servlet) provider.get();
      }
      return null;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("AnnotatedServlet [type=");
      builder.append(type);
      builder.append(", metadata=");
      builder.append(metadata);
      builder.append("]");
      return builder.toString();
    }

    private final transient int hashCode;
    /**
     * Left out of equals and hashCode, so two wrappers of one type are equal even if their
     * metadata objects differ.
     */
    private final transient DispatchMetaData metadata;
    private final TypeReflection<?> type;
  }

  // Builds every lookup structure once. The order of the selections below sets the insertion order
  // of annotated, which is the order annotatedChooser receives its candidates.
  @Inject
  public DispatchableServletsChooser(Log log, TypeLocator types, RoutePatterns routes, MetaDataFactory metadata, CacheConfigurations cacheConf) {
    this.log = log;

    // Keyed by the class the instantiator produces, so choose can look up a chosen dispatcher by
    // getClass() and confirm the instantiator type matches before building a fresh instance.
    Map<Class<? extends DispatchableServlet>, TypeReflection<? extends DispatchableServlet>> dispatchableServlets = new LinkedHashMap<>();
    Set<AnnotatedServlet> annotated = new LinkedHashSet<>();
    // Multiple targets are allowed because several servlets can declare the same route pattern;
    // chooseByPath then takes the first one that matches and can be instantiated.
    RoutePatternSet.Builder<AnnotatedServlet> byPath = routes.patternSet(AnnotatedServlet.class)
        .allowMultipleTargets(true);

    Set<TypeReflection<? extends Servlet>> servlets = types.selectType(PROVIDES_SERVLET);
    for (TypeReflection<?> type : servlets) {
      add(type, metadata, annotated, byPath);
    }
    Set<TypeReflection<? extends HttpServlet>> httpServlets = types.selectType(PROVIDES_HTTP_SERVLET);
    for (TypeReflection<?> type : httpServlets) {
      add(type, metadata, annotated, byPath);
    }
    Set<TypeReflection<? extends HttpServletBase>> httpServletBases = types.selectType(PROVIDES_HTTP_SERVLET_BASE);
    for (TypeReflection<?> type : httpServletBases) {
      add(type, metadata, annotated, byPath);
    }
    for (TypeReflection<?> type : httpServletBases) {
      add(type, metadata, annotated, byPath);
    }
    // DispatchableServlets never go into the path index; they are reached only through the
    // loader's chooseServlet.
    for (TypeReflection<? extends DispatchableServlet> type : types.selectType(PROVIDES_DISPATCHABLE_SERVLET)) {
      dispatchableServlets.put(type.instantiator().type(), type);
    }
    this.dispatchableServlets = dispatchableServlets;

    this.annotatedChooser = new DispatchableChooser<>(log, annotated);
    this.annotated = annotated;
    this.byPath = byPath.build();
    // Size and expiry of the cache come from the dispatchableServlets cache configuration. The
    // loader is an inner class so that it can use annotatedChooser and chooseServlet.
    this.dispatchableServletsCache = cacheConf.dispatchableServlets().cacheBuilder().build(new DispatcherLoader());
  }

  // Returns the set field built in the constructor itself.
  public Set<AnnotatedServlet> annotated() {
    return annotated;
  }

  // Looks for a dispatcher in three stages: the path index, then a cached choice for the same
  // tenant, method and path, then a fresh choice from the loader. A null locator yields NO_MATCH.
  // So does a choice whose servlet cannot be instantiated, and so does any loader failure, which
  // is also logged as a warning.
  public ChosenDispatcher<ServletRequest> choose(InstanceLocator locator, ServletRequest request) {
    if (locator != null) {
      ChosenDispatcher<ServletRequest> chosenByPath = chooseByPath(locator, request);
      // A path match wins outright and is never put in the cache.
      if (chosenByPath.score().isMatch()) {
        return chosenByPath;
      }
      
      // Gets the cache key based on the current servlet request
      DispatcherRequest dispatcheRequest = DispatcherRequest.builder(locator, request).build();
      // Gets a cached dispatcher for the request if available; does not trigger a loader
      ChosenDispatcher<ServletRequest> cached = dispatchableServletsCache.getIfPresent(dispatcheRequest);
      // On a miss, get runs DispatcherLoader for this key and stores a non-null result. A null
      // result is not stored, so requests that match nothing run the loader again each time.
      if (cached == null) {
        try {
          // The loader chooses the best dispatcher, or returns null when nothing matches
          ChosenDispatcher<ServletRequest> chosen = dispatchableServletsCache.get(dispatcheRequest);
          if (chosen != null) {
            // annotated servlet chosen by its dispatch metadata
            if (chosen.dispatcher() instanceof AnnotatedServlet) {
              AnnotatedServlet candidate = (AnnotatedServlet) chosen.dispatcher();
              // The servlet is built and adapted through this request's locator; the loader result
              // only names which type to use.
              DispatchableServlet instance = newInstance(candidate, locator);
              if (instance != null) {
                return new ChosenDispatcher<>(chosen.score(), instance);
              }
              // we have a match but no instance of the servlet because a dependency is missing
            } else {
              // dispatchable servlet chosen by its own dispatch logic
              Dispatchable<ServletRequest> candidate = chosen.dispatcher();
              @SuppressWarnings("unchecked")
              TypeReflection<? extends DispatchableServlet> item = dispatchableServlets.get(candidate.getClass());
              // Maps the chosen class back to its registered type, then gets a fresh instance
              // through this request's locator instead of reusing the instance the loader scored.
              if (item.instantiator().type().equals(candidate.getClass())) {
                TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
                DispatchableServlet instance = provider.get();
                if (instance != null) {
                  return new ChosenDispatcher<>(chosen.score(), instance);
                }
              }
            }
          }
        } catch (CacheLoader.InvalidCacheLoadException e) {
          // loader returned null 
          return NO_MATCH;
        } catch (Exception e) {
          // Any other failure from get, such as a runtime error the cache wraps, is logged
          // together with the request URI and treated as no match.
          log.warning(new CannotChooseDispatcherException(request, e));
          return NO_MATCH;
        }
      } else {
        // dispatcher exists in the cache
        Dispatchable<ServletRequest> candidate = cached.dispatcher();
        // One cached entry serves every request with the same tenant, method and path, so the
        // choice is scored again against this request, and only a match is returned.
        if (candidate instanceof AnnotatedServlet) {
          DispatchableServlet instance = newInstance((AnnotatedServlet) candidate, locator);
          if (instance != null) {
            DispatchScore weighting = instance.canDispatch(request);
            if (weighting.isMatch()) {
              return new ChosenDispatcher<>(weighting, instance);
            }
          }
        } else {
          @SuppressWarnings("unchecked")
          TypeReflection<? extends DispatchableServlet> item = dispatchableServlets.get(candidate.getClass());
          if (item.instantiator().type().equals(candidate.getClass())) {
            TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
            DispatchableServlet instance = provider.get();
            // When the provider returns null the score is CANNOT_DISPATCH, so the check below
            // rejects it without calling canDispatch on null.
            DispatchScore weighting = instance != null ? instance.canDispatch(request) : DispatchScore.CANNOT_DISPATCH;
            if (weighting.isMatch()) {
              return new ChosenDispatcher<>(weighting, instance);
            }
          }
        }
      } 
    }
    // Reached when the locator is null, or when a chosen or cached servlet could not be
    // instantiated or no longer matches.
    return NO_MATCH;
  }

  // The locator comes from a request attribute. When it was never set the locator is null, and the
  // result is NO_MATCH.
  public ChosenDispatcher<ServletRequest> choose(ServletRequest request) {
    InstanceLocator locator = locator(request);
    return choose(locator, request);
  }

  @Override
  public void shutdown() {
  }

  @Override
  public void startup() {
  }

  private DispatchableServlet adapt(DispatchableServletDependencies deps, DispatchMetaData metadata, Servlet servlet) {
    return new DispatchableServletAdaptor(metadata, servlet, deps);
  }

  // Wraps a type with its metadata and indexes its route patterns only the first time that type is
  // added. Patterns marked as overlapping stay out of the path index, so such requests fall
  // through to the cache and loader, where an overlapping match can give way to a
  // DispatchableServlet.
  private void add(TypeReflection<?> type, MetaDataFactory metadata, Set<AnnotatedServlet> annotated, RoutePatternSet.Builder<AnnotatedServlet> byPath) {
    DispatchMetaData servletMetadata = metadata.forType(type.type());
    AnnotatedServlet servlet = new AnnotatedServlet(type, servletMetadata);
    if (annotated.add(servlet)) {
      for (Map.Entry<RoutePattern, PathTemplateMetaData> entry: servletMetadata.routes().entries()) {
        RoutePattern pattern = entry.getKey();
        PathTemplateMetaData pathMetadata = entry.getValue();
        if (!pathMetadata.hasOverlaps()) {
          byPath.add(pattern, servlet);
        }
      }
    }
  }

  // Iterating the result yields instances built through the given locator; types whose
  // dependencies are missing are skipped.
  private Iterable<? extends DispatchableServlet> available(final Collection<TypeReflection<? extends DispatchableServlet>> collection, final InstanceLocator locator) {
    return new AvailableServletsIterable(log, locator, collection);
  }

  // Expects an HttpServletRequest for the route lookup. Candidates sharing the matched pattern are
  // tried in the order returned. The first whose metadata scores a match and whose servlet can be
  // instantiated wins; a match without an instance moves on to the next candidate.
  public ChosenDispatcher<ServletRequest> chooseByPath(InstanceLocator locator, ServletRequest request) {
    HttpServletRequest req = (HttpServletRequest)request;
    MatchedTarget<AnnotatedServlet> candidates = byPath.choose(req);
    if (candidates != null) {
      for (AnnotatedServlet candidate : candidates.targets()) {
        DispatchScore weighting = candidate.canDispatch(request);
        if (weighting.isMatch()) {
          DispatchableServlet instance = newInstance(candidate, locator);
          if (instance != null) {
            return new ChosenDispatcher<>(weighting, instance);
          }
        }
      }
    }
    return NO_MATCH;
  }

  // A new chooser is built on each call because the candidate instances depend on the request's
  // locator.
  private ChosenDispatcher<ServletRequest> chooseServlet(final InstanceLocator locator, ServletRequest request) {
    Iterable<? extends DispatchableServlet> available = available(dispatchableServlets.values(), locator);
    ChosenDispatcher<ServletRequest> chosen = new DispatchableChooser<>(log, available).choose(request);
    return chosen;
  }

  // Only a PatternDispatchScore carries the overlap flag; any other kind of score counts as
  // non-overlapping.
  private boolean hasOverlaps(ChosenDispatcher<ServletRequest> chosen) {
    if (chosen.score() instanceof PatternDispatchScore) {
      PatternDispatchScore score = (PatternDispatchScore) chosen.score();
      return score.hasOverlaps();
    }
    return false;
  }

  private InstanceLocator locator(ServletRequest request) {
    InstanceLocator locator = (InstanceLocator) request.getAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE);
    return locator;
  }

  private DispatchableServlet newInstance(AnnotatedServlet candidate, InstanceLocator locator) {
    // The dependencies are requested first, whether or not the servlet itself can then be
    // instantiated.
    DispatchableServletDependencies deps = locator.select(DispatchableServletDependencies.class).get();
    Servlet servlet = candidate.newInstance(locator);
    if (servlet != null) {
      DispatchableServlet adapted = adapt(deps, candidate.metadata, servlet);
      return adapted;
    }
    return null;
  }

  // Shared no-match result with a null dispatcher; callers check score().isMatch() before touching
  // the dispatcher.
  private static final ChosenDispatcher<ServletRequest> NO_MATCH = new ChosenDispatcher<>(DispatchScore.CANNOT_DISPATCH, null);

  private static final TypeQualifier<DispatchableServlet> PROVIDES_DISPATCHABLE_SERVLET = TypeQualifier.provides(DispatchableServlet.class);
  private static final TypeQualifier<HttpServlet> PROVIDES_HTTP_SERVLET = TypeQualifier.provides(HttpServlet.class);
  private static final TypeQualifier<HttpServletBase> PROVIDES_HTTP_SERVLET_BASE = TypeQualifier.provides(HttpServletBase.class);
  private static final TypeQualifier<Servlet> PROVIDES_SERVLET = TypeQualifier.provides(Servlet.class);

  private final Set<AnnotatedServlet> annotated;

  private final DispatchableChooser<ServletRequest> annotatedChooser;

  private final RoutePatternSet<AnnotatedServlet> byPath;

  private final Map<Class<? extends DispatchableServlet>, TypeReflection<? extends DispatchableServlet>> dispatchableServlets;

  private final LoadingCache<DispatcherRequest, ChosenDispatcher<ServletRequest>> dispatchableServletsCache;

  private final Log log;

  // Iterable over the DispatchableServlets available from one locator; each call to iterator
  // starts a fresh pass over the types.
  private static class AvailableServletsIterable implements Iterable<DispatchableServlet> {

    AvailableServletsIterable(Log log, InstanceLocator locator, Iterable<TypeReflection<? extends DispatchableServlet>> items) {
      this.log = log;
      this.locator = locator;
      this.items = items;
    }

    @Override
    public Iterator<DispatchableServlet> iterator() {
      return new AvailableServletsIterator(log, locator, items.iterator());
    }

    private final Iterable<TypeReflection<? extends DispatchableServlet>> items;
    private final InstanceLocator locator;
    private final Log log;

  }

  private static class AvailableServletsIterator extends M2NIterator<TypeReflection<? extends DispatchableServlet>, DispatchableServlet> {

    AvailableServletsIterator(Log log, InstanceLocator locator, Iterator<TypeReflection<? extends DispatchableServlet>> src) {
      super(src);
      this.log = log;
      this.locator = locator;
    }

    @Override
    protected void process(TypeReflection<? extends DispatchableServlet> item) {
      try {
        TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
        if (provider.dependenciesSatisfied()) {
          DispatchableServlet instance = provider.get();
          add(instance);
        }
      } catch (TypeDependencyNotAvailableException e) {
        log.finest(e);
      }
    }

    private final InstanceLocator locator;
    private final Log log;

  }

  private final class DispatcherLoader extends CacheLoader<DispatcherRequest, ChosenDispatcher<ServletRequest>> {

    @Override
    public ChosenDispatcher<ServletRequest> load(DispatcherRequest dispatcherRequest) {
      InstanceLocator locator = dispatcherRequest.locator;
      ServletRequest request = dispatcherRequest.request;
      // Try dispatchers which are annotated first
      ChosenDispatcher<ServletRequest> chosen = annotatedChooser.choose(request);
      if (chosen.score().isMatch()) {
        if (hasOverlaps(chosen)) {
          ChosenDispatcher<ServletRequest> maybeBetterCandidate = chooseServlet(locator, request);
          if (maybeBetterCandidate.score().isMatch()) {
            return maybeBetterCandidate;
          }
        }
        return chosen;
      }
      ChosenDispatcher<ServletRequest> choosen = chooseServlet(locator, request);
      if (choosen == null || choosen.score().equals(DispatchScore.CANNOT_DISPATCH)) {
        // no match; returning null makes the cache throw InvalidCacheLoadException
        return null;
      }
      return choosen;
    }
  }

  private static class CannotChooseDispatcherException extends RuntimeException {
    private static final long serialVersionUID = 5913997427617210857L;

    public CannotChooseDispatcherException(ServletRequest request, Throwable cause) {
      super(processMessage(request), cause);
    }

    private static String processMessage(ServletRequest request) {
      // A non-HTTP request contributes an empty URI, so the message then ends right after the word
      // request.
      String uri = (request instanceof HttpServletRequest) ? ((HttpServletRequest) request).getRequestURI() : "";
      return "ORDS could not choose Dispatcher for request " + uri;
    }
  }

}
