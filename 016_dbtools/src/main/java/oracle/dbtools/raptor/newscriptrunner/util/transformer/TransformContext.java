/*
 * Collects completions offered while parsing. One instance serves a whole parse, so offers from
 * all transformers accumulate in one list.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Given to value transformers while a command is parsed: they may offer completions of the value.
 */
public class TransformContext {
	private final List<String> completions = new ArrayList<String>();

	public void addCompletion(String completion) {
		// Duplicates are dropped by equals, and first-offered order is kept.
		if (!completions.contains(completion)) {
			completions.add(completion);
		}
	}

	public List<String> getCompletions() {
		// Returns the live list, not a copy.
		return completions;
	}
}
