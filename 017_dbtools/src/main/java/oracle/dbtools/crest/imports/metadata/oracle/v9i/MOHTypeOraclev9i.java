/*
 * Imports Oracle object types from the data dictionary into the model's structured types. generate
 * walks the types collected by the incomplete-type handler and keeps those of kind OBJECT that
 * already have a proxy in the storage design. For each one it reads finality, instantiability,
 * supertype and attribute and method counts, then fills in attributes, methods with their
 * parameters and return values, and finally parses the TYPE BODY source to attach method bodies
 * and modifiers. The four statement fields are prepared lazily on first use, reused for every
 * later type within one generate call and released in its finally block. dbaUser switches every
 * query from all_* views to dba_* views.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.datatypes.MethodParam;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.oracle.MethodParamProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.MethodProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.util.Closeables;

public class MOHTypeOraclev9i extends AbstractMOHandler
{
	/**
	 * Serves both as the kind this handler reports through getType and as the filter generate
	 * applies to the DBObject kinds it receives.
	 */
	public static final String OBJECT_TYPE = "OBJECT";

	private static final Logger LOGGER = new Logger(MOHTypeOraclev9i.class);

	/**
	 * When true, every query built here reads the dba_* dictionary views; otherwise it reads the
	 * all_* views. The single-argument constructor leaves it false.
	 */
	protected boolean dbaUser = false;

	public MOHTypeOraclev9i(AbstractDBMExtractionHandler dbmeHandler)
	{
		super(dbmeHandler);
	}

	public MOHTypeOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser)
	{
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	@Override
	public String getType() 
	{
		return OBJECT_TYPE;
	}

	// prepared statements
	PreparedStatement attr_statemewnt = null;
	/**
	 * These fields, together with attr_statemewnt, are each prepared on first need by the init
	 * methods and then rebound for every later type. generate resets them to null before its loop
	 * and releases them afterwards, so the statement text, including the dbaUser view choice, is
	 * fixed at first preparation within one call.
	 */
	PreparedStatement met_statemewnt = null;
	PreparedStatement metp_statemewnt = null;
	PreparedStatement metb_statemewnt = null;

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException
	{
		TimeLog.log("Type begin");
		// The fields are cleared so that statements prepared on another connection in an earlier
		// call are not reused with this one.
		this.attr_statemewnt = null;
		this.met_statemewnt = null;
		this.metp_statemewnt = null;
		this.metb_statemewnt = null;
		PreparedStatement type_statement = null;
		try
		{
			StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
			// The list of candidate types comes from the incomplete-type handler, which requires
			// the extraction handler to be a DBMExtractionHandlerOracle for this cast to succeed.
			MOHTypeIncompleteOraclev9i typeInc = ((DBMExtractionHandlerOracle) getDbmeHandler()).getMOHTypeIncompleteOraclev9i();
			for (Iterator it = typeInc.getAllTypes().iterator(); it.hasNext();)
			{
				DBObject dbo = (DBObject) it.next();
				// Entries of any other kind in the shared list are skipped here.
				if (!OBJECT_TYPE.equals(dbo.getType()))
				{
					continue;
				}
				String name = dbo.getName();
				String owner = dbo.getSchema();
				// get Java proxy for the structured type
				StructuredTypeProxyOracle proxy = ((StructuredTypeProxySetOracle) storage.getStructuredTypeProxySet()).getByLongName(name,
						owner);
				// A type with no proxy in the model is skipped before any query runs, so it is
				// neither filled nor stamped.
				if (proxy == null)
				{
					continue;
				}
				StructuredType type = proxy.getStructuredType();
				// create statemenet to find needed data
				if (type_statement == null)
				{
					StringBuffer buffer = new StringBuffer();
					buffer.append("SELECT").append(' ');
					buffer.append("SUPERTYPE_OWNER").append(',');
					buffer.append("SUPERTYPE_NAME").append(',');
					buffer.append("FINAL").append(',');
					buffer.append("INSTANTIABLE").append(',');
					buffer.append("ATTRIBUTES").append(',');
					buffer.append("METHODS").append(' ');
					// Selects from dba_types or all_types according to dbaUser. Bind order here is
					// 1 = TYPE_NAME and 2 = OWNER, which is the reverse of the attribute and
					// method queries.
					buffer.append("FROM").append(' ').append( dbaUser ? "dba_types" : "all_types").append(' ');
					buffer.append("WHERE").append(' ').append("TYPE_NAME").append('=').append('?').append(' ');
					buffer.append("AND").append(' ').append("OWNER").append('=').append('?');
					String sql = buffer.toString();
					type_statement = sqlConnection.prepareStatement(sql);
				}
				ResultSet rs = null;
				try
				{
					// set values
					type_statement.setString(1, name);
					type_statement.setString(2, owner);
					// execute statement
					rs = type_statement.executeQuery();
					// When no dictionary row matches, the type is left unchanged and is not
					// stamped.
					if (rs != null && rs.next())
					{
						String superTypeOwner = rs.getString("SUPERTYPE_OWNER");
						String superTypeName = rs.getString("SUPERTYPE_NAME");

						String isFinal = rs.getString("FINAL"); 
						String instantiable = rs.getString("INSTANTIABLE"); 

						int localAttributes = rs.getInt("ATTRIBUTES");
						int localMethods = rs.getInt("METHODS");

						// Only the value YES, in any letter case, yields true. Any other value
						// makes the type not final or not instantiable.
						type.setFinal(isFinal.equalsIgnoreCase("YES"));
						type.setInstantiable(instantiable.equalsIgnoreCase("YES"));

						// The supertype link is set only when the supertype also has a proxy in
						// the same set. Otherwise the type is imported without a parent.
						if (superTypeName != null)
						{
							StructuredTypeProxyOracle superTypeProxy = ((StructuredTypeProxySetOracle) storage.getStructuredTypeProxySet()).getByLongName(superTypeName, superTypeOwner);
							if(superTypeProxy != null)
							{
								type.setParentType(superTypeProxy.getStructuredType(), false);
							}
						}

						// init attributes
						if (localAttributes > 0)
						{
							initAttributes(sqlConnection, type, proxy);
						}

						// init methods
						if (localMethods > 0)
						{
							initMethods(sqlConnection, type, proxy);
							// Bodies are parsed only when initMethods actually added methods,
							// because the body parser binds each body to an existing method proxy.
							if (type.getMethods().length > 0)
							{
								initMehodBody(sqlConnection, type, proxy);
							}
						}

						// stamp	
						stampModelObject(proxy, owner, name);
					}
				} catch (Exception e)
				{
					// A failure on one type is logged and the loop moves on to the next type. The
					// finally below still closes that type's result set.
					LOGGER.error("MOHTypeOraclev9i.generate():", e);
					continue;
				} finally
				{
					Closeables.close(rs);
				}
			}
		} finally
		{
			// All five statements are released here exactly once, whether or not each was ever
			// prepared.
			Closeables.close(attr_statemewnt, met_statemewnt, metp_statemewnt, metb_statemewnt, type_statement);
		}

		TimeLog.log("Type end");
	}

	/**
	 * Reads the type's own attributes in declaration order and adds one TypeElement per row. An
	 * attribute whose type has an owner is first looked up among the model's structured types and
	 * then its collection types. Any attribute not bound that way gets a logical datatype mapped
	 * from its type name. Failures are logged and do not propagate to generate.
	 */
	private void initAttributes(Connection sqlConnection, StructuredType type, StructuredTypeProxyOracle proxy) throws SQLException
	{
		// get user
		if (proxy.getOwner() == null)
		{
			// With no owner there is nothing to bind as OWNER, so no attributes are read.
			return;
		}
		String username = proxy.getOwner().getName();

		if (attr_statemewnt == null)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ').append("ATTR_NAME").append(',');
			buffer.append("ATTR_TYPE_MOD").append(',');
			buffer.append("ATTR_TYPE_OWNER").append(',');
			buffer.append("ATTR_TYPE_NAME").append(',');
			buffer.append("LENGTH").append(',');
			buffer.append("PRECISION").append(',');
			buffer.append("SCALE").append(' ');
			buffer.append("FROM").append(' ').append( (dbaUser ? "dba_type_attrs" : "all_type_attrs")).append(' ');
			buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("TYPE_NAME").append('=').append('?').append(' ');
			// INHERITED = 'NO' keeps supertype attributes out, because those already belong to the
			// parent type linked in generate.
			buffer.append("AND").append(' ').append("INHERITED").append('=');
			buffer.append('\'').append("NO").append('\'').append(' ');
			buffer.append("ORDER BY").append(' ').append("ATTR_NO");
			String sql = buffer.toString();
			attr_statemewnt = sqlConnection.prepareStatement(sql);
		}

		ResultSet rs = null;
		try
		{
			// Bind order is 1 = OWNER and 2 = TYPE_NAME.
			attr_statemewnt.setString(1, username);
			attr_statemewnt.setString(2, proxy.getName());
			rs = attr_statemewnt.executeQuery();
			if (rs != null)
			{
				String attrName;
				String mode;
				String typeOwner;
				String typeName;
				String length;
				int prec;
				int scale;

				while (rs.next())
				{
					attrName = rs.getString("ATTR_NAME");
					mode = rs.getString("ATTR_TYPE_MOD");
					typeOwner = rs.getString("ATTR_TYPE_OWNER");
					typeName = rs.getString("ATTR_TYPE_NAME");
					length = rs.getString("LENGTH");
					prec = rs.getInt("PRECISION");
					scale = rs.getInt("SCALE");

					TypeElement element = new TypeElement(type.getDesignPart(), type);
					element.setName(attrName);
					//check if name is not uppercase
					if(!attrName.equals(attrName.toUpperCase()))
					{
						element.setNameHasQuotes(true); 
					}
					element.setDesign(type.getDesign());
					type.add(element);

					boolean typeFound = false;
					// Rows with a null type owner skip the model lookups and go straight to the
					// logical datatype mapping below.
					if (typeOwner != null)
					{
						// search for structured type
						StructuredType st = (StructuredType) element.getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(typeName);
						if (st != null)
						{
							// A REF attribute points to the structured type and is flagged as a
							// reference rather than holding the type by value.
							if ("REF".equalsIgnoreCase(mode))
							{
								element.setType(st);
								element.setReference(true);
								typeFound = true;
							} else
							{
								// A non-REF XMLTYPE is never bound to a model structured type of
								// that name. It stays unresolved and is mapped as a logical
								// datatype instead.
								if (!typeName.equalsIgnoreCase("XMLTYPE"))
								{
									element.setType(st);
									typeFound = true;
								}
							}
						} else
						{
							// search for collection type
							CollectionType ct = (CollectionType) element.getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(typeName);
							if (ct != null)
							{
								element.setType(ct);
								typeFound = true;
							}

						}
					}

					if (typeFound)
					{
						// updateReference runs only when a model type was assigned; logical
						// datatypes take the else branch.
						element.updateReference();
					}
					else
					{
						// found logical datatype
						String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(typeName);
						LogicalDatatype logicalDT = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), usedDatatype);
						element.setType(logicalDT);
						// For TIMESTAMP types the dictionary SCALE value is stored as the
						// element's precision, and length and precision are ignored. For example,
						// a row with SCALE 6 gives precision 6 and no size.
						if (usedDatatype.startsWith("TIMESTAMP"))
						{
							element.setPrecision(scale);
						} else
						{
							// getInt returns 0 for SQL NULL, so attributes without a precision or
							// scale receive 0.
							element.setSize(length);
							element.setScale(scale);
							element.setPrecision(prec);
						}
					}
				}
				//close resultset
				rs.close();
			}
		} catch (Exception e)
		{
			// Errors are logged and swallowed, so generate still goes on to methods and stamping
			// for this type.
			LOGGER.error("MOHTypeOraclev9i.initAttributes():", e);
		} finally
		{
			Closeables.close(rs);
		}
	}

	/**
	 * Reads the type's own methods, outer-joined with their results, ordered by method number. For
	 * each row it creates a Method, records the non-default modifiers on its proxy, marks
	 * constructors, loads the parameters through initMethodParams, and builds a return value when
	 * a result type exists. Result types resolve like attributes, with an extra fallback to native
	 * types.
	 */
	private void initMethods(Connection sqlConnection, StructuredType type, StructuredTypeProxyOracle proxy)
			throws SQLException
	{
		if (proxy.getOwner() == null)
		{
			return;
		}
		String username = proxy.getOwner().getName();

		// create statement
		if (met_statemewnt == null)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ');
			// DISTINCT is added only when the storage design is a StorageDesignOraclev9i or a
			// subclass of it. Because the statement is cached, this is decided once per generate
			// call.
			if (this.getStorageDesign() instanceof StorageDesignOraclev9i)
			{
				buffer.append("DISTINCT").append(' ');
			}
			buffer.append("a.").append("METHOD_NAME").append(',');
			buffer.append("FINAL").append(',');
			buffer.append("INSTANTIABLE").append(',');
			buffer.append("OVERRIDING").append(',');
			buffer.append("a.").append("METHOD_NO").append(',');
			buffer.append("RESULT_TYPE_NAME").append(',');
			buffer.append("RESULT_TYPE_MOD").append(',');
			buffer.append("RESULT_TYPE_OWNER").append(' ');
			buffer.append("FROM").append(' ').append( dbaUser ? "dba_type_methods" : "all_type_methods").append(' ').append("a").append(',');
			buffer.append( dbaUser ? "dba_method_results" : "all_method_results").append(' ').append("b").append(' ');
			buffer.append("WHERE").append(' ').append("a.").append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("a.").append("TYPE_NAME").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("INHERITED").append('=');
			buffer.append('\'').append("NO").append('\'').append(' ');
			buffer.append("AND").append(' ');
			// The (+) markers make b the optional side of an Oracle outer join, so procedures with
			// no result row still appear with a null RESULT_TYPE_NAME.
			buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append(' ').append("(+)").append(' ');
			buffer.append("AND").append(' ');
			buffer.append("a.").append("TYPE_NAME").append('=').append("b.").append("TYPE_NAME").append(' ').append("(+)").append(' ');
			buffer.append("AND").append(' ');
			buffer.append("a.").append("METHOD_NO").append('=').append("b.").append("METHOD_NO").append(' ').append("(+)").append(' ');
			buffer.append("ORDER BY").append(' ').append("METHOD_NO");
			String sql = buffer.toString();
			met_statemewnt = sqlConnection.prepareStatement(sql);
		}

		ResultSet rs = null;
		try
		{
			// execute statement
			met_statemewnt.setString(1, username);
			met_statemewnt.setString(2, proxy.getName());
			rs = met_statemewnt.executeQuery();
			if (rs != null)
			{
				String name;
				String isFinal;
				String instantiable;
				String overriding;
				int number;
				String resultTypeName;
				String resultTypeMod;
				String dt_owner;

				// The RDBMS type is read once and reused for the datatype mapping of every row.
				RDBMSType rdbmsType = this.getStorageDesign().getRDBMSType();

				while (rs.next())
				{
					// values
					name = rs.getString("METHOD_NAME");

					isFinal = rs.getString("FINAL"); 
					instantiable = rs.getString("INSTANTIABLE"); 
					overriding = rs.getString("OVERRIDING"); 

					number = rs.getInt("METHOD_NO");
					resultTypeName = rs.getString("RESULT_TYPE_NAME");
					resultTypeMod = rs.getString("RESULT_TYPE_MOD");
					dt_owner = rs.getString("RESULT_TYPE_OWNER");
					// create
					Method m = new Method(type.getDesignPart(), type);
					// set values
					m.setName(name);
					m.setDesign(type.getDesign());
					// The method number is kept because initMethodParams binds it to tell apart
					// overloads that share a name.
					m.setNumber(number);

					// add method
					type.addMethod(m);
					
					// The proxy is looked up only after the method was added to the type. When no
					// proxy is found, the dictionary modifiers for this method are not recorded.
					MethodProxyOraclev9i methodProxy = (MethodProxyOraclev9i) this.getStorageDesign().getProxy(m);
					if(methodProxy != null)
					{
						// Only values that differ from the defaults are written: FINAL YES,
						// INSTANTIABLE NO and OVERRIDING YES.
						if(isFinal.equalsIgnoreCase("YES"))
						{
							methodProxy.setIsFinal("YES");
						}
						if(instantiable.equalsIgnoreCase("NO"))
						{
							methodProxy.setInstantiable("NO");
						}
						if(overriding.equalsIgnoreCase("YES"))
						{
							methodProxy.setOverriding("YES");
						}
					}

					// method with the type's name is a constructor
					if (name.equals(type.getName()))
						m.setConstructor(true);

					// init params
					initMethodParams(sqlConnection, m, type, username);

					// create result
					if (resultTypeName != null)
					{
						MethodParam param = new MethodParam(m.getDesignPart());
						// The return value takes the method's own name, because the model
						// identifies a method's return parameter that way.
						param.setName(name);
						param.setDesign(m.getDesign());
						// method with return paramater has same name
						m.setReturnValue(param);
						boolean typeFound = false;
						if (dt_owner != null)
						{
							StructuredType st = (StructuredType) param.getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(resultTypeName);
							if (st != null)
							{
								if ("REF".equalsIgnoreCase(resultTypeMod))
								{
									param.setType(st);
									param.setReference(true);
									typeFound = true;
								} else
								{
									if (!resultTypeName.equalsIgnoreCase("XMLTYPE"))
									{
										param.setType(st);
										typeFound = true;
									}
								}
							} else
							{
								CollectionType ct = (CollectionType) param.getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(resultTypeName);
								if (ct != null)
								{
									param.setType(ct);
									typeFound = true;
								}
							}
						}
						if (!typeFound)
						{
							// found standard logical datatype (Number, Boolean etc.)
							String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(resultTypeName);
							LogicalDatatype d = MappingDatatypeNameLogicalDataType.getLogicalDatatype(rdbmsType, usedDatatype);

							NativeDBType nt = null;
							// When no logical datatype is mapped, the code tries a native type
							// under the plain name and then under owner.name. For example, owner
							// APP and name T are tried as "APP.T". If nothing matches, d remains
							// null and is set as null.
							if (d == null)
							{
								nt = StandardDatatypeNames.getNativeDBType(rdbmsType, usedDatatype);
								if (nt == null && dt_owner != null)
								{
									nt = StandardDatatypeNames.getNativeDBType(rdbmsType, dt_owner + "." + usedDatatype);
								}
								if (nt != null)
								{
									d = nt.getLogicalDatatype();
								}
							}
							param.setType(d);
						}
					}
				}
				//close resultset
				rs.close();
			}
		} catch (Exception e)
		{
			// Any failure, including one from initMethodParams, is logged here and ends method
			// reading for this type only.
			LOGGER.error("MOHTypeOraclev9i.initMethods():", e);
		} finally
		{
			Closeables.close(rs);
		}
	}

	/**
	 * Joins every TYPE BODY source line for the type, skips the header through the type name and
	 * AS or IS, and then repeatedly cuts one method declaration off the front. For each method it
	 * reads the modifier words, the name and the parameter list. It finds the matching method
	 * proxy by name and parameters, applies the modifiers, NOCOPY flags and defaults, strips the
	 * signature, and stores the rest as the method's body.
	 */
	private void initMehodBody(Connection sqlConnection, StructuredType type, StructuredTypeProxyOracle proxy)
			throws SQLException
	{
		if (proxy.getOwner() == null)
		{
			return;
		}
		String username = proxy.getOwner().getName();

		// create statement
		if (metb_statemewnt == null)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ').append("line").append(',');
			buffer.append("TEXT").append(' ');
			buffer.append("FROM").append(' ').append( dbaUser ? "dba_source" : "all_source").append(' ');
			buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("NAME").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("TYPE").append('=').append("'TYPE BODY'").append(' ');
			// NAME is fixed by the bind, so the ordering effectively follows line numbers and
			// keeps the source in order.
			buffer.append("ORDER BY").append(' ').append("NAME").append(',').append("line");
			String sql = buffer.toString();
			metb_statemewnt = sqlConnection.prepareStatement(sql);
		}

		ResultSet rs = null;
		try
		{
			// execute statement
			metb_statemewnt.setString(1, username);
			// This binds type.getName(), while the attribute and method queries bind
			// proxy.getName().
			metb_statemewnt.setString(2, type.getName());
			rs = metb_statemewnt.executeQuery();

			// add result to string buffer
			StringBuffer methodBuffer = new StringBuffer();
			if (rs != null)
			{
				while (rs.next())
				{
					// read line
					methodBuffer.append(rs.getString(2));
				}
				rs.close();
			}
			String methodBody = methodBuffer.toString();

			// Parses the type body and binds the method bodies to the type's methods:
			// [NOT] OVERRIDING [NOT] FINAL [NOT] INSTANTIABLE [STATIC|[MAP|ORDER] [MEMBER]] [CONSTRUCTOR]

			// find first occurance of type name
			int k = StringUtilities.indexOf(methodBody, type.getName());
			String methodString = null;
			if (k > -1)
			{
				methodString = methodBody.substring(k + type.getName().length());
			} else
			{
				methodString = Token.getStringAfterToken(methodBody, type.getLongName());
			}

			// remove closing quote of type name
			if (methodString.length() > 0 && methodString.charAt(0) == '"')
			{
				methodString = methodString.substring(1);
			}
			methodString = Token.trimLeft(methodString);
			// remove AS IS token
			if (Token.startsWithString2(methodString, "AS") || Token.startsWithString2(methodString, "IS"))
			{
				// Both AS and IS are two characters long, so the same cut works for either
				// keyword.
				methodString = methodString.substring(2);
				methodString = Token.trimLeft(methodString);
			}

			methodBody = "";

			// Any of these words marks the start of the next method declaration, so each method's
			// text ends just before the first one outside a comment.
			String[] match = new String[] { "OVERRIDING", "FINAL", "INSTANTIABLE", "MEMBER", "STATIC", "CONSTRUCTOR",
					"MAP", "ORDER" };
			// parse body and for all methods
			while (Token.hasToken(methodString, "MEMBER") || Token.hasToken(methodString, "STATIC")
					|| Token.hasToken(methodString, "PROCEDURE") || Token.hasToken(methodString, "FUNCTION"))
			{
				// remove all comments (marked with --)
				while (methodString.startsWith("--"))
				{
					int end = methodString.indexOf("\n");
					// A trailing comment with no newline empties the rest of the text, which ends
					// both this loop and the outer one.
					if (end < 0)
					{
						methodString = "";
						continue;
					}
					methodString = methodString.substring(end + 1);
					methodString = Token.trimLeft(methodString);
				}

				// load informations about method(s)
				// read informations from string
				String currentString = methodString;
				boolean overriding = false;
				boolean final_fl = false;
				boolean instantable = true;
				boolean static_fl = false;
				boolean constructor = false;
				// MAP/ORDER
				String mapOrderType = null;

				// read inheritance clauses
				boolean notst = false;
				boolean hasInherClause = true;
				// Clauses may appear in any order, each optionally negated. For example, NOT FINAL
				// OVERRIDING sets final_fl false and overriding true, then stops at the next word.
				while (hasInherClause)
				{
					notst = false;
					if (currentString.toUpperCase(Locale.ROOT).startsWith("NOT"))
					{
						currentString = Token.cutFirstToken2(currentString);
						notst = true;
					}
					String currentStringUC = currentString.toUpperCase(Locale.ROOT);
					if (currentStringUC.startsWith("OVERRIDING"))
					{
						currentString = Token.cutFirstToken2(currentString);
						overriding = !notst;
					} else if (currentStringUC.startsWith("FINAL"))
					{
						currentString = Token.cutFirstToken2(currentString);
						final_fl = !notst;
					} else if (currentStringUC.startsWith("INSTANTIABLE"))
					{
						currentString = Token.cutFirstToken2(currentString);
						instantable = !notst;
					} else
					{
						hasInherClause = false;
					}
				}

				// STATIC excludes the MAP, ORDER and MEMBER branch. Otherwise an optional MAP or
				// ORDER is recorded and then an optional MEMBER is skipped.
				if (currentString.toUpperCase(Locale.ROOT).startsWith("STATIC"))
				{
					currentString = Token.cutFirstToken2(currentString);
					static_fl = true;
				} else
				{
					// MAP/ORDER
					if (currentString.toUpperCase(Locale.ROOT).startsWith("MAP"))
					{
						mapOrderType = "MAP";
						currentString = Token.cutFirstToken2(currentString);
					} else if (currentString.toUpperCase(Locale.ROOT).startsWith("ORDER"))
					{
						mapOrderType = "ORDER";
						currentString = Token.cutFirstToken2(currentString);
					}
					if (currentString.toUpperCase(Locale.ROOT).startsWith("MEMBER"))
					{
						currentString = Token.cutFirstToken2(currentString);
					}
				}

				if (currentString.toUpperCase(Locale.ROOT).startsWith("CONSTRUCTOR"))
				{
					currentString = Token.cutFirstToken2(currentString);
					constructor = true;
				}

				// read type (function/procedure)
				currentString = Token.cutFirstToken2(currentString);
				String name = Token.getFirstName(currentString, '"', '"');
				// replace \t,\n,\f,\r and vertical tab in word by spaces
				String spacedName = name.replaceAll("[\t\n\f\r" + (char) 0x000B + "]+", " ");
				// When the extracted name contains tabs, newlines, form feeds or vertical tabs,
				// only its first whitespace-separated token is kept.
				if (!spacedName.equals(name))
				{
					name = Token.getFirstToken(spacedName);
				}

				currentString = Token.getStringAfter(currentString, name);
				if (currentString.startsWith("\""))
				{
					currentString = currentString.substring(1).trim();
				}

				// get length of method body
				int methodBodyLength = -1;
				int startIndex = 0;
				while (methodBodyLength < 0)
				{
					String stringToCheck = currentString.substring(startIndex);
					int startElength = stringToCheck.length();
					stringToCheck = Token.trimLeft(stringToCheck);
					startIndex = startIndex + startElength - stringToCheck.length();
					int commentStart = stringToCheck.indexOf("--");
					if (commentStart >= 0)
					{
						stringToCheck = stringToCheck.substring(0, commentStart);
					}
					String stringBeforeMatch = Token.getStringToFirstMatch2(stringToCheck, match);
					if (commentStart >= 0 && stringBeforeMatch.length() == stringToCheck.length())
					{
						int commentEnd = currentString.indexOf("\n", startIndex + commentStart);
						if (commentEnd >= 0)
						{
							startIndex = commentEnd + 1;
							continue;
						}
						methodBodyLength = currentString.length();
						continue;
					}
					methodBodyLength = startIndex + stringBeforeMatch.length();
				}
				// A length of zero keeps the whole remainder as the body.
				if (methodBodyLength == 0)
				{
					methodBody = currentString;
				} else
				{
					methodBody = currentString.substring(0, methodBodyLength);
					// This branch handles the last method, whose text runs to the end of the
					// source. The final semicolon and the type body's END are removed. For
					// example, "... END;\nEND;" becomes "... END;\nEND" and then "... END;".
					if (methodBodyLength == currentString.length())
					{
						k = methodBody.lastIndexOf(";");
						if (k > 0)
						{
							methodBody = methodBody.substring(0, k);
							// remove end guard
							k = StringUtilities.lastIndexOf(methodBody, "END");
							if (k > 0)
							{
								methodBody = Token.trimRight(methodBody.substring(0, k));
							}
						}
					}
				}

				// set method body string to next method in symbol buffer
				methodString = currentString.substring(methodBody.length());
				methodString = Token.trimLeft(methodString);

				// parse parameters
				List parameterNames = new ArrayList();
				List parameterDatatypes = new ArrayList();
				List parameterDefaults = new ArrayList();

				// check NOCOPY-parameters
				List nocopyList = getMethodParams(methodBody, parameterNames, parameterDatatypes, parameterDefaults);

				// get corresponding outline object
				MethodProxyOraclev9i methodProxy = (MethodProxyOraclev9i) getStorageDesign().getMethodProxySet().getMethodByNameAndParams(proxy, name,
						parameterNames, parameterDatatypes);
				if (methodProxy == null)
				{
					continue;
				}
				Method method = methodProxy.getMethod();

				if (static_fl)
					methodProxy.setIsStatic("YES");
				if (constructor)
				{
					methodProxy.setConstructor("YES");
					// A constructor whose SELF is declared NOCOPY has copySelf set to NO.
					if (nocopyList != null)
					{
						// check implicit self-parameter
						if (nocopyList.contains("SELF"))
						{
							methodProxy.setCopySelf("NO");
						}
					}
				}
				if (final_fl)
					methodProxy.setIsFinal("YES");
				if (overriding)
					methodProxy.setOverriding("YES");
				if (!instantable)
					methodProxy.setInstantiable("NO");
				// MAP/ORDER
				if (mapOrderType != null)
				{
					proxy.setMapOrderFunction(methodProxy);
					proxy.setMapOrderType(mapOrderType);
				}

				// set NO COPY arguments
				if (nocopyList != null)
				{
					for (Iterator it = methodProxy.getParams().iterator(); it.hasNext();)
					{
						MethodParamProxyOracle param = (MethodParamProxyOracle) it.next();
						// Proxy parameter names are upper-cased to match the upper-case NOCOPY
						// entries.
						if (nocopyList.contains(param.getName().toUpperCase(Locale.ROOT)))
						{
							// copy to argument = no!
							param.setCopyArgument("NO");
						}
					}
				}

				// set parameter defaults
				for (int i = 0; i < parameterDefaults.size(); i++)
				{
					String defaultValue = (String) parameterDefaults.get(i);
					if (defaultValue.length() > 0)
					{
						String paramName = (String) parameterNames.get(i);
						for (Iterator it = method.getParameters().iterator(); it.hasNext();)
						{
							MethodParam param = (MethodParam) it.next();
							if (param.getName().equalsIgnoreCase(paramName))
							{
								param.setDefaultValue(defaultValue);
								break;
							}
						}
					}
				}

				// parse right part function header
				// remove parameter string
				if (methodBody.startsWith("("))
				{
					// The bracket contents plus the two brackets are cut. For example, "(a NUMBER)
					// RETURN NUMBER IS" becomes "RETURN NUMBER IS".
					String methodParams = Token.getValBetweenBrackets(methodBody, 1);
					methodBody = methodBody.substring(methodParams.length() + 2);
					methodBody = Token.trimLeft(methodBody);
				}

				// remove RETURN clause
				if (methodBody.toUpperCase(Locale.ROOT).startsWith("RETURN "))
				{
					methodBody = Token.cutFirstToken2(methodBody);
					String methodBodyUC = methodBody.toUpperCase(Locale.ROOT);
					if (methodBodyUC.startsWith("SELF AS RESULT"))
					{
						methodBody = methodBody.substring(14);
					} else if (methodBodyUC.startsWith("INTERVAL DAY TO SECOND") || methodBodyUC.startsWith("INTERVAL YEAR TO MONTH"))
					{
						methodBody = methodBody.substring(22);
					} else if (methodBodyUC.startsWith("TIMESTAMP WITH TIME ZONE"))
					{
						methodBody = methodBody.substring(24);
					} else if (methodBodyUC.startsWith("TIMESTAMP WITH LOCAL TIME ZONE"))
					{
						methodBody = methodBody.substring(30);
					} else
					{
						// Otherwise an optional REF and then one word are removed, ending at the
						// first space or newline. For example, "NUMBER\nIS" stops at the newline
						// at index 6, leaving "IS" after trimming.
						int datatypeLength;
						String firstToken = Token.getFirstToken(methodBody);
						if (firstToken.equalsIgnoreCase("REF"))
						{
							methodBody = Token.trimLeft(methodBody.substring(3));
						}
						datatypeLength = methodBody.indexOf(" ");
						if (datatypeLength < 0)
							datatypeLength = methodBody.length();
						int newLinePos = methodBody.substring(0, datatypeLength).indexOf("\n");
						if (newLinePos >= 0)
							datatypeLength = newLinePos;
						methodBody = methodBody.substring(datatypeLength);
					} 
					methodBody = Token.trimLeft(methodBody);
				}

				// remove IS/AS token
				String methodBodyUC = methodBody.toUpperCase(Locale.ROOT);
				// An IS or AS followed by a newline loses just those three characters, so the
				// body's remaining lines are kept intact. Otherwise the first token is cut.
				if (methodBodyUC.startsWith("IS\n") || methodBodyUC.startsWith("AS\n"))
				{
					methodBody = methodBody.substring(3);
					method.setBody(methodBody);
				} else if (methodBodyUC.startsWith("IS") || methodBodyUC.startsWith("AS"))
				{
					methodBody = Token.cutFirstToken2(methodBody);
					method.setBody(methodBody);
				} else
				{
					method.setBody(methodBody);
				}
			}
		} catch (Exception e)
		{
			// Any failure stops parsing for the rest of the type, but bodies already set on
			// earlier methods are kept.
			LOGGER.error("Error importing method body for Type " + type.getName() + " :", e);
		} finally
		{
			Closeables.close(rs);
		}
	}

	// methodBody must be string starting with parameterlist
	private List getMethodParams(String methodBody, List paramNames, List paramDatatypes, List paramDefaults)
	{
		String currentToken, paramType, paramName;
		List nocopyList = null;
		String bodyString = methodBody;
		if (bodyString.startsWith("("))
		{
			String methodParams = Token.getValBetweenBrackets(bodyString, 1).trim();
			if (!methodParams.equals(""))
			{
				// Parameters are separated by splitting the bracket contents on commas.
				StringTokenizer tokens = new StringTokenizer(methodParams, ",");
				while (tokens.hasMoreTokens())
				{
					currentToken = tokens.nextToken().trim();

					paramName = Token.getFirstName(currentToken, '"', '"');
					paramType = Token.getStringAfter(currentToken, paramName);
					// For a quoted name, the leftover closing quote and the space after it are
					// removed before the modifiers are read.
					if (paramType.startsWith("\" "))
						paramType = paramType.substring(2).trim();

					// read type modifiers
					// IN
					if (Token.getFirstToken(paramType).equalsIgnoreCase("IN"))
					{
						paramType = Token.cutTokenFromFront(paramType, "IN");
					}
					// OUT
					if (Token.getFirstToken(paramType).equalsIgnoreCase("OUT"))
					{
						paramType = Token.cutTokenFromFront(paramType, "OUT");
					}
					// NOCOPY
					if (Token.getFirstToken(paramType).equalsIgnoreCase("NOCOPY"))
					{
						if (nocopyList == null)
							nocopyList = new ArrayList();
						nocopyList.add(paramName.toUpperCase(Locale.ROOT));
						// remove NOCOPY
						paramType = Token.cutTokenFromFront(paramType, "NOCOPY");
					}
					// filter implicit self-parameter
					if (!paramName.equalsIgnoreCase("SELF"))
					{
						boolean isRef = false;
						String dataType, defaultValue;
						String paramTypeUC = paramType.toUpperCase(Locale.ROOT);
						// special case: INTERVAL Types have a token in datatype name
						if (paramTypeUC.startsWith("INTERVAL DAY TO SECOND"))
						{
							dataType = "INTERVAL DAY TO SECOND";
						} else if (paramTypeUC.startsWith("INTERVAL YEAR TO MONTH"))
						{
							dataType = "INTERVAL YEAR TO MONTH";
						} else if (paramTypeUC.startsWith("TIMESTAMP WITH TIME ZONE"))
						{
							dataType = "TIMESTAMP WITH TIME ZONE";
						} else if (paramTypeUC.startsWith("TIMESTAMP WITH LOCAL TIME ZONE"))
						{
							dataType = "TIMESTAMP WITH LOCAL TIME ZONE";
						} else
						{
							dataType = Token.getFirstName(paramType, '"', '"');
							// check if parametertype is a reference
							if (dataType.equalsIgnoreCase("REF"))
							{
								isRef = true;
								paramType = paramType.substring(3);
								dataType = Token.getFirstName(paramType, '"', '"');
							}
						}
						paramType = Token.getStringAfter(paramType, dataType);
						// The default is the text after DEFAULT. The caller skips entries whose
						// default is empty.
						defaultValue = Token.getStringAfter(paramType, "DEFAULT");
						if (isRef)
							dataType = "REF " + dataType;
						// add parameter informations to list
						paramNames.add(paramName);
						paramDatatypes.add(dataType);
						paramDefaults.add(defaultValue);
					}
				}
			}
		}
		return nocopyList;
	}

	/**
	 * Loads the parameters of one method from the method-params view, excluding SELF, in PARAM_NO
	 * order. Each row becomes a MethodParam added to the method, with its type resolved like the
	 * return values in initMethods. The parameter's mode is then stored as the direction on its
	 * proxy.
	 */
	private void initMethodParams(Connection sqlConnection, Method m, StructuredType type, String username)
			throws SQLException
	{
		// create statement
		if (metp_statemewnt == null)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ').append("PARAM_NAME").append(',');
			buffer.append("PARAM_MODE").append(',');
			buffer.append("PARAM_TYPE_MOD").append(',');
			buffer.append("PARAM_TYPE_NAME").append(',');
			buffer.append("PARAM_TYPE_OWNER").append(' ');
			buffer.append("FROM").append(' ').append( dbaUser ? "dba_method_params" : "all_method_params").append(' ');
			buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("TYPE_NAME").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("PARAM_NAME").append("<>").append("'SELF'").append(' ');
			buffer.append("AND").append(' ').append("METHOD_NAME").append('=').append('?').append(' ');
			buffer.append("AND").append(' ').append("METHOD_NO").append('=').append('?').append(' ');
			buffer.append("ORDER BY").append(' ').append("PARAM_NO");
			String sql = buffer.toString();
			metp_statemewnt = sqlConnection.prepareStatement(sql);
		}
		// statement vars
		ResultSet rs = null;
		try
		{
			// execute statement
			metp_statemewnt.setString(1, username);
			metp_statemewnt.setString(2, type.getName());
			metp_statemewnt.setString(3, m.getName());
			// The method number from initMethods narrows the query to one overload among methods
			// that share a name.
			metp_statemewnt.setInt(4, m.getNumber());
			rs = metp_statemewnt.executeQuery();

			// read result and add to method
			String name;
			String mode;
			String paramMode;
			String typeName;
			String dt_owner;

			RDBMSType dbtype = getStorageDesign().getRDBMSType();
			if (rs != null)
			{
				while (rs.next())
				{
					// values
					name = rs.getString("PARAM_NAME");
					mode = rs.getString("PARAM_MODE");
					paramMode = rs.getString("PARAM_TYPE_MOD");
					typeName = rs.getString("PARAM_TYPE_NAME");
					dt_owner = rs.getString("PARAM_TYPE_OWNER");
					// create new parameter
					MethodParam param = new MethodParam(m.getDesignPart());
					// set values
					param.setName(name);
					param.setDesign(m.getDesign());
					// add parameter
					m.addParameter(param);
					boolean typeFound = false;
					if (dt_owner != null)
					{
						// search for structured type
						StructuredType st = (StructuredType) param.getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(typeName);
						if (st != null)
						{
							if ("REF".equalsIgnoreCase(paramMode))
							{
								param.setType(st);
								param.setReference(true);
								typeFound = true;
							} else
							{
								if (!typeName.equalsIgnoreCase("XMLTYPE"))
								{
									param.setType(st);
									typeFound = true;
								}
							}
						} else
						{
							// search for collection type
							CollectionType ct = (CollectionType) param.getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(typeName);
							if (ct != null)
							{
								param.setType(ct);
								typeFound = true;
							}
						}
					}
					if (!typeFound)
					{
						// found standard logical datatype (Number, Boolean etc.)
						String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(typeName);
						LogicalDatatype d = MappingDatatypeNameLogicalDataType.getLogicalDatatype(dbtype, usedDatatype);
						NativeDBType nt = null;
						if (d == null)
						{
							nt = StandardDatatypeNames.getNativeDBType(dbtype, usedDatatype);
							if (nt == null && dt_owner != null)
							{
								nt = StandardDatatypeNames.getNativeDBType(dbtype, dt_owner + "." + usedDatatype);
							}
							if (nt != null)
							{
								d = nt.getLogicalDatatype();
							}
						}
						param.setType(d);
					}
					// update parametermode via proxy
					StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
					// The parameter proxy is found by the new parameter's object ID. When none
					// exists, the direction is not recorded.
					MethodParamProxyOracle proxy = (MethodParamProxyOracle) storage.getMethodParamProxySet().getProxy(
							param.getObjectID());
					if (proxy != null)
					{
						proxy.setDirectionType(mode);
					}
				}
				//close resultset
				rs.close();
			}
		} catch (Exception e)
		{
			// Errors are logged and swallowed, so initMethods still builds the return value and
			// continues with the next method.
			LOGGER.error("MOHTypeOraclev9i.initMethodParams():", e);
		} finally
		{
			Closeables.close(rs);
		}
	}
}
