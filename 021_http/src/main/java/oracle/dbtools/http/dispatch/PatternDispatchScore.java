/*
 * The score of one matched route, weighted from the pattern's tokens and carrying the template and
 * its merged declarations for later use.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * The score of a request matched by a path template. A pattern with more literal text scores
 * higher; a template that allows overlaps scores below any that does not.
 */
public final class PatternDispatchScore extends DispatchScore implements HasCommonMetaData {
	private final RoutePattern pattern;
	private final PathTemplateMetaData metadata;
	private final CommonMetaData common;

	PatternDispatchScore(RoutePattern pattern, PathTemplateMetaData metadata, CommonMetaData common) {
		super(weight(pattern, metadata.hasOverlaps()));
		this.pattern = pattern;
		this.metadata = metadata;
		this.common = common;
	}

	private static long weight(RoutePattern pattern, boolean overlaps) {
		long literal = 1;
		for (PathToken token : pattern.tokens()) {
			// A literal token counts twice its length plus 2 and any other token counts 1, so a
			// 5-character literal and one other token give 1 + 12 + 1 = 14.
			literal += token.type() == PathToken.Type.LITERAL ? 2 * token.value().length() + 2 : 1;
		}
		// Adding 2^20 lifts templates that do not allow overlaps above those that do, so 14
		// becomes 1048590.
		return overlaps ? literal : literal + (1L << 20);
	}

	public RoutePattern pattern() {
		return pattern;
	}

	public String name() {
		return metadata.name();
	}

	public boolean hasOverlaps() {
		return metadata.hasOverlaps();
	}

	@Override
	public CommonMetaData common() {
		return common;
	}

	@Override
	public String toString() {
		return "PatternDispatchScore [pattern=" + pattern + ", weight=" + weight() + "]";
	}
}
