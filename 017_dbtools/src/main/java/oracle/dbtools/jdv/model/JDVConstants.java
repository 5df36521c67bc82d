/*
 * String keys that the JDV model classes use to store, look up and type their properties. JDVView
 * uses the view-level keys in three places: its ordered property list, its property-to-JSON name
 * map and its data-type map. Most values equal the constant's own name in upper case. Some values,
 * such as the flex conflict and comment keys, are camelCase instead, so they read the same as the
 * JSON names. A few values are SQL-style phrases containing spaces.
 */
package oracle.dbtools.jdv.model;

public interface JDVConstants {

	/**
	 * View-level keys. JDVView registers these, and passes the same key to setProperty in each
	 * setter so that the field and the property stay paired.
	 */
	public static final String VIEW_OWNER = "VIEW_OWNER";
	public static final String VIEW_NAME = "VIEW_NAME";
	public static final String JSON_COLUMN_NAME = "JSON_COLUMN_NAME";
	public static final String ROOT_TABLE_NAME = "ROOT_TABLE_NAME";
	public static final String ROOT_TABLE_OWNER = "ROOT_TABLE_OWNER";
	public static final String ALLOW_INSERT = "ALLOW_INSERT";
	public static final String ALLOW_UPDATE = "ALLOW_UPDATE";
	public static final String ALLOW_DELETE = "ALLOW_DELETE";
	public static final String READ_ONLY = "READ_ONLY";
	public static final String JSON_SCHEMA = "JSON_SCHEMA";
	public static final String STATUS = "STATUS";
	/**
	 * Table-, column- and link-level keys. None of these are referenced by JDVView.
	 */
	public static final String TABLE_OWNER = "TABLE_OWNER";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String HAS_FLEX_COL = "HAS_FLEX_COL";
	public static final String ROOT_TABLE = "ROOT_TABLE";
	public static final String TABLE_NUMBER = "TABLE_NUMBER";
	public static final String PARENT_TABLE_NUMBER = "PARENT_TABLE_NUMBER";
	public static final String RELATIONSHIP = "RELATIONSHIP";
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String DATA_TYPE = "DATA_TYPE";
	public static final String LENGTH = "LENGTH";
	public static final String JSON_KEY_NAME = "JSON_KEY_NAME";
	public static final String IS_FLEX_COL = "IS_FLEX_COL";
	public static final String PRIMARY_KEY_POS = "PRIMARY_KEY_POS";
	public static final String ETAG_POS = "ETAG_POS";
	/**
	 * JDVView registers this key first in its property list and stores "DUALITY_VIEW" under it.
	 */
	public static final String OBJECT_TYPE="OBJECT_TYPE";
	public static final String LINKTYPE="LINKTYPE";
	public static final String PKCOLUMNS="PKCOLUMNS";
	public static final String PKNAME="PKNAME";
	public static final String FKCOLUMNS="FKCOLUMNS";
	public static final String FKNAME="FKNAME";
	public static final String OTHER_FKCOLUMNS = "OTHER_FKCOLUMNS";
	public static final String OTHER_FKNAME = "OTHER_FKNAME";
	public static final String NESTED = "NESTED";
	public static final String NESTEDKEY = "NESTEDKEY";
	public static final String UNNESTED = "UNNESTED";
	/**
	 * JDVView maps this key to its nested JDVElement tree rather than to a string value.
	 */
	public static final String DEFINITION = "DEFINITION";
	public static final String PARENT_TABLE_OWNER="PARENT_TABLE_OWNER";
	public static final String PARENT_TABLE_NAME="PARENT_TABLE_NAME";
	public static final String CHILD_TABLE_OWNER="CHILD_TABLE_OWNER";
	public static final String CHILD_TABLE_NAME="CHILD_TABLE_NAME";
	public static final String FROM_COLUMN="FROM_COLUMN";
	public static final String TO_COLUMN="TO_COLUMN";
	public static final String JOIN_TYPE="JOIN_TYPE";
	public static final String KEY_NAME = "KEY_NAME";
	public static final String EDITIONABLE = "EDITIONABLE";
	public static final String CHECK = "CHECK";
	/**
	 * The value is camelCase, unlike the upper-case keys above, so a property stored under it has
	 * the same spelling as a JSON field name.
	 */
	public static final String CONFLICT_RESOLUTION_ON_FLEX = "conflictResolutionOnFlex";
	/**
	 * Single-word options related to name conflicts. The phrases below are separate strings, so a
	 * comparison against one form will not match the other.
	 */
	public static final String KEEP_NESTED = "KEEP_NESTED";
	public static final String ARRAY = "ARRAY";
	public static final String IGNORE = "IGNORE";
	public static final String ERROR = "ERROR";
	/**
	 * Multi-word phrases containing spaces. Matching against them needs the exact spacing of each
	 * value.
	 */
	public static final String  KEEP_NESTED_ON_NAME_CONFLICT = "KEEP NESTED ON NAME CONFLICT";
	public static final String  ARRAY_ON_NAME_CONFLICT = "ARRAY ON NAME CONFLICT";
	public static final String  IGNORE_ON_NAME_CONFLICT = "IGNORE ON NAME CONFLICT";
	public static final String  ERROR_ON_NAME_CONFLICT = "ERROR  ON NAME CONFLICT";
	/**
	 * JDVView uses this value both as its property key and as its JSON name, so "commentInRDBMS"
	 * appears unchanged on both sides.
	 */
	public static final String  COMMENT_IN_RDBMS = "commentInRDBMS";
	public static final String  TABLE_FILTER = "tableFilter";
	public static final String  TABLE_ALIAS = "tableAlias";
	public static final String  WHERE_CLAUSE = "WHERE_CLAUSE";
	public static final String  LINK_JOIN_TYPE = "linkJoinType";
	public static final String  GENERATED_ON_NULL = "generatedOnNull";
	

}
