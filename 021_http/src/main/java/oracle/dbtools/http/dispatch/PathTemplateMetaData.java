/*
 * Keeps one template's name, overlap flag and declarations; DispatchMetaData pairs it with its
 * route pattern.
 */
package oracle.dbtools.http.dispatch;

/**
 * What one {@link oracle.dbtools.plugin.api.http.annotations.PathTemplate} declares.
 */
public final class PathTemplateMetaData {
	private final String name;
	private final boolean overlaps;
	private final CommonMetaData common;

	PathTemplateMetaData(String name, boolean overlaps, CommonMetaData common) {
		this.name = name;
		this.overlaps = overlaps;
		this.common = common;
	}

	public String name() {
		return name;
	}

	/**
	 * @return whether other servlets may serve paths the template matches
	 */
	public boolean hasOverlaps() {
		// A true value puts this template's PatternDispatchScore below the score of every template
		// that does not allow overlaps.
		return overlaps;
	}

	public CommonMetaData common() {
		return common;
	}

	@Override
	public String toString() {
		return "PathTemplateMetaData [name=" + name + ", overlaps=" + overlaps + ", " + common + "]";
	}
}
