/*
 * Lists the element and attribute names that the report reader classes look up; those classes
 * share them by implementing this interface. Several names repeat across roles: id serves folders,
 * displays and binds, and name, tooltip and description serve both folders and displays. Each
 * reader therefore looks these up relative to its own node.
 */
package oracle.dbtools.xml.report;

public interface ReportXmlElements {
	public static final String DISPLAYS_ELEMENT = "displays";

	public static final String FOLDER_ELEMENT = "folder";

	public static final String FOLDER_ID_ATTRIBUTE = "id";

	public static final String FOLDER_NAME_ELEMENT = "name";

	public static final String FOLDER_TOOLTIP_ELEMENT = "tooltip";

	public static final String FOLDER_DESCRIPTION_ELEMENT = "description";

	public static final String DISPLAY_ELEMENT = "display";

	public static final String DISPLAY_NAME_ELEMENT = "name";

	public static final String DISPLAY_DESCRIPTION_ELEMENT = "description";

	public static final String DISPLAY_TOOLTIP_ELEMENT = "tooltip";

	public static final String QUERY_ELEMENT = "query";

	public static final String SQL_ELEMENT = "sql";

	public static final String BINDS_ELEMENT = "binds";

	public static final String BIND_ELEMENT = "bind";

	public static final String PROMPT_ELEMENT = "prompt";

	public static final String BIND_TOOLTIP_ELEMENT = "tooltip";

	public static final String BIND_VALUE_ELEMENT = "value";

	public static final String COLUMNS_ELEMENT = "columns";

	public static final String COLUMN_ELEMENT = "column";

	/**
	 * Spelled all lower case, while colFormat, colName and requiredAccessObjects use mixed case.
	 * XML names are case-sensitive, so each constant must match the file's spelling exactly.
	 */
	public static final String DRILL_CLASS_ELEMENT = "drillclass";

	public static final String ITEM_ELEMENT = "item";

	public static final String DISPLAY_ID_ATTRIBUTE = "id";

	/**
	 * QueryElement reads this as an attribute of the query node, not as a child element.
	 */
	public static final String MINVERSION_ATTRIBUTE = "minversion";

	public static final String TYPE_ATTRIBUTE = "type";

	public static final String STYLE_ATTRIBUTE = "style";

	public static final String ENABLE_ATTRIBUTE = "enable";

	public static final String BIND_ID_ATTRIBUTE = "id";

	public static final String REQUIREDACCESSOBJECTS_ATTRIBUTE = "requiredAccessObjects";

	public static final String COLFORMAT_ATTRIBUTE = "colFormat";

	public static final String COLNAME_ELEMENT = "colName";

}
