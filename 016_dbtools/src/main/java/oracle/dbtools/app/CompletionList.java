/*
 * Collects completion items while dropping duplicates, and renders them either as a JSON object
 * with an isIncomplete flag and an items array, or as one item per line.
 */
package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.json.Jsonable;

/**
 * The completions found at a position: the entries (each once, in the order found), the typed
 * prefix token, the table alias before a dot, and the character position the completion replaces
 * from.
 */
public class CompletionList implements Jsonable {
	public List<CompletionItem> entries = new ArrayList<CompletionItem>();
	public LexerToken prefix;
	public String alias;
	public int pos = -1;

	public void add(CompletionItem item) {
		// contains uses CompletionItem.equals in a linear scan, so for an item equal to one
		// already listed, the first one found is kept and later ones are dropped.
		if (!entries.contains(item)) {
			entries.add(item);
		}
	}

	public void addAll(Collection<CompletionItem> items) {
		for (CompletionItem i : items) {
			add(i);
		}
	}

	public boolean contains(CompletionItem item) {
		return entries.contains(item);
	}

	public int size() {
		return entries.size();
	}

	/**
	 * Returns null, not an exception, when the list is empty.
	 */
	public CompletionItem first() {
		return entries.isEmpty() ? null : entries.get(0);
	}

	@Override
	public String toJson() {
		// isIncomplete is always false here; each item writes its own JSON and commas go only
		// between items, so an empty list gives "items":[].
		StringBuilder sb = new StringBuilder("{\"isIncomplete\":false,\"items\":[");
		for (int i = 0; i < entries.size(); i++) {
			sb.append(i == 0 ? "" : ",").append(entries.get(i).toJson());
		}
		return sb.append("]}").toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (CompletionItem i : entries) {
			sb.append(i).append('\n');
		}
		return sb.toString();
	}
}
