/*
 * Validates plain text parameters: the value is returned unchanged, and allowed value lists are
 * split on commas.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a text parameter: any text, or one of the allowed values (case-insensitive).
 */
public class StringValidator extends AbstractValidatorService<String> {

	@Override
	protected String getParameter(String value) {
		return value;
	}

	@Override
	public String parmToString() {
		// parmValue is inherited from the validator base class.
		return parmValue;
	}

	/** The allowed values of a comma separated list. */
	@Override
	public List<String> StringToTypeList(String value) {
		List<String> ret = new ArrayList<String>();
		// Example: "a, ,b," yields a and b; entries are trimmed and blank ones dropped.
		for (String v : value.split(",")) {
			if (!v.trim().isEmpty()) {
				ret.add(v.trim());
			}
		}
		return ret;
	}
}
