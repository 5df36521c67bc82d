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
		assertEquals("css/site.css", deep.parameters().get("resourcePath"));
		assertNull(set.choose("/other"));
	}

	@Test(expected = DuplicateRoutePatternException.class)
	public void aSecondTargetForTheSamePatternIsRefused() {
		routes.patternSet(String.class).add("/a/:id", "one").add("/a/:key", "two");
	}
}
