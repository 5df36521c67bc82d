/*
 * Adds PL/SQL-specific data types to a chain of type providers. A static table maps each PL/SQL
 * type name to another type name plus attribute overrides, and the builder wires a new instance to
 * the extension access, to the next provider resolved from a super provider URI, and to that
 * table. For types that name an owner, a name and a subname, the refine step uses MetadataLoader
 * over a borrowed, locked connection to fill in the data type, the collection element type or the
 * components. If none of that resolves, it tries one SQL synonym. The support check admits global
 * types, or package types whose base is a record or a PL/SQL table. The expanded-metadata filter
 * keeps the cursor implementation class only for the type that resolves to it.
 */
package oracle.dbtools.raptor.datatypes.oracle.plsql;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension;
import oracle.dbtools.raptor.datatypes.DataTypeProvider;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.AbstractDataTypeProviderImpl;
import oracle.dbtools.raptor.datatypes.metadata.ArgMetadata;
import oracle.dbtools.raptor.datatypes.metadata.MetadataLoader;

/**
 * The class is final, and external code gets instances only as a PLSQLDataTypeProviderAccess
 * returned by Builder.build.
 */
public final class OraclePLSQLDataTypeFactory extends AbstractDataTypeProviderImpl {
    
    /**
     * One access object per factory instance, created with it, so every caller of
     * getDataTypeProviderAccess gets the same object.
     */
    private final PLSQLDataTypeProviderAccess providerAccess = new PLSQLDataTypeProviderAccess();
    
    /**
     * This is a non-static inner class, so each access object is bound to the factory that created
     * it and hands out that instance as its provider.
     */
    public class PLSQLDataTypeProviderAccess implements DataTypeProvider.DataTypeProviderAccess {

        protected PLSQLDataTypeProviderAccess() {
        }

        @Override
        public DataTypeProvider getDataTypeProvider() {
            return OraclePLSQLDataTypeFactory.this;
        }

        @Override
        public DataTypeFactoryExtension.ExtensionAccess getExtensionAccess() {
            return OraclePLSQLDataTypeFactory.this.getExtensionAccess();
        }

        @Override
        public DataTypeFactory getDataTypeFactory() {
            // The factory is reached through the extension access rather than stored here, so it
            // follows whatever extension access the outer instance reports.
            return getExtensionAccess().getDataTypeFactory();
        }
    }
    
    /**
     * The return type is narrowed to the inner access class, which lets Builder.build return it
     * without a cast.
     */
    @Override
    protected PLSQLDataTypeProviderAccess getDataTypeProviderAccess() {
        return providerAccess;
    }
    
    /**
     * The given URI becomes this provider's identifier once build runs.
     */
    public static OraclePLSQLDataTypeFactory.Builder builder(URI dataTypeProviderURI) {
        return new Builder(dataTypeProviderURI);
    }
    
    /**
     * Before build, callers set the extension access and the super provider URI. Both setters
     * return this Builder, so calls can be chained.
     */
    public static final class Builder extends AbstractDataTypeProviderImpl.Builder {

        /**
         * Exposes the provider URI as a constant for callers; nothing in this class reads it.
         */
        public static final URI ID;

        static {
            // The literal is parsed once when Builder is loaded; if parsing threw, ID would stay
            // null.
            URI tmpURI = null;
            try {
                tmpURI = new URI("http://www.oracle.com/raptor/datatypes/providers/plsql/");
            } catch (URISyntaxException ex) {
            }
            ID = tmpURI;
        }

        private Builder(URI dataTypeProviderURI) {
            super(dataTypeProviderURI);
        }

        @Override
        public PLSQLDataTypeProviderAccess build() {
            // The provider resolved from the super provider URI becomes the next provider in the
            // chain. Every instance shares the same static typeMetadataProps table.
            OraclePLSQLDataTypeFactory datatypeFactory = new OraclePLSQLDataTypeFactory(getExtensionAccess(), getDataTypeProviderURI(), getExtensionAccess()
                    .resolveDataTypeProvider(getSuperDataTypeProviderURI()), typeMetadataProps);
            // Returns the access wrapper rather than the factory; the factory itself is reached
            // through getDataTypeProvider.
            return datatypeFactory.getDataTypeProviderAccess();
        }

        /**
         * These setter overrides only narrow the return type, so chained calls keep the Builder
         * type.
         */
        @Override
        public Builder setExtensionAccess(DataTypeFactoryExtension.ExtensionAccess extensionAccess) {
            super.setExtensionAccess(extensionAccess);
            return this;
        }

        @Override
        public Builder setSuperDataTypeProviderURI(URI superDataTypeProvider) {
            super.setSuperDataTypeProviderURI(superDataTypeProvider);
            return this;
        }
    }
    
    /**
     * Holds the class name, so customFilterExpandedTypeMetadata can compare it by string against
     * the expanded metadata's impl class name.
     */
    private static final String CURSOR_FOR_NAME = CURSOR_FOR.class.getName();

    private static OraclePLSQLDataTypeFactory instance;

    /**
     * Each key maps to a pair of another type name and attribute overrides, which forms chains.
     * For example, REF CURSOR leads to CURSOR, which leads to PL/SQL CURSOR_FOR, whose entry has a
     * null name and supplies its own type code and impl class. The named String constants used as
     * keys are compile-time constants, so they are inlined even though they are declared below
     * this initializer.
     */
    private static final Map<String, NamedValue<Map<TypeMetadata.Attribute, Object>>> typeMetadataProps = new HashMap<String, NamedValue<Map<TypeMetadata.Attribute, Object>>>() {
        {
            put("PL/SQL BOOLEAN", new NamedValue<>("BOOLEAN", null));
            // BINARY_INTEGER builds on INTEGER and names its own implementation class. Several
            // integer subtypes below build on BINARY_INTEGER in turn.
            put("BINARY_INTEGER", new NamedValue<>("INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "BINARY_INTEGER");
                   put (TypeMetadata.Attribute.IMPL_CLASS, BINARY_INTEGER.class);
               }
            }));
            // FLOAT builds on NUMBER with type code 6. DOUBLE PRECISION (code 8) and REAL (code 7)
            // then build on FLOAT, changing only the type code and base type.
            put("FLOAT", new NamedValue<>("NUMBER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put (TypeMetadata.Attribute.TYPE_CODE, 6);
                   put(TypeMetadata.Attribute.BASE_TYPE, "FLOAT");
                   put (TypeMetadata.Attribute.IMPL_CLASS, FLOAT.class);
               }
            }));
            put("DOUBLE PRECISION", new NamedValue<>("FLOAT", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put (TypeMetadata.Attribute.TYPE_CODE, 8);
                   put(TypeMetadata.Attribute.BASE_TYPE, "DOUBLE PRECISION");
               }
            }));
            put("REAL", new NamedValue<>("FLOAT", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put (TypeMetadata.Attribute.TYPE_CODE, 7);
                   put(TypeMetadata.Attribute.BASE_TYPE, "REAL");
               }
            }));
            // PLS_INTEGER changes only its base type name, so it keeps BINARY_INTEGER's
            // implementation class.
            put("PLS_INTEGER", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "PLS_INTEGER");
               }
            }));
            put("NATURAL", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "NATURAL");
                   put (TypeMetadata.Attribute.IMPL_CLASS, NATURAL.class);
               }
            }));
            put("NATURALN", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "NATURALN");
                   put (TypeMetadata.Attribute.IMPL_CLASS, NATURALN.class);
               }
            }));
            put("POSITIVE", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "POSITIVE");
                   put (TypeMetadata.Attribute.IMPL_CLASS, POSITIVE.class);
               }
            }));
            put("POSITIVEN", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "POSITIVEN");
                   put (TypeMetadata.Attribute.IMPL_CLASS, POSITIVEN.class);
               }
            }));
            put("SIMPLE_INTEGER", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "SIMPLE_INTEGER");
                   put (TypeMetadata.Attribute.IMPL_CLASS, SIMPLE_INTEGER.class);
               }
            }));
            put("SIGNTYPE", new NamedValue<>("BINARY_INTEGER", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.BASE_TYPE, "SIGNTYPE");
                   put (TypeMetadata.Attribute.IMPL_CLASS, SIGNTYPE.class);
               }
            }));
            // The three chain heads here have a null name and carry their own negative type code
            // and impl class: index table -14, record -333, cursor -10.
            put(PLSQL_INDEX_TABLE_NAME, new NamedValue<>(null, new HashMap<TypeMetadata.Attribute, Object>() {
               {
                    put (TypeMetadata.Attribute.TYPE_CODE, -14);
                    put(TypeMetadata.Attribute.IMPL_CLASS, PLSQL_INDEX_TABLE.class);
                    // TYPE_COMPONENTS is stored as an explicit null key. customRefineTypeMetadata
                    // loads index-table components only when this attribute reads as null.
                    put(TypeMetadata.Attribute.TYPE_COMPONENTS, null);
               }
            }));
            put(PLSQL_RECORD, new NamedValue<>(null, new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put (TypeMetadata.Attribute.TYPE_CODE, -333);
                   put(TypeMetadata.Attribute.IMPL_CLASS, RECORD.class);
                   put(TypeMetadata.Attribute.TYPE_COMPONENTS, null);
               }
           }));
           // The collection names chain as PL/SQL TABLE to PL/SQL INDEX TABLE, and TABLE to VARRAY
           // to VARYING ARRAY to ARRAY. TABLE also keeps TABLE as its base type.
           put(PLSQL_TABLE, new NamedValue<>(PLSQL_INDEX_TABLE_NAME, null));
           put(VARYING_ARRAY, new NamedValue<>(ARRAY, null));
           put(VARRAY, new NamedValue<>(VARYING_ARRAY, null));
           put(TABLE, new NamedValue<>(VARRAY, new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put (TypeMetadata.Attribute.BASE_TYPE, TABLE);
               }
           }));
           // Each fixed-precision entry adds a precision or scale of 9 to its SQL type, and the
           // matching *_UNCONSTRAINED name points at it. For example, TIMESTAMP_UNCONSTRAINED
           // resolves to TIMESTAMP(9), which is TIMESTAMP with scale 9.
           put("TIMESTAMP(9)", new NamedValue<String, Map<TypeMetadata.Attribute, Object>>("TIMESTAMP", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.DATA_SCALE, 9);
               }
           }));
           put("TIMESTAMP_UNCONSTRAINED", new NamedValue<>("TIMESTAMP(9)", null));
           put("TIMESTAMP(9) WITH TIME ZONE", new NamedValue<>("TIMESTAMP WITH TIME ZONE", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.DATA_SCALE, 9);
               }
           }));
           put("TIMESTAMP_TZ_UNCONSTRAINED", new NamedValue<>("TIMESTAMP(9) WITH TIME ZONE", null));
           put("TIMESTAMP(9) WITH LOCAL TIME ZONE", new NamedValue<>("TIMESTAMP WITH LOCAL TIME ZONE", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.DATA_SCALE, 9);
               }
           }));
           put("TIMESTAMP_LTZ_UNCONSTRAINED", new NamedValue<>("TIMESTAMP(9) WITH LOCAL TIME ZONE", null));
           // Day-to-second intervals get both a day precision and a fractional-second scale of 9.
           // Year-to-month intervals below get only a precision of 9.
           put("INTERVAL DAY(9) TO SECOND(9)", new NamedValue<String, Map<TypeMetadata.Attribute, Object>>("INTERVAL DAY TO SECOND", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.DATA_PRECISION, 9);
                   put(TypeMetadata.Attribute.DATA_SCALE,  9 );
               }
           }));
           put("DSINTERVAL_UNCONSTRAINED", new NamedValue<>("INTERVAL DAY(9) TO SECOND(9)", null));
           put("INTERVAL YEAR(9) TO MONTH", new NamedValue<String, Map<TypeMetadata.Attribute, Object>>("INTERVAL YEAR TO MONTH", new HashMap<TypeMetadata.Attribute, Object>() {
               {
                   put(TypeMetadata.Attribute.DATA_PRECISION, 9);
               }
           }));
           put("YMINTERVAL_UNCONSTRAINED", new NamedValue<>("INTERVAL YEAR(9) TO MONTH", null));
           put("PL/SQL CURSOR_FOR", new NamedValue<>(null, new HashMap<TypeMetadata.Attribute, Object>() {
               {
                    put (TypeMetadata.Attribute.TYPE_CODE, -10);
                    put(TypeMetadata.Attribute.IMPL_CLASS, CURSOR_FOR.class);
               }
            }));
           put("CURSOR", new NamedValue<>("PL/SQL CURSOR_FOR", null));
           put("REF CURSOR", new NamedValue<>("CURSOR", null));
        }
    };

    /**
     * The public constructor lets callers build an instance with any provider chain and property
     * table, not only the static one the Builder passes.
     */
    public OraclePLSQLDataTypeFactory(
            DataTypeFactoryExtension.ExtensionAccess extensionAccess, URI dataTypeProviderURI, DataTypeProvider next, Map<String, NamedValue<Map<TypeMetadata.Attribute, Object>>> typeMetadataProps) {
        super(extensionAccess, dataTypeProviderURI, next, typeMetadataProps);
    }

    /**
     * These are the names that identify record and collection types in the table above and in the
     * checks below.
     */
    private static final String PLSQL_RECORD = "PL/SQL RECORD";
    private static final String PLSQL_INDEX_TABLE_NAME = "PL/SQL INDEX TABLE";
    private static final String PLSQL_TABLE = "PL/SQL TABLE";
    private static final String TABLE = "TABLE";
    private static final String ARRAY = "ARRAY";
    private static final String VARRAY = "VARRAY";
    private static final String VARYING_ARRAY = "VARYING ARRAY";
    
    /**
     * True for all seven record and collection names. This is wider than isSupportedType, which
     * leaves out TABLE, ARRAY, VARRAY and VARYING ARRAY.
     */
    protected boolean isStructuredType(String typeName) {
        return PLSQL_RECORD.equals(typeName) 
                || PLSQL_TABLE.equals(typeName) 
                || PLSQL_INDEX_TABLE_NAME.equals(typeName)
                || TABLE.equals(typeName)
                || ARRAY.equals(typeName)
                || VARRAY.equals(typeName)
                || VARYING_ARRAY.equals(typeName);
    }

    protected boolean isSupportedType(String typeName) {
        return PLSQL_RECORD.equals(typeName) 
                || PLSQL_TABLE.equals(typeName) 
                || PLSQL_INDEX_TABLE_NAME.equals(typeName);
    }
    
    /**
     * A type passes only if the superclass accepts it and one of two cases holds. Either both type
     * name and subname are null, or both are set and the base type is a record, PL/SQL TABLE or
     * PL/SQL INDEX TABLE. For example, name PKG with subname T and base PL/SQL RECORD passes. The
     * same type with base NUMBER, or any type with only one of name and subname set, is rejected.
     */
    @Override
    protected boolean customSupportedType(TypeMetadata typeMetadata) {
        // check if type_name and type_subname match: only resolve global data types and oracle package types...
        return (super.customSupportedType(typeMetadata)) && 
                ((typeMetadata.get_type_name() == null && typeMetadata.get_type_subname() == null) || 
                 ((typeMetadata.get_type_name() != null && typeMetadata.get_type_subname() != null) &&
                    (typeMetadata.get_base_type() != null && isSupportedType(typeMetadata.get_base_type()))));
    }

    /**
     * Each pass of the loop tries three things in order: load the missing data type, expand a
     * collection or index table, or follow one SQL synonym. The result is returned as soon as
     * anything new is merged. Otherwise the loop breaks and returns the metadata as resolved so
     * far.
     */
    @Override
    protected TypeMetadata customRefineTypeMetadata(DataTypeContext context, TypeMetadata typeMetadata) {
        TypeMetadata retTypeMetadata = typeMetadata;
        String data_type;
        DataTypeConnectionProvider provider;
        Connection conn;
        // This flag allows at most one synonym lookup per call, which is what ends the loop when
        // nothing resolves.
        boolean triedSynonym = false;
        // Owner, name and subname are read again on each pass, so after a synonym merge the next
        // pass works on the redirected type.
        do {
            String type_owner = retTypeMetadata.get_type_owner();
            if (type_owner == null) {
                break;
            }
            String type_subname = retTypeMetadata.get_type_subname();
            if (type_subname == null) {
                break;
            }
            String type_name = retTypeMetadata.get_type_name();
            if (type_name == null) {
                break;
            }
            // Types reached through a database link are returned without change.
            if (retTypeMetadata.get_type_link() != null) {
                // type link not currently supported
                break;
            }
            data_type = retTypeMetadata.get_data_type();
            // The data type is looked up only when absent. A load that throws is ignored, and only
            // a non-empty attribute map is merged.
            if (data_type == null) {
                Map<TypeMetadata.Attribute, Object> attributeMap = new HashMap<>();
                provider = context.getDataTypeConnectionProvider();
                conn = provider.getDataTypeConnection();
                if (conn != null) {
                    // The connection is locked only when one exists, and it is unlocked in finally
                    // so that a failing loader still releases it.
                    provider.lockDataTypeConnection();
                    try {
                        MetadataLoader loader = new MetadataLoader(conn);
                        loader.loadPLSQLType(attributeMap, type_owner, type_name, type_subname);
                    } catch (Exception ex) {
                    } finally {
                        provider.unlockDataTypeConnection();
                    }
                }
                if (!attributeMap.isEmpty()) {
                    retTypeMetadata = DataTypeFactory.getTypeMetadata(retTypeMetadata, attributeMap);
                    data_type = retTypeMetadata.get_data_type();
                }
            }
            // The collection path merges the element data type and, when missing, the components.
            // The merged metadata is returned directly, without another pass.
            if ("COLLECTION".equals(data_type)) {
                provider = context.getDataTypeConnectionProvider();
                Map<TypeMetadata.Attribute, Object> attributeMap = new HashMap<>();
                conn = provider.getDataTypeConnection();
                if (conn != null) {
                    provider.lockDataTypeConnection();
                    try {
                        Deque<ArgMetadata> loadStack = new LinkedList<>();
                        MetadataLoader loader = new MetadataLoader(conn);
                        // The load starts at level 0. The head of the stack is taken as the
                        // collection itself, and entries after it carry their own levels.
                        loader.loadPLSQLCollection(loadStack, type_owner, type_name, type_subname, 0);
                        if (!loadStack.isEmpty()) {
                            ArgMetadata collArgMetadata = loadStack.pop();
                            String collType = (String) collArgMetadata.getValue().get(TypeMetadata.Attribute.DATA_TYPE);
                            attributeMap.put(TypeMetadata.Attribute.DATA_TYPE, collType);

                            List<NamedValue<TypeMetadata>> typeComponents = retTypeMetadata.get_type_components();
                            // Components already present are kept. Only a null list is filled from
                            // the stack.
                            if (typeComponents == null) {
                                List<NamedValue<TypeMetadata>> components = new LinkedList<>();
                                while (!loadStack.isEmpty()) {
                                    // Only entries at level 1 that directly follow the head become
                                    // components. The first entry at any other level ends the scan
                                    // and leaves the rest on the stack.
                                    if (loadStack.peek().getIdentifier().getLevel() != 1) {
                                        break;
                                    }
                                    ArgMetadata componentArgMetadata = loadStack.pop();
                                    // Each component's raw attribute map is turned into
                                    // TypeMetadata through the context's factory and named after
                                    // its argument.
                                    TypeMetadata componentTypeMetadata = context.getDataTypeFactory().getTypeMetadata((Map) componentArgMetadata.getValue());
                                    components.add(new NamedValue(componentArgMetadata.getName(), componentTypeMetadata));
                                }
                                if (components.size() > 0) {
                                    attributeMap.put(TypeMetadata.Attribute.TYPE_COMPONENTS, components);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        provider.unlockDataTypeConnection();
                    }
                }
                // If the loader threw or found nothing, the map stays empty. Control then falls
                // through to the partial-result and synonym checks below.
                if (!attributeMap.isEmpty()) {
                    return DataTypeFactory.getTypeMetadata(retTypeMetadata, attributeMap);
                }
            } else if (PLSQL_INDEX_TABLE_NAME.equals(data_type) || PLSQL_TABLE.equals(data_type)) {
                List<NamedValue<TypeMetadata>> attributes = null;
                try {
                    if (retTypeMetadata.getAttribute(TypeMetadata.Attribute.TYPE_COMPONENTS) == null) {
                        attributes = PLSQL_INDEX_TABLE.loadAttributes(context, retTypeMetadata);
                    }
                } catch (Exception ex) {
                }
                if (attributes != null && !attributes.isEmpty()) {
                    Map<TypeMetadata.Attribute, Object> attributeMap = new HashMap<>();
                    attributeMap.put(TypeMetadata.Attribute.TYPE_COMPONENTS, attributes);
                    return DataTypeFactory.getTypeMetadata(retTypeMetadata, attributeMap);
                }
            } else if (data_type != null) {
                break;
            }
            // This is an identity comparison. Metadata changed by an earlier merge is returned,
            // and no synonym is tried.
            if (!(retTypeMetadata == typeMetadata)) {
                // Partially resolved - return what has been resolved so far
                return retTypeMetadata;
            }
            // Reached again only when the one synonym attempt led to a pass that added nothing, so
            // the loop stops.
            if (triedSynonym) {
                break;
            }
            /* check for synonym to table */
            triedSynonym = true;
            provider = context.getDataTypeConnectionProvider();
            Map<TypeMetadata.Attribute, Object> attributeMap = new HashMap<>();
            conn = provider.getDataTypeConnection();
            if (conn != null) {
                provider.lockDataTypeConnection();
                try {
                    MetadataLoader loader = new MetadataLoader(conn);
                    // Only owner and name are passed, so the synonym is resolved for the type's
                    // name and the subname is left as it was.
                    loader.followSQLSynonym(attributeMap, type_owner, type_name);
                } catch (Exception ex) {
                } finally {
                    provider.unlockDataTypeConnection();
                }
            }
            // A successful synonym merge starts another pass with the new owner and name. An empty
            // map means nothing further can be resolved.
            if (!attributeMap.isEmpty()) {
                retTypeMetadata = DataTypeFactory.getTypeMetadata(retTypeMetadata, attributeMap);
            } else {
                // can't resolve any further
                break;
            }
        
        } while (true);
        
        return retTypeMetadata;
    }
    
    /**
     * When the expanded metadata's impl class is CURSOR_FOR, this returns null unless the type's
     * impl data type is exactly PL/SQL CURSOR_FOR. For example, a REF CURSOR resolving through
     * that chain is filtered if its impl data type differs, and a null typeMetadata skips the
     * check. Everything else goes to the superclass filter.
     */
    @Override
    /*
    * Filter out implication classes which are required for fully resolving/instantiating type, but otherwise should not be used...
    */
    protected TypeMetadata customFilterExpandedTypeMetadata(TypeMetadata expandedTypeMetadata, TypeMetadata typeMetadata) {
        if (expandedTypeMetadata != null) {
            String implClassName = expandedTypeMetadata.get_impl_class_name();
            if (CURSOR_FOR_NAME.equals(implClassName) && typeMetadata != null) {
                // filter out implication class if it is not the final implication class (i.e. CURSOR_FOR implements itself)
                String implDataType = typeMetadata.get_impl_data_type();
                if (implDataType == null || !implDataType.equals("PL/SQL CURSOR_FOR")) {
                    return null;
                }
            }
        }
        return super.customFilterExpandedTypeMetadata(expandedTypeMetadata, typeMetadata);
    }
    
    /**
     * Nothing to release. Connections are borrowed from the context's provider for each call and
     * are not kept.
     */
    @Override
    public void close() throws IOException {
    }

}
