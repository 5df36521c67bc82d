package oracle.dbtools.xml.actions;

/**
 * An Interface to hold the constants Elements/Attribtues
 */
public interface ActionsXmlElements {
	
	/*
	 * The Attribute name for the ClassName Element
	 */
	public static final String CLASSNAME_ATTRIBUTE ="className";
	/*
	 * The Element Name for the Confirmation Element
	 */
	public static final String CONFIRMATION_ELEMENT ="confirmation";
	/*
	 * The Element Name for the Folder Element
	 */
	public static final String FOLDER_ELEMENT ="folder";
	/*
	 * The Element Name for the Help Element
	 */
	public static final String HELP_ELEMENT ="help";
	/*
	 * The Element Name for the IconName  Element
	 */
	public static final String ICONNAME_ELEMENT ="iconName";
	/*
	 * The Element Name for the Item  Element
	 */
	public static final String ITEM_ELEMENT ="item";
	/*
	 * The Element Name for the Items  Element
	 */
	public static final String ITEMS_ELEMENT ="items";
	/*
	 * The Element Name for the Label  Element
	 */
	public static final String LABEL_ELEMENT ="label";
	/*
	 * The Element Name for the Name Element
	 */
	public static final String NAME_ELEMENT ="name";
	/*
	 * The Element Name for the Prompt Element
	 */
	public static final String PROMPT_ELEMENT ="prompt";
	/*
	 * The Attribute name for the Reload Element
	 */
	public static final String RELOAD_ATTRIBUTE ="reload";
	/*
	 * The Attribute name for the ReloadParent Element
	 */
	public static final String RELOADPARENT_ATTRIBUTE ="reloadparent";
	/*
	 * The Attribute name for the RemoveFromParent Element
	 */
	public static final String REMOVEFROMPARENT_ATTRIBUTE ="removeFromParent";
	/*
	 * The Attribute name for the RequiredFeatures Element
	 */
	public static final String REQUIREDFEATURES_ATTRIBUTE ="requiredFeatures";
	/*
	 * The Element Name for the Script  Element
	 */
	public static final String SCRIPT_ELEMENT ="script";
	/*
	 * The Element Name for the SQL  Element
	 */
	public static final String SQL_ELEMENT ="sql";
	/*
	 * The Element Name for the Title  Element
	 */
	public static final String TITLE_ELEMENT ="title";
	/*
	 * The Attribute name for the Type  Element
	 */
	public static final String TYPE_ATTRIBUTE ="type";
	/*
	 * The Attribute name for the Validator  Element
	 */
	public static final String VALIDATOR_ATTRIBUTE ="validator";
	/*
	 * The Attribute name for the Required  Element
	 */
	public static final String REQUIRED_ATTRIBUTE ="required";
	/*
	 * The Attribute name for the DataType  Element
	 */
	public static final String DATA_TYPE_ATTRIBUTE ="datatype";
	/*
	 * The Attribute name for the Value  Element
	 */
	public static final String VALUE_ELEMENT ="value";
	/*
	 * The Attribute name for the Default  Element
	 */
	public static final String DEFAULT_ELEMENT ="default";
	
	/**
	 * The Attribute name for the {@code weight} attribute of an {@link ActionFolderElement Action Folder Element}.
	 */
	public static final String WEIGHT_ATTRIBUTE = "weight";
}
