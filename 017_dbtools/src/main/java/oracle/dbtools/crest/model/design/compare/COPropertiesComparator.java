/*
 * Compares two domain-typed contained objects, a left and a right one, property by property, and
 * copies chosen differences from left to right. The constructor stores both sides;
 * initPropertiesList then fills the inherited propertiesList with one holder per property, giving
 * each a left and right value and the excluded, modified and selected flags.
 * copyPropertiesFromLeftToRight later walks that same list and applies every selected holder to
 * the right object. Static helpers build the data type, kind and constraint holders, and decide
 * when two Oracle numeric types count as synonyms. Behaviour also depends on the inherited flags
 * DDL_ONLY, HIVE_DATA_TYPES and includeSystemNames.
 */
package oracle.dbtools.crest.model.design.compare;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.AbstractConstraint;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.engineering.EngPropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * Properties comparator for ContainedObjectWithDomain-s
 */
public abstract class COPropertiesComparator extends PropertiesComparator
{
	/**
	 * Type names used by the synonym checks, always matched case-insensitively; INTEGER, SMALLINT
	 * and INT form the integer group that may match a NUMBER or NUMERIC with precision 38.
	 */
	private static String INTEGER="INTEGER";
	private static String SMALLINT="SMALLINT";
	private static String INT="INT";
	
	private static String NUMERIC="NUMERIC";
	private static String DECIMAL="DECIMAL";
	private static String DEC="DEC";
	private static String NUMBER="NUMBER";
	
	private static String FLOAT = "FLOAT";
	private static String REAL = "REAL";
	private static String DOUBLE = "DOUBLE PRECISION";

	
	/**
	 * Either side may be null when the object exists on only one side; most holders then store an
	 * empty string for that side and are never marked modified.
	 */
	private ContainedObjectWithDomain left_co;
	private ContainedObjectWithDomain right_co;

	/**
	 * Constructor for comparing of two ContainedObjectWithDomain-s 
	 */
	public COPropertiesComparator(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		// The parent gets the same two objects; they are kept here with their domain type so
		// domain-specific getters and setters can be called without casts.
		super(left_co,right_co);
		this.left_co = left_co;
		this.right_co = right_co;
	}
	
	/**
	 * One of 0, 1, 2, 3, 4 that denotes Domain, LogicalType, DistinctType, StructuredType, CollectionType
	 */
	public static String decodeDataTypeKindToString(short use) {
		// Maps a use code to a localized label; any value other than 0 to 4 yields an empty
		// string, for example 3 gives the StructuredType message.
		if (use == 0) {
			return Messages.getString("COPropertiesComparator.Domain"); //$NON-NLS-1$
		} else if(use == 1) {
			return Messages.getString("COPropertiesComparator.LogicalType"); //$NON-NLS-1$
		} else if(use == 2) {
			return Messages.getString("COPropertiesComparator.DistinctType"); //$NON-NLS-1$
		} else if(use == 3) {
			return Messages.getString("COPropertiesComparator.StructuredType"); //$NON-NLS-1$
		} else if(use == 4) {
			return Messages.getString("COPropertiesComparator.CollectionType"); //$NON-NLS-1$
		}
		return "";
	}
	
	/**
	 * Computes the datatype of the given ContainedObjectWithDomain co
	 */
	public static String getType(ContainedObjectWithDomain co) {
		// JSON and VECTOR native types skip all domain logic and are returned exactly as stored,
		// because the upper-casing is used only for the prefix test; "json" stays "json".
		String nativeType = co.getNativeDataType();
		if (nativeType != null) {
			String nt = nativeType.toUpperCase(Locale.ROOT);
			if (nt.startsWith("JSON") || nt.startsWith("VECTOR")) {
				return nativeType;
			}
		}
		String type = ""; //$NON-NLS-1$
		// dbtypeName is used only by the distinct type branch; with no selected RDBMS type it
		// falls back to the name of the 12c storage type.
		RDBMSType dbtype = co.getDesignPart().getSelectedRDBMSType();
		String dbtypeName = null;
		if (dbtype != null) {
			dbtypeName = dbtype.getName();
		} else {
			dbtypeName = StorageDesignOraclev12c.RDBMS_TYPE.getName();
		}
		try {
			// The default domain's type is the starting value, and any exception keeps "". That
			// value survives when use is 0 without a domain, when the distinct, structured or
			// collection type object for use 2 to 4 is missing, or when use is outside 0 to 4.
			type = co.getDesign().getDomainSet().getDefaultDomain().getDataType().toString();
		} catch (Exception e) {
			// keep the empty type when the default domain can't be resolved
		}
		// Only use 1 takes the data type without a guard; for example use 3 with a reference to
		// structured type ADDR yields "REF ADDR".
		short use = co.getUse();
		if (use == 0) {
			if (co.getDomain() != null) {	
				type = co.getDataType().toString();
			}
		} else if (use == 1) {
			type = co.getDataType().toString();
		} else if (use == 2) {
			if (co.getDistinctType() != null) {
				type = co.getDatatypeString(dbtypeName);
			}
		} else if (use == 3) {
			if (co.getStructuredType() != null) {
				if (co.isReference()) {
					type = "REF " + co.getStructuredType().getName(); //$NON-NLS-1$
				} else {
					type = co.getStructuredType().getName();
				}
			}
		} else if (use == 4) {
			if (co.getCollectionType() != null) {
				type = co.getCollectionType().getName();
			}
		}
		// An "unknown" resolved type is replaced by the native type when one is set.
		if("unknown".equalsIgnoreCase(type) && co.getNativeDataType() != null) {
			type = co.getNativeDataType();
		}
		return type;
	}

	/**
	 * Builds the holders in a fixed order: name, data type and kind, mandatory, not-null
	 * constraint name (columns only), default value, check constraint name,
	 * use-domain-constraints, the three constraint holders, generate-in-DDL, comments and notes,
	 * source type, computed, formula and substitution. The copy loop later visits them in this
	 * same order. Unless stated otherwise, a holder becomes modified and selected only when both
	 * sides exist and differ.
	 */
	@Override
	protected void initPropertiesList()
	{
		EngPropertyHolder ph;
		// name
		initNameProperty();
		// data type
		processDataTypeAndUse(propertiesList, left_co, right_co);

		// mandatory is DDL only prop		
		ph = new PropertyHolder(MANDATORY);
		ph.setDDLHolder(true);
		// Mandatory is the negation of nulls-allowed, so an object that allows nulls shows
		// "false".
		ph.setLeftValue(left_co!=null?String.valueOf(!left_co.getNullsAllowed()):"");//$NON-NLS-1$
		ph.setRightValue(right_co!=null?String.valueOf(!right_co.getNullsAllowed()):"");//$NON-NLS-1$
		if ( isExcludedFromComparison(MANDATORY) )
		{
			ph.setExcluded(true);
		}
		else if ( left_co!=null && right_co!=null )
		{
			// Both branches mark the difference the same way; when both sides are foreign key
			// elements the only extra effect is the display suffix, for example "true(FK)".
			if ( left_co.getNullsAllowed() != right_co.getNullsAllowed())
			{
				if ( left_co.isFKElement() && right_co.isFKElement()) {
					// both sides are foreign key elements: mark the right value
					ph.setModified(true);
					ph.setSelected(true);
					ph.setRightValue(ph.getRightValue()+"(FK)"); //$NON-NLS-1$
				} else {
					ph.setModified(true);					
					ph.setSelected(true);
				}
			}
		}
		propertiesList.add(ph);

		// not null constraint name
		if ( left_co != null && left_co instanceof Column && right_co != null && right_co instanceof Column)
		{
			Column lcol = (Column)left_co;
			Column rcol = (Column)right_co;
			ph = new PropertyHolder(NNC_NAME);
			ph.setDDLHolder(true);
			// Null names become "" so the comparisons below never see null.
			String lname = lcol.getNotNullConstraintName();
			if ( lname == null )
				lname = "";
			String rname = rcol.getNotNullConstraintName();
			if ( rname == null )
				rname = "";
			ph.setLeftValue(lname);
			ph.setRightValue(rname);
			if ( isExcludedFromComparison(NNC_NAME) )
			{
				ph.setExcluded(true);
			}
			else if( !lname.equalsIgnoreCase(rname)) {
				if ( "".equals(lname) && rname.startsWith("SYS_")) {//$NON-NLS-1$ //$NON-NLS-2$	
				} else if ( "".equals(rname) && lname.startsWith("SYS_")) {//$NON-NLS-1$ //$NON-NLS-2$	
				} else if ( lname.startsWith("SYS_") && rname.startsWith("SYS_")) {//$NON-NLS-1$ //$NON-NLS-2$	
				} else if ( includeSystemNames==false && lname.startsWith("SYS_")) {//$NON-NLS-1$	
				} else {
					ph.setModified(true);
					ph.setSelected(true);
				}
			}
			propertiesList.add(ph);
		}
		
		ph = new PropertyHolder(DEFAULT_VALUE);
		ph.setDDLHolder(true);
		// Single quotes are removed and both sides are trimmed before comparing, so 'ABC' and ABC
		// count as equal; the stored values keep their inner spacing.
		String leftValue = left_co != null?left_co.getDefaultValue().replaceAll("'", ""):"";//$NON-NLS-1$ //$NON-NLS-2$
		String rightValue = right_co != null?right_co.getDefaultValue().replaceAll("'", ""):"";//$NON-NLS-1$ //$NON-NLS-2$
		ph.setLeftValue(leftValue);
		ph.setRightValue(rightValue);
		if ( left_co != null && right_co != null && !leftValue.trim().equals(rightValue.trim()) )
		{
			
			ph.setModified(true);
			ph.setSelected(true);
		}
	
		propertiesList.add(ph);
		
		boolean usename = true;
		if ( left_co != null && right_co != null && left_co.getUseDomainConstraints() && DDL_ONLY ) {
			usename=false;
		}
		// The shared static helper builds this holder, so only the exclusion is applied here.
		EngPropertyHolder cnPH = createCheckConstrNamePH(left_co, right_co);
		if ( isExcludedFromComparison(cnPH.getName()) )
		{
			cnPH.setExcluded(true);
		}
		propertiesList.add(cnPH);

		// use domain constraints
		if (!DDL_ONLY) {
			// The use-domain-constraints flag is compared only outside DDL-only mode.
			ph = new PropertyHolder(EngPropertiesComparator.USE_DOMAIN_CONSTRAINT);
			ph.setLeftValue(left_co!=null?String.valueOf(left_co.getUseDomainConstraints()):"");//$NON-NLS-1$
			ph.setRightValue(right_co!=null?String.valueOf(right_co.getUseDomainConstraints()):"");//$NON-NLS-1$
			if ( isExcludedFromComparison(USE_DOMAIN_CONSTRAINT) )
			{
				ph.setExcluded(true);
			}
			else if ( left_co!=null && right_co!=null )
			{
				if ( left_co.getUseDomainConstraints() != right_co.getUseDomainConstraints() )
				{
					
					ph.setModified(true);
					ph.setSelected(true);
				}
			}
			propertiesList.add(ph);
		}
		
		// check, range and list constraints, compared only when one side has its own constraints
		if ( (left_co != null && !left_co.getUseDomainConstraints()) || (right_co != null && !right_co.getUseDomainConstraints()) )
		{
			// The three holders are built independently, and each is marked modified on its own
			// text or value difference.
			EngPropertyHolder ccPH = createCheckConstrPH(left_co, right_co);
			EngPropertyHolder rcPH = createRangeConstrPH(left_co, right_co);
			EngPropertyHolder vcPH = createLOVConstraintPH(left_co, right_co);
			// A constraint difference is still shown as modified, but when the combined constraint
			// texts match, all three holders are deselected, so the copy loop will not apply them.
			if (ccPH.isModified() || rcPH.isModified() || vcPH.isModified()) {
				// inspect left and right constraint text
				//      both equal -> deselect all constraint holders
				//      not equal  -> keep the selection
				if (isConstrCondConsistent(left_co, right_co) ) {
					ccPH.setSelected(false);
					rcPH.setSelected(false);
					vcPH.setSelected(false);
					
				}
			}
			if ( isExcludedFromComparison(ccPH.getName()) )
			{
				ccPH.setExcluded(true);
			}
			if ( isExcludedFromComparison(rcPH.getName()) )
			{
				rcPH.setExcluded(true);
			}
			if ( isExcludedFromComparison(vcPH.getName()) )
			{
				vcPH.setExcluded(true);
			}
			propertiesList.add(ccPH);
			propertiesList.add(rcPH);			
			propertiesList.add(vcPH);						
		}
		
		// The generate-in-DDL holder only shows both column values; unless it is excluded it is
		// explicitly left unmodified and unselected, so it is never copied by default.
		if (!DDL_ONLY && left_co != null && left_co instanceof Column && right_co != null && right_co instanceof Column)
		{
			ph = new PropertyHolder(GEN_CHECK_CONSTRAINT_IN_DDL);
			ph.setDDLHolder(true);
			ph.setLeftValue(((Column)left_co).getGenerateConstraintInDDL());
			ph.setRightValue(((Column)right_co).getGenerateConstraintInDDL());
			if ( isExcludedFromComparison(GEN_CHECK_CONSTRAINT_IN_DDL) )
			{
				ph.setExcluded(true);
			}
			else
			{
				ph.setModified(false);
				ph.setSelected(false);
			}
			propertiesList.add(ph);
		}
		// comments and notes
		initCommentsAndNotes();
		if (!DDL_ONLY) {
			// source type
			ph = new PropertyHolder(SOURCE_TYPE);
			ph.setLeftValue(left_co!=null?left_co.getSourceType():"");//$NON-NLS-1$
			ph.setRightValue(right_co!=null?right_co.getSourceType():"");//$NON-NLS-1$
			if ( isExcludedFromComparison(SOURCE_TYPE) )
			{
				ph.setExcluded(true);
			}
			else if ( left_co!=null && right_co!=null )
			{
				// Source type is compared exactly, including case.
				if ( !left_co.getSourceType().equals(right_co.getSourceType()) )
				{
					
					ph.setModified(true);
					ph.setSelected(true);
				}
			}
			propertiesList.add(ph);
		}
		// computed property 
		if ( left_co instanceof Column || right_co instanceof Column )
		{
			// Holder values cast each non-null side to Column, and isComputed is compared with
			// equals rather than ==.
			ph = new PropertyHolder(COMPUTED);
			ph.setLeftValue(left_co!=null?String.valueOf(((Column)left_co).isComputed()):"");//$NON-NLS-1$
			ph.setRightValue(right_co!=null?String.valueOf(((Column)right_co).isComputed()):"");//$NON-NLS-1$
			if ( isExcludedFromComparison(COMPUTED) )
			{
				ph.setExcluded(true);
			}
			else if ( left_co!=null && right_co!=null )
			{
				if ( !((Column)left_co).isComputed().equals(((Column)right_co).isComputed()) )
				{
					
					ph.setModified(true);
					ph.setSelected(true);
				}
			}
			propertiesList.add(ph);
		}		
		// formula
		ph = new PropertyHolder(FORMULA_DESC);
		ph.setLeftValue(left_co!=null?left_co.getFormulaDesc():"");//$NON-NLS-1$
		ph.setRightValue(right_co!=null?right_co.getFormulaDesc():"");//$NON-NLS-1$
		if ( isExcludedFromComparison(FORMULA_DESC) )
		{
			ph.setExcluded(true);
		}
		else if ( left_co!=null && right_co!=null )
		{
			// An exact match is tried first; otherwise both formulas go through
			// StringUtilities.removeQuotes and are compared ignoring case, so only differences
			// that remain after that step mark the holder.
			String lform = left_co.getFormulaDesc();
			String rform = right_co.getFormulaDesc();
			if( !lform.equals(rform) ) {
				lform = StringUtilities.removeQuotes(lform);
				rform = StringUtilities.removeQuotes(rform);
				if ( !lform.equalsIgnoreCase(rform) )
				{
					
					ph.setModified(true);
					ph.setSelected(true);
				}
			}
		}
		propertiesList.add(ph);
		
		// substitution
		ph = new PropertyHolder(TYPE_SUBSTITUTION);
		// Only the allow flag is compared, but a selected holder also copies the
		// restricted-substitution flag.
		ph.setLeftValue(left_co!=null?String.valueOf(left_co.isAllowSubtypeSubstitution()):"");//$NON-NLS-1$
		ph.setRightValue(right_co!=null?String.valueOf(right_co.isAllowSubtypeSubstitution()):"");//$NON-NLS-1$
		if ( isExcludedFromComparison(TYPE_SUBSTITUTION) )
		{
			ph.setExcluded(true);
		}
		else if ( left_co!=null && right_co!=null )
		{
			if ( left_co.isAllowSubtypeSubstitution() != right_co.isAllowSubtypeSubstitution() )
			{
				
				ph.setModified(true);
				ph.setSelected(true);
			}
		}
		propertiesList.add(ph);
	}

	/** it calls the method copyPropertiesFromLeftToRight from abstract parent and additionally copy/merge all
	 *  properties from ContainedObjectWithDomain category
	 */
	@Override
	protected void copyPropertiesFromLeftToRight()
	{
		// Nothing is copied unless both sides exist. The right object is made temporarily
		// writeable before the parent copy and every setter below, and it is reset only after the
		// dynamic properties are copied.
		if ( left_co != null && right_co != null )
		{
			right_co.setTemporaryWriteable(true);
			// call required method of parent  
			super.copyPropertiesFromLeftToRight();
			// copy properties that is specific to ContainedObjectWithDomain-s
			Iterator it = propertiesList.iterator();
			while (it.hasNext())
			{
				EngPropertyHolder ph = (EngPropertyHolder)it.next();
				// Only selected holders are applied, so holders deselected in initPropertiesList
				// are skipped. Examples are constraint holders whose combined text matched and
				// data types judged compatible. Each of the three data type holders triggers the
				// same full data type copy.
				if ( ph.isSelected() )
				{
					// data type
					if ( ph.getName().equals(DATA_TYPE) || 
							ph.getName().equals(DATA_TYPE_KIND) || ph.getName().equals(NATIVE_DATA_TYPE) ) {
						MergingModels.copyDataTypeFromCOWD_To_COWD(left_co, right_co, true);
					} else if ( ph.getName().equals(TYPE_SUBSTITUTION) )
					{
						// allow type substitution
						right_co.setAllowSubtypeSubstitution(left_co.isAllowSubtypeSubstitution());
						right_co.setRestrictedTypeSubstitution(left_co.isRestrictedTypeSubstitution());
					}
					else if ( ph.getName().equals(MANDATORY) )
					{
						// nullable
						right_co.setNullsAllowed(left_co.getNullsAllowed());
					}
					else if ( ph.getName().equals(NNC_NAME) && right_co instanceof Column && left_co instanceof Column)
					{
						// not-null constraint name
						((Column)right_co).setNotNullConstraintName(((Column)left_co).getNotNullConstraintName());
					}
					else if ( ph.getName().equals(GEN_CHECK_CONSTRAINT_IN_DDL) && right_co instanceof Column && left_co instanceof Column)
					{
						// generate check constraint in ddl
						((Column)right_co).setGenerateConstraintInDDL(((Column)left_co).getGenerateConstraintInDDL());
					}
					else if ( ph.getName().equals(DEFAULT_VALUE) )
					{
						// default value
						right_co.setDefaultValue(left_co.getDefaultValue());
					}
					else if ( ph.getName().equals(USES_DEFUALT_VALUE) )
					{
						// uses default value
						right_co.setUsesDefaultValue(left_co.getUsesDefaultValue());
					}
					else if ( ph.getName().equals(SOURCE_TYPE) )
					{
						// source type
						right_co.setSourceType(left_co.getSourceType());
					}
					else if ( ph.getName().equals(COMPUTED) )
					{
						// computed
						((Column)right_co).setComputed(((Column)left_co).isComputed());
					}
					else if ( ph.getName().equals(FORMULA_DESC) )
					{
						// formula
						right_co.setFormulaDesc(left_co.getFormulaDesc());
					}
					else if ( ph.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT_NAME) )
					{
						// check constraint name
						right_co.setConstraintName(left_co.getConstraintName());
					}
					else if ( ph.getName().equals(EngPropertiesComparator.USE_DOMAIN_CONSTRAINT) )
					{
						// use domain constraint
						right_co.setUseDomainConstraints(left_co.getUseDomainConstraints());
					}
					else if ( ph.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT) )
					{
						// check constraint
						copyCheckConstraint(left_co, right_co);
					}
					else if ( ph.getName().equals(EngPropertiesComparator.RANGE_CONSTRAINT) )
					{
						// range constraint
						copyRangeConstraint(left_co, right_co);
					}
					else if ( ph.getName().equals(EngPropertiesComparator.LOV_CONSTRAINT) )
					{
						// list of values constraint
						copyLOVConstraint(left_co, right_co);
					}
				}
			}
			// copy dynamic properties (specific to current selected rdbmsType)
			copySelectedDynamicProperties();
			// restore writable flag
			right_co.setTemporaryWriteable(false);
		}
	}

	/** creates check constraint name property holder */
	public static EngPropertyHolder createCheckConstrNamePH(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co)
	{
		// The second name on each side is kept only in DDL-only mode and only when it does not
		// start with SYS_ (case-insensitive); otherwise it stays "". A name difference makes the
		// holder modified and selected. In DDL-only mode it is then deselected, made editable and
		// filtered when the second names match. For example, left "SYS_C1" and right "SYS_C2" give
		// "" and "". Left "SYS_C1" and right "CK_SAL" give "" and "CK_SAL", so the holder stays
		// selected.
		EngPropertyHolder ph = new EngPropertyHolder(CHECK_CONSTRAINT_NAME);
		ph.setDDLHolder(true);
		String leftName = "";//$NON-NLS-1$
		String leftName2 = "";//$NON-NLS-1$
		if ( left_co != null )
		{
			leftName = left_co.getConstraintName();
			if(PropertiesComparator.DDL_ONLY && !leftName.toUpperCase().startsWith("SYS_")){//$NON-NLS-1$ 	
				leftName2 = leftName;
			}
		}
		String rightName = "";//$NON-NLS-1$
		String rightName2 = "";//$NON-NLS-1$
		if ( right_co != null )
		{
			rightName = right_co.getConstraintName();
			if(PropertiesComparator.DDL_ONLY && !rightName.toUpperCase().startsWith("SYS_")){//$NON-NLS-1$ 	
				rightName2 = rightName;
			}
		}
		ph.setLeftValue(leftName);
		ph.setRightValue(rightName);
		if ( left_co!=null && right_co!=null ) {
			if( !leftName.equalsIgnoreCase(rightName) ) {
				ph.setModified(true);
				ph.setSelected(true);				
				if(PropertiesComparator.DDL_ONLY){
					if( rightName2.equalsIgnoreCase(leftName2) ){ //different only of SYS_ prefix
						ph.setEditable(true);
						ph.setSelected(false);
						ph.setFiltered(true);
					}
				}
			}
		}
		return ph;
	}

	
	/** creates check constraint property holder */
	public static EngPropertyHolder createCheckConstrPH(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co)
	{
		EngPropertyHolder ph = new EngPropertyHolder(CHECK_CONSTRAINT);
		ph.setDDLHolder(true);
		if ( left_co != null && left_co.getCheck() != null )
		{
			CheckConstraint left_check = left_co.getCheck();
			// The text is the check implementation for the type of each side's selected RDBMS
			// site. The column placeholder in upper or lower case is replaced by the object's
			// name, so "%COLUMN% > 0" on SAL becomes "SAL > 0".
			RDBMSType left_type = left_co.getDesignPart().getSelectedRDBMSSite().getType();
			String left_text = left_check.getImplementation(left_type);
			left_text = left_text.replace("%COLUMN%", left_co.getName());
			left_text = left_text.replace("%column%", left_co.getName());
			ph.setLeftValue(left_text.trim());
		}
		else
		{
			ph.setLeftValue("");//$NON-NLS-1$
		}
		if ( right_co != null && right_co.getCheck() != null )
		{
			CheckConstraint right_check = right_co.getCheck();
			RDBMSType right_type = right_co.getDesignPart().getSelectedRDBMSSite().getType();
			String right_text = right_check.getImplementation(right_type);
			right_text = right_text.replace("%COLUMN%", right_co.getName());
			right_text = right_text.replace("%column%", right_co.getName());
			ph.setRightValue(right_text.trim());
		}
		else
		{
			ph.setRightValue("");//$NON-NLS-1$
		}
		// The comparison is exact and case-sensitive on the trimmed texts, and only runs when both
		// sides exist.
		if ( left_co != null && right_co != null && !ph.getLeftValue().equals(ph.getRightValue()) )
		{
			
			ph.setModified(true);
			ph.setSelected(true);
		}
		return ph;
	}

	/** creates LOV constraint property holder */
	public static EngPropertyHolder createLOVConstraintPH(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co)
	{
		EngPropertyHolder ph = new EngPropertyHolder(LOV_CONSTRAINT);
		ph.setDDLHolder(true);
		String leftValue = "";//$NON-NLS-1$
		if ( left_co != null && left_co.getValueList() != null )
		{
			ConstraintEnumeration left_check = left_co.getValueList();
			// Single quotes are removed from the value list string, so a listed 'A' compares equal
			// to an unquoted A.
			leftValue = (left_check.getValuesAsString()).replaceAll("'", "");//$NON-NLS-1$//$NON-NLS-2$
		}
		ph.setLeftValue(leftValue);
		String rightValue = "";//$NON-NLS-1$
		if ( right_co != null && right_co.getValueList() != null )
		{
			ConstraintEnumeration right_check = right_co.getValueList();
			rightValue = (right_check.getValuesAsString()).replaceAll("'", "");//$NON-NLS-1$//$NON-NLS-2$
		}
		ph.setRightValue(rightValue);
		if ( left_co != null && right_co != null && !leftValue.equals(rightValue) )
		{
			ph.setModified(true);
			ph.setSelected(true);
		}
		return ph;
	}
	
	/** creates Range constraint property holder */
	public static EngPropertyHolder createRangeConstrPH(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co)
	{
		// The values shown come from getAVTsToString, but whether the holder is modified is
		// decided by haveEqualAVTs on begin and end values. Description changes alone therefore
		// never mark it.
		EngPropertyHolder ph = new EngPropertyHolder(RANGE_CONSTRAINT);
		ph.setDDLHolder(true);
		if ( left_co != null )
		{
			ph.setLeftValue(getAVTsToString(left_co));
		}
		else
		{
			ph.setLeftValue("");//$NON-NLS-1$
		}
		if ( right_co != null )
		{
			ph.setRightValue(getAVTsToString(right_co));
		}
		else
		{
			ph.setRightValue("");//$NON-NLS-1$
		}
		if ( left_co != null && right_co != null && !haveEqualAVTs(left_co, right_co))
		{
			
			ph.setModified(true);
			ph.setSelected(true);
		}
		return ph;
	}
	
	/**
	 * Consistency condition: compares the left and right constraint text.
	 *      both equal -> true
	 *      not equal  -> false
	 * @param left_co
	 * @param right_co
	 * @return true if both constraint texts are equal
	 */
	public static boolean isConstrCondConsistent(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co){
		// Each side's combined constraint text is requested with its name upper-cased; a null side
		// contributes "", and the result is an exact, case-sensitive comparison.
		String left_text = "";//$NON-NLS-1$
		String right_text = "";//$NON-NLS-1$
		if ( left_co != null )
		{
			left_text = left_co.getConstraintsText(left_co.getName().toUpperCase());
		}
		if ( right_co != null )
		{
			right_text = right_co.getConstraintsText(right_co.getName().toUpperCase());
		}
		if ( left_text.equals(right_text) ){
			return true;
		}
		return false;	
	}
	
	
	/** constructs string that contains all AVTs of the given object */
	private static String getAVTsToString(ContainedObject co){
		// Each AVT's values are followed by ",\n ", and the text is then cut at the last comma and
		// trimmed. Two AVTs showing "1-5" and "7" give "1-5,\n 7"; no AVTs give "".
		StringBuffer sb = new StringBuffer();
		Iterator it = co.getAVTs().iterator();
		while ( it.hasNext() )
		{
			AVT avt = (AVT)it.next();
			sb.append(avt.getValuesAsString()).append(",").append("\n "); //$NON-NLS-1$
		}
		int i = sb.lastIndexOf(",");//$NON-NLS-1$
		if ( i > 0 )
		{
			return sb.substring(0, i).trim();
		}
		return sb.toString().trim();
	}

	/** checks if both objects have the same AVTs */
	private static boolean haveEqualAVTs(ContainedObject left_co, ContainedObject right_co){
		// AVTs are compared by position, so the same ranges in a different order count as
		// different; a count mismatch or a non-AVT element also returns false.
		Object[] left_ar = left_co.getAVTs().toArray();
		Object[] right_ar = right_co.getAVTs().toArray();
		if ( left_ar.length != right_ar.length )
		{
			return false;
		}
		for (int i = 0; i < left_ar.length; i++)
		{
			if ( !(left_ar[i] instanceof AVT) || !(right_ar[i] instanceof AVT))
			{
				return false;
			}
			AVT left_avt = (AVT)left_ar[i];
			AVT right_avt = (AVT)right_ar[i];
			if ( !left_avt.getBeginValue().equals(right_avt.getBeginValue()) || 
				 !left_avt.getEndValue().equals(right_avt.getEndValue()) )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In DDL-only mode the right object is switched to its own constraints first; otherwise a
	 * right object using domain constraints is left untouched. A missing left check clears the
	 * right one. The right check object is reused when present, or else created with the left
	 * object's design, then assigned. copyTo is skipped when both sides already share the same
	 * instance.
	 */
	public static void copyCheckConstraint(ContainedObject left_co, ContainedObject right_co) {
		// in DDL only mode the right object stops using domain constraints so the copied values are visible
		if(DDL_ONLY){
			right_co.setUseDomainConstraints(false);
		}
		// right object uses its domain constraints: nothing to copy
		if ( right_co.getUseDomainConstraints() )
		{
			return;
		}

		AbstractConstraint left_c = left_co.getCheck();
		if ( left_c == null )
		{
			right_co.setCheck(null);
			return;
		}
		// reuse the right check constraint or create a new one, then copy the left one into it
		AbstractConstraint right_c = right_co.getCheck();
		if (right_c == null){
			right_c = new CheckConstraint();
			right_c.setDesign(left_co.getDesign());			
		}
		right_co.setCheck((CheckConstraint) right_c);
		if(right_c != left_c){
			left_c.copyTo(right_c);
		}
	}
	
	public static void copyLOVConstraint(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		// in DDL only mode the right object stops using domain constraints so the copied values are visible
		if(DDL_ONLY){
			right_co.setUseDomainConstraints(false);
		}
		if ( right_co.getUseDomainConstraints() )
		{
			return;
		}

		// The own value list is copied here, while the holder compared getValueList. A new list
		// gets the right object's design, unlike the check copy, which uses the left object's
		// design.
		AbstractConstraint left_c = left_co.getOwnValueList();
		if ( left_c == null )
		{
			right_co.setOwnValueList(null);
			return;
		}
		// reuse the right value list or create a new one, then copy the left one into it
		AbstractConstraint right_c = right_co.getOwnValueList();
		if (right_c == null){
			right_c = new ConstraintEnumeration();
			right_c.setDesign(right_co.getDesign());
		}
		right_co.setValueList((ConstraintEnumeration) right_c);
		if(right_c != left_c) {
			left_c.copyTo(right_c);
		}
	}
	
	public static void copyRangeConstraint(ContainedObject left_co, ContainedObject right_co) {
		// in DDL only mode the right object stops using domain constraints so the copied values are visible
		if(DDL_ONLY){
			right_co.setUseDomainConstraints(false);
		}
		// right object uses its domain constraints: nothing to copy
		if ( right_co.getUseDomainConstraints() ) {
			return;
		}
		// The right AVTs are cleared and rebuilt as new AVT objects from the left begin value, end
		// value and description, so the right side holds no left AVT instances.
		Iterator it = left_co.getAVTs().iterator();
		right_co.clearAVTs();
		while (it.hasNext())
		{
			AVT avt = (AVT)it.next();
			AVT newAVT = new AVT ( avt.getBeginValue(), avt.getEndValue(), avt.getDescription() );
			right_co.addAVT(newAVT);
		}
	}

	/**
	 * Compares two type strings ignoring spaces and case.
	 * @param leftType
	 * @param rightType
	 * @return true if the types differ
	 */
	public static boolean isTypesDifferent(String leftType, String rightType ) {
		// Splits on single spaces, drops empty parts and joins the rest, so "NUMBER (10, 2)"
		// becomes "NUMBER(10,2)" and equals "number(10,2)" ignoring case.
		String left = leftType;
		String[] parts = left.split(" ");
		left = "";
		for(String p : parts) {
			String s = p.trim();
			if(!s.isEmpty()) {
				left += s;
			}
		}
		String right = rightType;
		parts = right.split(" ");
		right = "";
		for(String p : parts) {
			String s = p.trim();
			if(!s.isEmpty()) {
				right += s;
			}
		}
		return !left.equalsIgnoreCase(right);
	}
	
	/**
	 * This method populates propertiesList with "data type" and "use" PropertyHolder-s.
	 */
	public static void processDataTypeAndUse(List propertiesList, ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		String left_type = left_co != null?getType(left_co):""; //$NON-NLS-1$
		String right_type = right_co != null?getType(right_co):""; //$NON-NLS-1$
		// The storage design comes from the left object's relational design when it has one,
		// otherwise from the right's; it stays null for non-relational designs, which disables
		// both synonym checks.
		StorageDesign sd = null;
		if (left_co != null && left_co.getDesignPart() instanceof RelationalDesign) {
			sd = ((RelationalDesign)left_co.getDesignPart()).getStorageDesign();
		} else if (right_co != null && right_co.getDesignPart() instanceof RelationalDesign) {
			sd = ((RelationalDesign)right_co.getDesignPart()).getStorageDesign();
		}
		// HIVE hack
		if( PropertiesComparator.HIVE_DATA_TYPES) {
			if(left_co != null && left_co instanceof Column) {
				left_type = left_co.getDataTypePresentationForHive();
			}
			if(right_co != null && right_co instanceof Column) {
				right_type = right_co.getDataTypePresentationForHive();
			}
		}

		String left_datatype_kind = left_co != null?decodeDataTypeKindToString(left_co):""; //$NON-NLS-1$
		String right_datatype_kind = right_co != null?decodeDataTypeKindToString(right_co):""; //$NON-NLS-1$

		EngPropertyHolder ph = new EngPropertyHolder(DATA_TYPE);
		ph.setDDLHolder(true);
		ph.setLeftValue(left_type);
		ph.setRightValue(right_type);
		// A textual type difference is checked against NUMBER synonyms, then FLOAT synonyms. Only
		// when neither matches is the holder marked modified and selected, and it is then
		// deselected if the types are compatible. For example, NUMBER(10,2) against DECIMAL(10,2)
		// on an Oracle design is a synonym and stays unmodified.
		if (left_co != null && right_co != null && isTypesDifferent(left_type, right_type) ) {
			boolean synonyms = isEqualToNumberDataType(sd, left_co, right_co);
			if(synonyms == false) {				
				synonyms = isEqualToFloatDataType(sd, left_co, right_co);
			}
			if ( !synonyms ) {
				
				ph.setModified(true);
				ph.setSelected(true);
				if(isDatatypeCompatible(left_co, right_co)) {
					ph.setSelected(false);
					
				}
			}
		}
		propertiesList.add(ph);

		// the data type kind setting is taken from the design settings
		boolean useDataTypeKind = false;
		if ( left_co != null ) {
			useDataTypeKind = left_co.getDesignPart().getDesign().getSettings().isUseDataTypeKindInCompare();
		} else if ( right_co != null ) {
			useDataTypeKind = right_co.getDesignPart().getDesign().getSettings().isUseDataTypeKindInCompare();
		}
		// use
		ph = new EngPropertyHolder(DATA_TYPE_KIND);
		ph.setLeftValue(left_datatype_kind);
		ph.setRightValue(right_datatype_kind);
		if     ( left_co != null && right_co != null )
		{
			// A kind difference is always marked modified. It is selected only when the setting is
			// on outside DDL-only mode; otherwise it is made non-editable and filtered. For
			// example, "Domain(D1)" against "Logical Type(VARCHAR)" is only shown when the setting
			// is off.
			if ( !left_datatype_kind.equals(right_datatype_kind))
			{
				
				ph.setModified(true);
				if (useDataTypeKind && !DDL_ONLY ) {
					ph.setSelected(true);
				} else {
					ph.setEditable(false);
					ph.setFiltered ( true);
				}
			}
		}
		propertiesList.add(ph);
	}
	
	/**
	 * Unlike the short-code overload, this returns fixed English text that includes the domain,
	 * logical or distinct type name; use values outside 0 to 4 give "".
	 */
	public static String decodeDataTypeKindToString(ContainedObjectWithDomain co) {
		short use = co.getUse();
		if (use == 0) {
			// Use 1 assumes a logical type is present. A null there throws
			// NullPointerException.
			return "Domain(" + (co.getDomain() != null ? co.getDomain().getName() : "")+")"; //$NON-NLS-1$
		} else if(use == 1) {
			return "Logical Type(" + co.getLogicalDatatype().getName()+")"; //$NON-NLS-1$
		} else if(use == 2) {
			if (co.getDistinctType() != null) {
				return "Distinct Type(" + co.getDistinctType().getName() + ")"; //$NON-NLS-1$
			}
			return "Missing Distinct Type"; //$NON-NLS-1$
		} else if(use == 3) {
			return "Structured Type"; //$NON-NLS-1$
		} else if(use == 4) {
			return "Collection Type"; //$NON-NLS-1$
		}
		return "";
	}
	
	// FLOAT, REAL and DOUBLE PRECISION are treated as synonyms
	private static boolean isEqualToFloatDataType(StorageDesign sd, ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		// Only Oracle storage designs are checked; any other or null design returns false.
		if(sd != null && sd instanceof StorageDesignOracle) {
			String rdbmsName = sd.getRDBMSType().getName();
			ContainedObjectWithDomain co = right_co; // store this column for future use
			Datatype leftDataType = left_co.getDataType();
			Datatype rightDataType = right_co.getDataType();
			String rightName = rightDataType.getName();
			String leftName = leftDataType.getName();
			// When either side is FLOAT and the other is FLOAT, REAL or DOUBLE PRECISION,
			// precisions are compared. A domain's precision replaces the object's own for use 0
			// with a domain. A blank precision then falls back to the logical type's default for
			// this RDBMS name. For example, left "" with no default and right "63" are synonyms.
			if( (FLOAT.equalsIgnoreCase(leftName) && 
					(FLOAT.equalsIgnoreCase(rightName) || REAL.equalsIgnoreCase(rightName) || DOUBLE.equalsIgnoreCase(rightName)) )
					|| (FLOAT.equalsIgnoreCase(rightName) && 
					(FLOAT.equalsIgnoreCase(leftName) || REAL.equalsIgnoreCase(leftName) || DOUBLE.equalsIgnoreCase(leftName)) ) ) {
				// see if we need to compare precision
				String rpr = right_co.getPrecision();
				if(right_co.getUse() == 0 && right_co.getDomain() != null) {
					rpr = right_co.getDomain().getPrecision();
				}
				String lpr = left_co.getPrecision();
				if(left_co.getUse() == 0 && left_co.getDomain() != null) {
					lpr = left_co.getDomain().getPrecision();
				}
				// if we have independent column we need to look at datatype default values
				if("".equals(lpr)) {
					Map map = (Map) left_co.getLogicalDatatype().getDefaultValues().get(rdbmsName);
					String pdf = (String)map.get("precision_default_value");
					if(pdf != null && !"".equals(pdf)) {
						lpr = pdf;
					}
				}
				if("".equals(rpr)) {
					Map map = (Map) right_co.getLogicalDatatype().getDefaultValues().get(rdbmsName);
					String pdf = (String)map.get("precision_default_value");
					if(pdf != null && !"".equals(pdf)) {
						rpr = pdf;
					}
				}							
				if (rpr.equalsIgnoreCase(lpr) ) {
					return true;	
				}
				// precision of 126 is default
				if(("".equals(lpr) && "126".equals(rpr)) || ("".equals(rpr) && "126".equals(lpr))) {
					return true;
				}				
				// precision of 63 is default
				if(("".equals(lpr) && "63".equals(rpr)) || ("".equals(rpr) && "63".equals(lpr))) {
					return true;
				}
			}
			// For the integer group, when the right name is an integer the sides are swapped, so
			// rightDataType and co refer to the left object. The other side then matches only as
			// NUMBER or NUMERIC with its own precision "38". Left NUMBER(38) against right INTEGER
			// follows this path and returns true.
			if((rightName.equalsIgnoreCase(INTEGER)) || (rightName.equalsIgnoreCase(INT)) || (rightName.equalsIgnoreCase(SMALLINT)) ||
					(leftName.equalsIgnoreCase(INTEGER)) || (leftName.equalsIgnoreCase(INT)) || (leftName.equalsIgnoreCase(SMALLINT))) {
				if((rightName.equalsIgnoreCase(INTEGER)) || (rightName.equalsIgnoreCase(INT)) || (rightName.equalsIgnoreCase(SMALLINT))) {
					// then store the one that is not integer
					leftDataType = right_co.getDataType();
					rightDataType = left_co.getDataType();
					co = left_co; // store this column for future use
					
				}
				// the other type matches if it is NUMBER or NUMERIC with precision 38
				rightName = rightDataType.getName();
				if( (rightName.equalsIgnoreCase(NUMBER)) || (rightName.equalsIgnoreCase(NUMERIC)) ) {
					if("38".equals(co.getPrecision())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when both types are VARCHAR2 with the same size and either the same units
	 * or neither unit equal to "CHAR". A "BYTE" unit against "" is compatible, while "CHAR"
	 * against "BYTE" is not.
	 */
	private static boolean isDatatypeCompatible(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		Datatype leftDataType = left_co.getDataType();
		Datatype rightDataType = right_co.getDataType();
		if(leftDataType.getName().equalsIgnoreCase(rightDataType.getName())) {
			if(leftDataType.getName().equalsIgnoreCase("VARCHAR2")) {				
				String leftSize = left_co.getSizeOnly();
				String rightSize = right_co.getSizeOnly();
				if(leftSize.equalsIgnoreCase(rightSize)) {
					String leftUnit = left_co.getUnits();
					String rightUnit = right_co.getUnits();
					if( leftUnit.equalsIgnoreCase(rightUnit) ||
					   ! ( ("CHAR".equals(leftUnit)) || ("CHAR".equals(rightUnit)) ) ) {  
						// if the units differ and at least one of them is CHAR the datatypes are incompatible
						return true;
					}
				}
			}
		}		
		return false;
	}
   
	/**
	 * Only Oracle storage designs are checked. NUMBER on one side matches NUMBER, NUMERIC, DECIMAL
	 * or DEC on the other, in either order.
	 */
	private static boolean isEqualToNumberDataType(StorageDesign sd, ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {
		if(sd != null && sd instanceof StorageDesignOracle) {
			String rdbmsName = sd.getRDBMSType().getName();
			ContainedObjectWithDomain co = right_co; // store this column for future use
			Datatype leftDataType = left_co.getDataType();
			Datatype rightDataType = right_co.getDataType();
			String rightName = rightDataType.getName();
			String leftName = leftDataType.getName();
			if( (NUMBER.equalsIgnoreCase(leftName) && 
					(NUMERIC.equalsIgnoreCase(rightName)  || DECIMAL.equalsIgnoreCase(rightName) 
							|| DEC.equalsIgnoreCase(rightName) || NUMBER.equalsIgnoreCase(rightName)) ) 
					|| (NUMBER.equalsIgnoreCase(rightName) && 
					(NUMERIC.equalsIgnoreCase(leftName)  || DECIMAL.equalsIgnoreCase(leftName) 
							|| DEC.equalsIgnoreCase(leftName) || NUMBER.equalsIgnoreCase(leftName)) ) ) {
				// see if we need to compare precision
				String rpr = right_co.getPrecision();
				// Precision and scale come from the domain for use 0 with a domain; blanks are
				// then filled from the logical type defaults for this RDBMS name.
				String rsc = right_co.getScale();				
				if(right_co.getUse() == 0 && right_co.getDomain() != null) {
					rpr = right_co.getDomain().getPrecision();
					rsc = right_co.getDomain().getScale();
				}
				String lpr = left_co.getPrecision();
				String lsc = left_co.getScale();				
				if(left_co.getUse() == 0 && left_co.getDomain() != null) {
					lpr = left_co.getDomain().getPrecision();
					lsc = left_co.getDomain().getScale();
				}
				// if we have independant column we need to look at datatype default values
				Map map = (Map) left_co.getLogicalDatatype().getDefaultValues().get(rdbmsName);
				if("".equals(lpr)) {
					String pdf = (String)map.get("precision_default_value");
					if(pdf != null && !"".equals(pdf)) {
						lpr = pdf;
					}
				}
				if("".equals(lsc)) {
					String pdf = (String)map.get("scale_default_value");
					if(pdf != null && !"".equals(pdf)) {
						lsc = pdf;
					}
				}
				map = (Map) right_co.getLogicalDatatype().getDefaultValues().get(rdbmsName);
				if("".equals(rpr)) {
					String pdf = (String)map.get("precision_default_value");
					if(pdf != null && !"".equals(pdf)) {
						rpr = pdf;
					}
				}
				if("".equals(rsc)) {
					String pdf = (String)map.get("scale_default_value");
					if(pdf != null && !"".equals(pdf)) {
						rsc = pdf;
					}
				}				
				// Equal precision and scale give a match. Otherwise one blank precision against
				// "38" matches regardless of scale: left "" and "" with no defaults against right
				// "38" and "0" fails the first test and passes the second.
				if (rpr.equalsIgnoreCase(lpr) && rsc.equalsIgnoreCase(lsc) ) {
					return true;	
				}
				// precision of 38 is default
				if(("".equals(lpr) && "38".equals(rpr)) || ("".equals(rpr) && "38".equals(lpr))) {
					return true;
				}
			}
			if((rightName.equalsIgnoreCase(INTEGER)) || (rightName.equalsIgnoreCase(INT)) || (rightName.equalsIgnoreCase(SMALLINT)) ||
					(leftName.equalsIgnoreCase(INTEGER)) || (leftName.equalsIgnoreCase(INT)) || (leftName.equalsIgnoreCase(SMALLINT))) {
				if((rightName.equalsIgnoreCase(INTEGER)) || (rightName.equalsIgnoreCase(INT)) || (rightName.equalsIgnoreCase(SMALLINT))) {
					// then store the one that is not integer
					leftDataType = right_co.getDataType();
					rightDataType = left_co.getDataType();
					co = left_co; // store this column for future use
					
				}
				// the other type matches if it is NUMBER or NUMERIC with precision 38
				rightName = rightDataType.getName();
				if( (rightName.equalsIgnoreCase(NUMBER)) || (rightName.equalsIgnoreCase(NUMERIC)) ) {
					if("38".equals(co.getPrecision())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
