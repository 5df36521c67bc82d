/*
 * Immutable record pairing a handler type with a show flag and a name filter; the three values are
 * set once in the constructor and only read afterwards.
 */
package oracle.dbtools.crest.imports.metadata;

/**
 * Whether the objects of one handler type are listed for import, and a name filter for them.
 */
public class ImportDBShowEntry {

	private final String handlerType;
	private final boolean show;
	private final String filter;

	public ImportDBShowEntry(String handlerType, boolean show, String filter) {
		this.handlerType = handlerType;
		this.show = show;
		this.filter = filter;
	}

	public String getHandlerType() {
		return handlerType;
	}

	public boolean isShow() {
		return show;
	}

	public String getFilter() {
		return filter;
	}
}
