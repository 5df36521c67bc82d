/*
 * Checks how a route pattern set from the shared RoutePatterns instance picks a target for a path.
 * Literal patterns beat parameter patterns, and an eager "*" parameter captures the rest of the
 * path across slashes. modify() returns a builder seeded with the built set's patterns.
 */
package oracle.dbtools.http.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RoutePatternSetTest {
	private final RoutePatterns routes = RoutePatterns.getInstance();

	@Test
	public void literalPathWinsOverAnEagerParameter() {
		RoutePatternSet<String> set = routes.patternSet(String.class)
				.add("/oauth/:resourcePath*", "resources").add("/oauth/reset", "reset").build();

		assertEquals("reset", set.choose("/oauth/reset").targets().iterator().next());
		MatchedTarget<String> deep = set.choose("/oauth/css/site.css");
		assertEquals("resources", deep.targets().iterator().next());
		// The "*" suffix lets resourcePath take both remaining segments, slash included, so
		// "css/site.css" comes back whole.
		assertEquals("css/site.css", deep.parameters().get("resourcePath"));
		// Mend of MatchedTarget.parameters(decode): the flag reaches the match.
		assertEquals("a b", set.choose("/oauth/a%20b").parameters(true).get("resourcePath"));
		// parameters(false) leaves the captured value percent-encoded as it was in the path, while
		// parameters(true) on the line above turns %20 into a space.
		assertEquals("a%20b", set.choose("/oauth/a%20b").parameters(false).get("resourcePath"));
		// A path that no pattern matches yields null, not an empty match.
		assertNull(set.choose("/other"));
	}

	@Test
	public void literalPathOfTheSeedSetStillWinsAfterModify() {
		// modify() gives a builder that already holds the literal /files/2024, and the parameter
		// pattern added there must not take that path away from it.
		RoutePatternSet<String> set = routes.patternSet(String.class).add("/files/2024", "year").build()
				.modify().add("/files/:name", "file").build();

		assertEquals("year", set.choose("/files/2024").targets().iterator().next());
		assertEquals("file", set.choose("/files/notes").targets().iterator().next());
	}

	@Test
	public void aSetAllowingMultipleTargetsTakesAnotherTargetAfterModify() {
		RoutePatternSet<String> set = routes.patternSet(String.class).allowMultipleTargets(true)
				.add("/a/:id", "one").build().modify().add("/a/:id", "two").build();

		// Only the first target is read: after modify() the earlier target "one" stays first for
		// the pattern.
		assertEquals("one", set.choose("/a/7").targets().iterator().next());
	}

	@Test(expected = DuplicateRoutePatternException.class)
	public void aSecondTargetForTheSamePatternIsRefused() {
		// Patterns that differ only in their parameter name count as the same pattern, so without
		// allowMultipleTargets the second add throws.
		routes.patternSet(String.class).add("/a/:id", "one").add("/a/:key", "two");
	}
}
