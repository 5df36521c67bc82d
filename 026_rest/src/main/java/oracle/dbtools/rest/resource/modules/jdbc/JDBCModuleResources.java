/*
 * Loads the metadata of one chosen REST handler from the ORDS_METADATA module, template, handler
 * and parameter views and turns it into ResourceGeneratorMetadata. generatorMetadata first runs
 * the main query by handler id. If the database reports error code 904, it retries once with a
 * query that has a constant empty literal in place of the mle_env_name column. The first row found
 * is read by buildMetadata, which copies the etag settings, source type, MLE environment, allowed
 * origins, every parameter from the nested cursor and the CLOB source into one builder. Both
 * statements are built once in the constructor and share the injected connection.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;

/**
 * Engine class for working with MLE/JavaScript resources.
 */
@Provides
public class JDBCModuleResources implements JDBCResource
{
	
	
	/**
	 * Statement for finding the chosen handler in JS/MLE
	 */

	private final Statement chosenHandler;
	  
	
	/**
	 * Statement for finding the chosen handler when mle_env_name is not available
	 */
	private final Statement legacyChosenHandler;
	
	
	/**
	 * Database connection
	 */
	private final Connection conn;

	/**
	 * JDBC statement factory
	 */
	private final JDBCStatements jdbc;

	/**
	 * Joins module, template and handler by their ids, keeps only PUBLISHED modules, and returns
	 * the handler's parameters as a nested cursor column named parameters; the single bind :id
	 * selects the handler.
	 */
	private static final String CHOSEN_HANDLER =
            "select nvl(h.items_per_page,m.items_per_page) items_per_page, "
            + "t.etag_type, "
            + "t.etag_query, "
            + "h.source_type, "
            + "h.mle_env_name, "
            + "m.origins_allowed, "
            + "cursor(select p.name, "
            + "p.bind_variable_name, "
            + "p.source_type,"
            + "p.access_method, "
            + "p.param_type "
            + "from ORDS_METADATA.user_ords_parameters p "
            + "where p.handler_id = h.id) parameters, "
            + "h.source "
            + "from ORDS_METADATA.user_ords_modules m, "
            + "ORDS_METADATA.user_ords_templates t, "
            + "ORDS_METADATA.user_ords_handlers h "
            + "where m.status = 'PUBLISHED' "
            + "and t.id = h.template_id "
            + "and m.id = t.module_id "
            + "and h.id = :id";
	
	  /**
	   * Same columns and joins as CHOSEN_HANDLER, but mle_env_name is a constant literal instead
	   * of h.mle_env_name, so the handler table does not need that column; buildMetadata reads
	   * both queries by the same column names.
	   */
	  private static final String CHOSEN_HANDLER_LEGACY =
	          "select nvl(h.items_per_page,m.items_per_page) items_per_page, " +
              "t.etag_type, " +
              "t.etag_query, " +
              "h.source_type, " +
              "'' as mle_env_name, " +
              "m.origins_allowed, " +
              "cursor(select p.name, " +
              "p.bind_variable_name, " +
              "p.source_type," +
              "p.access_method, " +
              "p.param_type " +
              "from ORDS_METADATA.user_ords_parameters p " +
              "where p.handler_id = h.id) parameters, " +
              "h.source " +
              "from ORDS_METADATA.user_ords_modules m, " +
              "ORDS_METADATA.user_ords_templates t, " +
              "ORDS_METADATA.user_ords_handlers h " +
              "where m.status = 'PUBLISHED' " +
              "and t.id = h.template_id " +
              "and m.id = t.module_id " +
              "and h.id = :id";
	  

	/**
	 * Create resource manager for handling dynamic data requests.
	 * 
	 * @param conn Connection for main ORDS_METADATA module/template/handler schema
	 */
	@Inject
	public JDBCModuleResources(@Named("ords")Connection conn,
			JDBCStatements jdbc,
			Statements stmts)
	{
		this.conn = conn;
		this.jdbc = jdbc;

		// The parameter name "id" must match both the :id bind in the SQL and the map key that
		// handlerMetadata binds.
		this.chosenHandler = stmts.query()
				.append(CHOSEN_HANDLER)
				.parameter("id", BigDecimal.class)
				.build();
		this.legacyChosenHandler = stmts.query()
	              .append(CHOSEN_HANDLER_LEGACY)
	              .parameter("id", BigDecimal.class)
	              .build();
	}

	/**
	 * @see JDBCResource#generatorMetadata(JDBCChosenResource)
	 */
	@Override
	public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen)
	{
		// Always starts with the current query; the legacy statement is only reached through the
		// error 904 fallback in handlerMetadata.
		try {
			return handlerMetadata(chosen, false);
		} catch (SQLException e) {
			// SQL errors, including a failure of the legacy retry, go to the shared JDBC response
			// handler; IOException can only come from draining the source CLOB.
			throw JDBCServletResponseExceptions.handle(e);
		} catch (IOException e) {
			throw new InternalServerException(e);
		}
	}
	
	/**
	 * isLegacy picks the statement and also ends the recursion: the fallback call passes true, so
	 * a 904 raised by the legacy query is rethrown instead of retried again.
	 */
	private ResourceGeneratorMetadata handlerMetadata(JDBCChosenResource hndlr, boolean isLegacy) throws SQLException, IOException
	{
		// Find the current module/template pattern
		RoutePattern pattern = hndlr.pattern();
		Number handlerId = hndlr.id();
		PaginationMetadata pagination = hndlr.pagination();
		boolean editable = hndlr.editable();
		
		Statement statement = isLegacy ? legacyChosenHandler : chosenHandler;

		try (BindableQuery query = jdbc.query(conn, statement)) {
			Map<String, Object> parameters = Immutables.maps().builder()
					.add("id", handlerId)
					.build();
			query.bind(parameters);

			try (ResultSet rs = query.executeQuery()) {
				// No row means the id does not exist or its module is not PUBLISHED, and that is
				// reported as a missing handler rather than as an SQL error.
				if (!rs.next()) {
					throw new ResourceHandlerNotFoundException(pattern, handlerId);
				}

				// Only the first row is read, and the cursor must still be on it while
				// buildMetadata reads columns by name.
				return buildMetadata(pattern, editable, pagination,  rs);
			}
			catch (SQLException e) {
			  // ORA-00904: fall back to the query without mle_env_name
			  if (!isLegacy && e.getErrorCode() == 904) {
			    // The 904 check covers errors from executeQuery as well as from buildMetadata,
			    // since both are inside this try; the retry runs before the outer query is closed.
			    return handlerMetadata(hndlr, true);
			  }
			  throw e;
			}
		}
	}
	
    private ResourceGeneratorMetadata buildMetadata(RoutePattern pattern,
                                                    boolean editable,
                                                    PaginationMetadata pagination,
                                                    ResultSet rs) throws SQLException, IOException
    {
          // Build generator metadata via handler metadata
          ResourceGeneratorMetadata.Builder<?> builder = ResourceGeneratorMetadata.builder();
          // Pattern, editable flag and pagination come from the chosen resource; everything after
          // this comes from the current row.
          builder.pattern(pattern).editable(editable).pagination(pagination);

          // Use the etag type and query
          Clob source = null;
          try {
                  String etagType = rs.getString("etag_type");
                  // An etag_type other than these three strings, including null, sets no etag at
                  // all; for QUERY the etag_query text is passed to etag and no type is set.
                  if ("NONE".equals(etagType)) {
                          builder.etagType(EntityTags.EntityTagType.NONE);
                  }
                  else if ("HASH".equals(etagType)) {
                          builder.etagType(EntityTags.EntityTagType.HASH);
                  }
                  else if ("QUERY".equals(etagType)) {
                          builder.etag(rs.getString("etag_query"));
                  }

                  // Add source type
                  builder.sourceType(rs.getString("source_type"));

                  // Add MLE environment name
                  builder.mleEnvironment(rs.getString("mle_env_name"));

                  // Add allowed origins
                  builder.allowedOrigins(Text.commaDelimited(rs.getString("origins_allowed")));

                  // Add parameters
                  try (ResultSet params = (ResultSet)rs.getObject("parameters")) {
                          // Each row of the nested cursor becomes one parameter, and the cursor is
                          // closed when the loop ends; an empty cursor adds no parameters.
                          while (params.next()) {
                                  addParameter(builder, params);
                          }
                  }

                  // Add handler source
                  source = rs.getClob("source");
                  Reader r = source.getCharacterStream();
                  StringBuilder text = new StringBuilder();
                  // The whole CLOB text is read into memory before the builder receives it; the
                  // finally block then closes the CLOB once it has been fetched, even if draining
                  // throws.
                  StreamCopy.drain(r, text);
                  builder.content(text.toString());
            } finally {
                  // Make sure to close the clob always
                  Closeables.close(source);
            }

            return builder.build();
	}

	/**
	 * Add parameter to builder.
	 *
	 * @param builder Builder
	 * @param params Query result set
	 * @throws SQLException If a database error occurs
	 */
	private void addParameter(ResourceGeneratorMetadata.Builder<?> builder,
							  ResultSet params)
					throws SQLException
	{
		// The bind variable name becomes the parameter's name, and the view's name column becomes
		// its aliasing.
		String name = params.getString("bind_variable_name");
		String aliasing = params.getString("name");
		// Kind.value and ParameterAccess.value run before the try below, so any exception they
		// raise gets no DataType fallback.
		ResourceGeneratorParameter.Kind kind = ResourceGeneratorParameter.Kind.value(params.getString("source_type"));
		ParameterAccess access = ParameterAccess.value(params.getString("access_method"));
		String paramType = params.getString("param_type");
		// The type is resolved in two steps: first Kind.databaseType maps param_type, and if that
		// throws IllegalArgumentException, param_type is looked up as a DataType on the ORDS
		// connection.
		try {
			builder.add(ResourceGeneratorParameterImpl.builder()
					.name(name)
					.aliasing(aliasing)
					.kind(kind)
					.access(access)
					.type(ResourceGeneratorParameter.Kind.databaseType(paramType))
					.build());
		} catch (IllegalArgumentException e) {
			//paramType could be a raptor data type
			try {
				DataType dataType = JDBCDataTypeFactory.getInstance().getDataType(conn, paramType);
				// Only a non-null, supported DataType is accepted. Otherwise, and on any exception
				// from the lookup, the catch below rethrows the first IllegalArgumentException, so
				// callers always see the databaseType failure.
				if (dataType != null && dataType.isSupported()) {
					builder.add(ResourceGeneratorParameterImpl.builder()
						.name(name)
						.aliasing(aliasing)
						.kind(kind)
						.access(access)
						.type(dataType)
						.build());
				} else {
					//rethrow the exception
					throw e;
				}
			} catch (Exception ex) {
				//rethrow the original exception if we cannot get a raptor data type
				throw e;
			}
		}
	}
}
