/*
 * Imports foreign keys for every table already in the relational design by reading JDBC
 * imported-key metadata. For each table, rows are first grouped into FKHelper records keyed by
 * referenced table and constraint name, with columns kept in row order. Each group is then
 * resolved to a primary or unique key on the referenced table and turned into a foreign-key
 * association on the referencing table. Missing columns on either side are created along the way,
 * and the JDBC delete-rule code is translated to a rule name. Groups whose referenced key cannot
 * be found produce no association.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.logging.ImportLogger;

public class MOHForeignKey extends AbstractMOHandler {
	
	public static final String OBJECT_TYPE = "FOREIGN KEY";

	public MOHForeignKey(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}	
	@Override
	public String getType() {
		return OBJECT_TYPE;
	}
	/**
	 * Uses a null catalog and the table's schema property, so a table without that property is
	 * looked up with a null schema.
	 */
	protected ResultSet getImportedKeys(DatabaseMetaData dbmd, Table table) throws SQLException {
		return dbmd.getImportedKeys(null, table.getProperty(SCHEMA_PROPERTY), table.getName());
	}
	/**
	 * Collects the rows of one foreign key: the referencing and referenced column names are paired
	 * by list position.
	 */
	private static class FKHelper
	{
		public List pkColNames = new ArrayList();
		public List fkColNames = new ArrayList();
		public String fkDELETE_RULE = "";
		public String fk_NAME = null;
		public String pk_NAME = null;
		public Table pkTable = null;
	}
            
	/**
	 * Matches helpers by identity of the referenced table. A non-empty fkName must also match
	 * fk_NAME, ignoring case, while a null or empty fkName takes the first helper for that table.
	 * Example: rows of FK_A, FK_A and FK_B, all referencing DEPT, give two helpers, with FK_A
	 * holding two column pairs.
	 */
	private FKHelper getFKHelperFor(Table pkTable, List<FKHelper> list, String fkName)
	{
		Iterator<FKHelper> it = list.iterator();
		while (it.hasNext())
		{
			FKHelper next = it.next();
			if (next.pkTable == pkTable)
			{
				if (fkName !=null && !"".equals(fkName))
				{
					if (fkName.equalsIgnoreCase(next.fk_NAME))
					{
						return next;
					}
				}
				else
				{
					return next;
				}
				
				
			}
		}
		// No match found, so a new helper is appended and later rows of the same key will find it.
		FKHelper fkHelper = new FKHelper();
		fkHelper.pkTable = pkTable;
		list.add(fkHelper);
		return fkHelper;
	}
	/**
	 * Requires the referenced tables to be in the design already, because a referenced table that
	 * cannot be found there causes its rows to be skipped.
	 */
	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		DatabaseMetaData dbmd = sqlConnection.getMetaData();
		Object[] tables = getDesign().getRelationalDesign().getTableSet().toArray();
		for (int i = 0; i < tables.length; i++)
		{
			Table table = (Table) tables[i];
			try (ResultSet rs = getImportedKeys(dbmd, table);) {
			List fkHelpers = new ArrayList();
			if (rs != null) {
			      while (rs.next())
			      {
			        
			        // Positions follow the standard getImportedKeys layout: 2 is the referenced
			        // schema, 3 the table, 4 the column, 8 the referencing column, 11 the delete
			        // rule, 12 the foreign-key name and 13 the referenced key name.
			        String schema = rs.getString(2);
				String pkTABLE_NAME = rs.getString(3);
				String pkCOLUMN_NAME = rs.getString(4);
				String fkCOLUMN_NAME = rs.getString(8);
				String fkDELETE_RULE = rs.getString(11);
				String fk_NAME = rs.getString(12);
				String pk_NAME = rs.getString(13);
				String pkTableName = pkTABLE_NAME;
				
				Table pkTable = null;
				// Looks up by schema and name when the driver reports a schema, and by name alone
				// otherwise.
				if (schema != null && !schema.isEmpty())
				{
				  pkTable = (Table)getDesign().getRelationalDesign().getTableSet().getBySchemaAndName(schema, pkTableName);
				}
				else
				{
				  pkTable = (Table)getDesign().getRelationalDesign().getTableSet().getByName(pkTableName);
				}
				
				if (pkTable != null)
				{
					FKHelper fkHelper = getFKHelperFor(pkTable, fkHelpers, fk_NAME);
					// Each row overwrites these fields, so the last row of a group sets the values
					// used.
					fkHelper.fk_NAME = fk_NAME;
					fkHelper.pk_NAME = pk_NAME;
					fkHelper.fkDELETE_RULE = fkDELETE_RULE;
					// A row with a null referencing column adds no pair, which keeps the two name
					// lists the same length.
					if (fkCOLUMN_NAME != null)
					{
						fkHelper.fkColNames.add(fkCOLUMN_NAME);
						fkHelper.pkColNames.add(pkCOLUMN_NAME);
					}
				}
			      } 
			      rs.close();
			      Iterator<FKHelper> fkit = fkHelpers.iterator();
			      while (fkit.hasNext()) {
				FKHelper next = fkit.next();
				Table pkTable = next.pkTable;
				if (pkTable != null)
				{
					Index index = null;
					// With no key name reported, the referenced key is matched by its column names
					// in order; otherwise it is looked up by name.
					if (next.pk_NAME == null)
					{
						index = getUniqueIndexForColumnNames(pkTable, next.pkColNames);
					}
					else
					{
						index = pkTable.getPKorUKWithName(next.pk_NAME);
					}
					FKIndexAssociation fkass = null;
					Column column = null;
	                // A null index skips the whole group, so no association is created for it.
	                if (index != null) {
	                	// fkass is declared outside this loop: it is found or created on the first
	                	// column pair and reused for the rest, so all columns of one key join one
	                	// association.
	                	for (int f = 0; f < next.fkColNames.size(); f++) {
	                		String pkColumnName = (String)next.pkColNames.get(f);
	                		if (pkColumnName != null) {
		                		column = (Column) pkTable.getElementByName(pkColumnName);
		                		// A referenced column missing from the model is created and added
		                		// to the matched index so that the key covers it.
		                		if (column == null) {
		                			column = pkTable.createColumn();
		                			column.setName(pkColumnName);
									stampModelObject(column, pkTable.getName(), pkColumnName);
		                			index.add(column);
		                		}
	                		}

	                		String fkColumnName = (String)next.fkColNames.get(f);
	                		// A missing referencing column is created on the table but is not
	                		// added to any index here; it joins the local FK index below.
	                		Column fkColumn = (Column) table.getElementByName(fkColumnName);
	                		if (fkColumn == null) {
	                			fkColumn = table.createColumn();
	                			fkColumn.setName(fkColumnName);
								stampModelObject(fkColumn, table.getName(), fkColumnName);
	                		}
	                		String fkName = next.fk_NAME;
	                		// An existing association with the same name, ignoring case, is
	                		// reused, and its delete rule is left as it is.
	                		if (fkName != null) {
	                			FKIndexAssociation fkis[] = table.getFKAssociations();
	                			for (int j = 0; j < fkis.length; j++) {
	                				FKIndexAssociation fkia = fkis[j];
	                				if (fkia.getName().equalsIgnoreCase(fkName)) {
	                					fkass = fkia;	              
	                				    break;
	                				}
	                			}
	                		}
	                		if (fkass == null) {
		                	    fkass = table.addFK(index);
	                	        if (fkName != null) {
		                	        fkass.setName(fkName);
		                	        fkass.getLocalFKIndex().setName(fkName);
									stampModelObject(fkass, table.getSchema(), fkName);
		                	    }	 
		   					    int deleteRule;
							    try {
								  // The driver returns the rule as text, so it is parsed; a null
								  // or non-numeric value falls back to NO ACTION.
								  deleteRule = Integer.valueOf(next.fkDELETE_RULE);
	                			}
	                			catch (Exception e) {
								  deleteRule = java.sql.DatabaseMetaData.importedKeyNoAction;
	                	        }
	                			switch (deleteRule)
	                			{
	                			  case java.sql.DatabaseMetaData.importedKeyCascade:
	                				fkass.setDeleteRule("CASCADE"); //NOI18N
	                			    break;
	                			  case java.sql.DatabaseMetaData.importedKeyRestrict: 
	                				fkass.setDeleteRule("RESTRICT"); //NOI18N
	                			    break;
	                			  case java.sql.DatabaseMetaData.importedKeySetNull: 
	                			    fkass.setDeleteRule("SET NULL"); //NOI18N
	                			    break;
	    						  case java.sql.DatabaseMetaData.importedKeyNoAction: 
	             			        fkass.setDeleteRule("NO ACTION"); //NOI18N
	             			        break;
	             			      // Any other code, such as importedKeySetDefault, leaves the
	             			      // delete rule unset.
	             			      default:
	             				    break;
	             			    }              			     
	                		}
	                    	// Links the referencing column to its referenced column, which is null
	                    	// when the referenced name was null, and adds it to the association's
	                    	// local index.
	                    	fkColumn.addFKAssociation(column, fkass);	
	                    	fkass.getLocalFKIndex().add(fkColumn);
	                	}
                	}
	                // Run once after all columns are attached, so the derived mandatory and edge
	                // settings reflect the complete column set.
	                if (fkass != null) {
	                  fkass.resetMandatoryUsingColumns();
	                  fkass.resetEdgeParams();
	                }
				}
			      }
			   } 
			}
		}

	}
	
    /**
     * Checks the primary key first, then each key whose index state is "Unique Constraint"
     * ignoring case, and returns the first one whose columns match names; otherwise returns null.
     */
    public static Index getUniqueIndexForColumnNames(Table table, List names) {
    	Index ind = (Index)table.getPK();
    	if (ind != null && isIndexForColumnNames(ind,names)) {
    		return ind;
    	}
    	Index[] inds = (Index[])table.getKeys();
    	for (int i = 0; i<inds.length; i++) {
    		if (inds[i].getIndexState().equalsIgnoreCase("Unique Constraint") && 
    			isIndexForColumnNames(inds[i], names)) {
    			return inds[i];
    		}
    	}
    	return null;
    }
    
    /**
     * Requires the same count and a positional, case-insensitive name match. Example: names [ID,
     * CODE] match columns (id, code) but not (code, id).
     */
    private static boolean isIndexForColumnNames(Index index, List names) {
    	Column[] columns = (Column[])index.getElements();
    	if (columns.length != names.size()) return false;    	
    	for (int i=0; i<columns.length; i++) {
    		if (!columns[i].getName().equalsIgnoreCase((String)names.get(i)))
    		return false;
    	}
    	return true;
    }
	
}
