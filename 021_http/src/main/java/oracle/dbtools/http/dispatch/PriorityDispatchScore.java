/*
 * Packs the resource type ordinal into the high 32 bits and the priority into the low bits. The
 * priority is raised to at least 1 so the score always matches; built-in priority 1 gives
 * 4294967297.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;

/**
 * A score given by a priority: a built-in resource beats a user-defined one, then the higher
 * priority wins.
 */
public final class PriorityDispatchScore extends DispatchScore {
	public PriorityDispatchScore(DispatchableResourceType type, int priority) {
		super(((long) type.ordinal() << 32) + Math.max(1, priority));
	}
}
