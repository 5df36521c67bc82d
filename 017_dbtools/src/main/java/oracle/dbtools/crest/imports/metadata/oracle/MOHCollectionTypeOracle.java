/*
 * Fills in the collection types (nested tables and varrays) that an earlier pass already placed in
 * the Oracle storage design as proxies. generate walks every object the incomplete-type handler
 * collected and keeps those typed COLLECTION. For each one it finds the matching proxy by owner
 * and name and passes the proxy's collection type to initProperties. initProperties reads that
 * type's catalogue rows and sets the collection kind, its bound and its element type. The
 * statement field is shared by the two methods: initProperties prepares it on first use and reuses
 * it for later types, while generate resets it beforehand and closes it when done.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTypeIncompleteOraclev9i;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHCollectionTypeOracle extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "COLLECTION";
    private static final Logger LOGGER = new Logger(MOHCollectionTypeOracle.class);
    /**
     * Picks dba_coll_types over all_coll_types when the query is built; false unless the
     * two-argument constructor sets it.
     */
    protected boolean dbaUser = false;

    
    public MOHCollectionTypeOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    public MOHCollectionTypeOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;  
    }
    
    @Override
	public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Query shared by the initProperties calls of one generate run; it is only meaningful between
     * generate's reset and its finally block.
     */
    PreparedStatement statement = null;
    public void generate(Connection sqlConnection, final List selectedObjects, ImportLogger importLog) throws SQLException {
		TimeLog.log("Type Collection begin");
    	// Reset so each run prepares the statement on the connection it was given rather than
    	// reusing one from an earlier run.
    	statement = null;
    	try{
    		StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
    		MOHTypeIncompleteOraclev9i typeInc = ((DBMExtractionHandlerOracle)getDbmeHandler()).getMOHTypeIncompleteOraclev9i();
    		Iterator it = typeInc.getAllTypes().iterator();
    		while(it.hasNext()){
    			DBObject dbo = (DBObject)it.next();
    			if (dbo.getType().equals(OBJECT_TYPE)){
    				String name = dbo.getName();
    				String owner = dbo.getSchema();
					CollectionTypeProxyOracle proxy = (CollectionTypeProxyOracle)storage.getCollectionTypeProxySet().getByOwnerAndName(owner, name);
					// Collections with no proxy in the storage design are skipped without a log
					// entry.
					if (proxy != null) {
						CollectionType type = (CollectionType)proxy.getCollectionType();
						initProperties(sqlConnection, type, proxy);
						stampModelObject(proxy, proxy.getOwner().getName(), type.getName());
					}
    			}
    		}
    	}finally{ 
    		Closeables.close(statement);
    	}
		TimeLog.log("Type Collection end");
    }

    private void initProperties(Connection sqlConnection, CollectionType type, CollectionTypeProxyOracle proxy) throws SQLException {
        // Preparing happens outside the try below, so a failure here leaves generate as an
        // SQLException, whereas failures while reading rows are only logged.
        if (statement == null) {
            StringBuffer buffer;
            buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("COLL_TYPE").append(',');
            buffer.append("UPPER_BOUND").append(',');
            buffer.append("ELEM_TYPE_MOD").append(',');
            buffer.append("ELEM_TYPE_OWNER").append(',');
            buffer.append("ELEM_TYPE_NAME").append(',');
            buffer.append("LENGTH").append(',');
            buffer.append("PRECISION").append(',');
            buffer.append("SCALE").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append((dbaUser)?"dba_coll_types":"all_coll_types").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("TYPE_NAME").append('=').append('?');
            String sql = buffer.toString();
            statement = sqlConnection.prepareStatement(sql);
        }

        ResultSet rs = null;
        try {
            statement.setString(1, proxy.getOwner().getName());
            statement.setString(2, type.getName());
            rs = statement.executeQuery();            
            RDBMSType dbtype = getStorageDesign().getRDBMSType();
            if (rs != null) {
                while (rs.next()) {
                    String collType = rs.getString("COLL_TYPE");
                    String elementTypeName = rs.getString("ELEM_TYPE_NAME");
                    String elementTypeMod = rs.getString("ELEM_TYPE_MOD"); 
                    String maxElem = rs.getString("UPPER_BOUND");
                    String dt_owner = rs.getString("ELEM_TYPE_OWNER");
                    String lenght = rs.getString("LENGTH");
                    // getInt returns 0 for SQL NULL, so element types without precision or scale
                    // record 0.
                    int prec = rs.getInt("PRECISION");
                    int scale = rs.getInt("SCALE");

                    // Any value other than TABLE, compared case-insensitively, is treated as an
                    // array. For arrays, a null or non-numeric UPPER_BOUND makes parseInt throw;
                    // the catch below logs it, and later rows of this type are not read.
                    if (collType.equalsIgnoreCase("TABLE"))
                    	type.setCollectionType();
                    else{
                    	type.setArrayType();
	                    type.setMaxElement(Integer.parseInt(maxElem));
                    }

                    TypeElement element = initElementType(type, elementTypeName);
                    type.setElementType(element);
                    String nativeType = elementTypeName;

					boolean typeFound = false;
                    // Worked examples: owner HR, name ADDR_T and no modifier give HR.ADDR_T. Name
                    // Addr_T gives HR."Addr_T", because a name that differs from its upper-case
                    // form is quoted. Modifier REF adds a REF prefix, giving REF HR.ADDR_T.
                    // XMLTYPE stays unqualified and becomes REF XMLTYPE only with REF.
                    if (dt_owner != null) {
						if (elementTypeName.equals("XMLTYPE")){
						    if("REF".equalsIgnoreCase(elementTypeMod))
								nativeType = "REF XMLTYPE";
						}else{
							if(!elementTypeName.equals(elementTypeName.toUpperCase()))								
								nativeType = '\"'+ elementTypeName + '\"';   
							nativeType = dt_owner + "."+ nativeType;   
							if("REF".equalsIgnoreCase(elementTypeMod))
								nativeType = "REF " + nativeType;
						}		
					
						// Model lookups use the element name only, not the owner. A matching
						// structured type is linked and flagged as a reference when the modifier
						// is REF. A non-REF XMLTYPE is not linked and falls through to the
						// logical-type mapping. If no structured type matches, a collection type
						// of that name is tried.
						StructuredType st = (StructuredType)type.getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(elementTypeName);
						if (st != null){
							if ("REF".equalsIgnoreCase(elementTypeMod)){
								element.setType(st);
                        		element.setReference(true);
								typeFound = true;
							}else if(!elementTypeName.equalsIgnoreCase("XMLTYPE")){
								element.setType(st);
								typeFound = true;
							}
						}else{
							CollectionType ct = (CollectionType)type.getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(elementTypeName);
							if (ct != null){
								element.setType(ct);
								typeFound = true;
							}
						}
                    }

					element.setNativeDataType(nativeType);		
					// Built-in element types, and owned types with no model counterpart, resolve
					// to a logical datatype. The name mapping is tried first, then the native type
					// list by plain name, then by owner-qualified name. If all fail, the type set
					// is null while size, scale and precision are still recorded.
					if (!typeFound){
						String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(elementTypeName);
	                    LogicalDatatype logDatatype = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), usedDatatype);        
						NativeDBType nt = null;
	                    if ( (logDatatype == null) ){
	                        nt = StandardDatatypeNames.getNativeDBType(dbtype, usedDatatype);
	                        if (nt == null && dt_owner != null){
								nt = StandardDatatypeNames.getNativeDBType(dbtype, dt_owner + "." + usedDatatype);    
							}	
	                        if (nt != null)
	                        	logDatatype = nt.getLogicalDatatype();
	                    }

						element.setType(logDatatype);				
						element.setSize(lenght);
						element.setScale(scale);
						element.setPrecision(prec);
					}
                }
                rs.close();
            }
        }catch (Exception e) {
            LOGGER.error("MOHCollectionTypeOracle.initProperties():", e);
        }finally{
            Closeables.close(rs);
        }
    }
    
    /**
     * Creates an empty element in the parent's design part and design, with the parent set; the
     * caller assigns its type afterwards.
     */
    private TypeElement initElementType(CollectionType parent, String elementTypeName) {
        TypeElement element = new TypeElement(parent.getDesignPart(), null);
        element.setDesign(parent.getDesign());
        element.setParent(parent);
        return element;
    }
}
