/*
 * Orders parameter entries for help output.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * Help order of parameters: positional ones first, then required ones, then by name.
 */
public class SortMap implements Comparator<Map.Entry<String, StandardParameter>> {

	@Override
	public int compare(Map.Entry<String, StandardParameter> a, Map.Entry<String, StandardParameter> b) {
		StandardParameter x = a.getValue();
		StandardParameter y = b.getValue();
		// Example: a positional optional entry "file" sorts before a required named one "format";
		// entries alike in both flags fall back to their keys, compared without case.
		if (x.isPositional() != y.isPositional()) {
			return x.isPositional() ? -1 : 1;
		}
		if (x.isRequired() != y.isRequired()) {
			return x.isRequired() ? -1 : 1;
		}
		return a.getKey().compareToIgnoreCase(b.getKey());
	}
}
