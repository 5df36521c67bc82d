/*
 * Subclasses supply complete for a text and a cursor position; prefixWildcard is a public, mutable
 * field shared with them.
 */
package oracle.dbtools.app;

/**
 * Completes the text at a position. prefixWildcard goes in front of the typed prefix in
 * dictionary lookups: "" finds names starting with the prefix, "%" names containing it.
 */
public abstract class Completer {
	public String prefixWildcard = "";

	public abstract CompletionList complete(String input, int pos);
}
