/*
 * Rebuilds the path template match for a request that has already been dispatched. It reads the
 * dispatch score stored on the request and matches that score's route pattern against the request
 * URI again to recover the template parameters. It returns them along with the pattern and its
 * name, URL-decoding them only when asked.
 */
package oracle.dbtools.http.dispatch;

import jakarta.inject.Inject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Provides
public class PathTemplatesProvider implements PathTemplates {

  @Inject
  public PathTemplatesProvider() {
  }

  @Override
  public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
    // A missing attribute fails the instanceof test just as a non-pattern score does, so both end
    // in the IllegalArgumentException below.
    DispatchScore score = (DispatchScore)request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
    if (score instanceof PatternDispatchScore) {
      String name = ((PatternDispatchScore)score).name();
      RoutePattern pattern = ((PatternDispatchScore)score).pattern();
      UriRequest uri = UriRequest.uriRequest(request);
      // Matched again because the score carries only the pattern and its name, not the captured
      // values. A failed match means the stored score does not fit this request's URI, which is
      // reported as an illegal state.
      RoutePatternMatch match = pattern.matches(uri);
      if (match == null) {
        throw new IllegalStateException("Chosen pattern: " + pattern + " does not match this request");
      }
      // Fetched with false and kept as rawParameters; decoding happens later, in parameters(true).
      MultiMap<String, String> rawParameters = match.parameters(false);
      return new PathTemplateMatchImpl(pattern, name, rawParameters);
    }
    throw new IllegalArgumentException("Request does not contain a PatternDispatchScore attribute");
  }

  static private class PathTemplateMatchImpl implements PathTemplateMatch {

    PathTemplateMatchImpl(RoutePattern pattern, String name, MultiMap<String, String> rawParameters) {
      this.pattern = pattern;
      this.name = name;
      this.rawParameters = rawParameters;
    }

    @Override
    public String name() {
      return name;
    }

    @Override
    public String pattern() {
      return pattern.toString();
    }

    @Override
    public MultiMap<String, String> parameters() {
      // Decoded values are the default.
      return parameters(true);
    }

    @Override
    public MultiMap<String, String> parameters(boolean decode) {
      // Each decoding call builds a new immutable multimap with keys and values passed through
      // URLEncoding.decode. Null values stay null, and rawParameters is left unchanged.
      if (decode) {
        ImmutableMultiMap.Builder<String, String> decoded = Immutables.multiMaps().builder();
        for (Map.Entry<String, String> entry : rawParameters.entries()) {
          String key = URLEncoding.decode(entry.getKey());
          String value = (entry.getValue() == null) ? null : URLEncoding.decode(entry.getValue());
          decoded.add(key, value);
        }
        return decoded.build();
      }
      return rawParameters;
    }

    private final RoutePattern pattern;
    private final String name;
    private final MultiMap<String,String> rawParameters;
  }

}
