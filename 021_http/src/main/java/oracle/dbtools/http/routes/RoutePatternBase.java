/*
 * Base for route patterns that orders, compares and hashes them by a canonical character
 * expansion. compareTo, equals and hashCode all use that expansion, so equal patterns hash alike.
 * matches(String) splits a raw path into path and query parts and hands both to the subclass's
 * abstract matches.
 */
package oracle.dbtools.http.routes;

import java.util.Arrays;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.FormData;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

abstract class RoutePatternBase implements RoutePattern, Comparable<RoutePattern> {

    private static final FormData FORM_DATA = new FormData();

    private final char[] canonicalExpansion;
    
    RoutePatternBase(char[] canonicalExpansion) {
        this.canonicalExpansion = canonicalExpansion;
    }    
      
    @Override
    public final int compareTo(RoutePattern o) {
        char[] self = this.canonicalExpansion;
        char[] other = null;
        if (o instanceof RoutePatternBase) {
            other = ((RoutePatternBase)o).canonicalExpansion;
        } else {
            // A pattern from another implementation is compared by the characters of its toString.
            other = o.toString().toCharArray();
        }
        return compare(self, other);
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RoutePatternBase) {
            // Only another RoutePatternBase can be equal, and only when its expansion is
            // identical. Any other object falls to Object.equals, which is identity, so it is
            // unequal.
            return 0 == compareTo((RoutePattern) obj);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(canonicalExpansion);
    }

    @Override
    public final RoutePatternMatch matches(UriRequest uri) {
        return matches(uri.getRawPathInfo(), uri.getQueryParameters(false));
    }

    @Override
    public final RoutePatternMatch matches(String path) {
        // Example: "a/b?x=1" becomes path "/a/b" with a query map holding x=1. A path without "?"
        // gets an empty query map.
        if (!path.startsWith("/")) {
            // necessary for matches
            path = '/' + path;
        }
        MultiMap<String, String> queryParameters = Immutables.multiMaps().empty();
        int questionMark = path.indexOf('?');
        if (questionMark != -1) {
            String queryString = path.substring(questionMark + 1);
            queryParameters = FORM_DATA.parse(false, queryString);
            path = path.substring(0, questionMark);
        }
        return matches(path, queryParameters);
    }

    protected abstract RoutePatternMatch matches(String path, MultiMap<String, String> queryParameters);
    
    private int compare(char[] self, char[] other) {
        int len1 = self.length;
        int len2 = other.length;
        int lim = Math.min(len1, len2);
        char v1[] = self;
        char v2[] = other;

        int k = 0;
        while (k < lim) {
            char c1 = v1[k];
            char c2 = v2[k];
            if (c1 != c2) {
                // The order is the reverse of plain character order. For "/b" and "/a", c2 - c1 is
                // 'a' - 'b' = -1, so "/b" sorts first. When one expansion is a prefix of the
                // other, the longer one sorts first.
                return c2 - c1;
            }
            k++;
        }
        return len2 - len1;
    }

}
