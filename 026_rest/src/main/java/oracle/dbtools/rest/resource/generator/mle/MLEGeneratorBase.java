/*
 * Runs an MLE source snippet as a REST resource. service first rejects databases older than major
 * version 23. The mutator wraps the snippet, and the PL/SQL wrapper turns the metadata into a
 * call. The incoming request is rebuilt so the snippet, caller, paging, content type, URI, body
 * and parameters travel as named binds, and it is switched to GET without pagination.
 * processMLERequest runs the call and copies the output binds for body, status, content type and
 * standard output into the HTTP response, then commits. The connection from sqlDeps serves both
 * the version check and that commit. SQL failures are mapped through ResourceGeneratorErrors.
 */
package oracle.dbtools.rest.resource.generator.mle;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.core.io.StreamCopy;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.generator.mle.definitions.ORDSBinds;
import oracle.dbtools.rest.resource.generator.mle.mutators.Mutator;
import oracle.dbtools.rest.resource.generator.mle.requests.JSONRequests;
import oracle.dbtools.rest.resource.generator.mle.wrappers.PLSQLMLEWrapper;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;

public class MLEGeneratorBase implements ResourceGenerator {

  // generic dependencies
  protected final Log log; 
  /**
   * Taken from the SQL dependencies, not from jdbc. It is the connection whose metadata is checked
   * and which is committed after each response.
   */
  protected final Connection conn;
  protected final JDBCResources jdbc;
  protected final HttpRequests requests;
  protected final Mutator mutator;
  protected final PLSQLMLEWrapper plsqlWrapper;
  protected final JSONRequests jsonRequests;
  protected final boolean printDebugToScreen;

  // pagination
  public final static String REQUEST_OFFSET = "offset"; 
  /**
   * Query-string names read for paging when the request carries no PaginationContext attribute.
   */
  public final static String REQUEST_LIMIT = "limit"; 

  // HTTP response headers
  public final static String STD_OUTOUT_RESPONSE_HEADER = "X-ORDS_MLE_DEBUG";

  // other constants
  private final static int MININUM_DB_COMPATIBLE_VERSION = 23;
  /**
   * Page size passed together with NOT_PAGINATED when service rewrites the metadata.
   */
  private final static int DEFAULT_PAGINATION_ITEMS = 25;
  
  MLEGeneratorBase(JDBCResources jdbc, Log log, ResourceGeneratorSQLDependencies sqlDeps, HttpRequests requests,
      Mutator mutator, PLSQLMLEWrapper plsqlWrapper, JSONRequests jsonRequests, boolean printDebugToScreen) {
    this.conn = sqlDeps.conn;
    this.jdbc = jdbc;
    this.log = log;
    this.requests = requests;
    this.mutator = mutator;
    this.plsqlWrapper = plsqlWrapper;
    this.jsonRequests = jsonRequests;
    this.printDebugToScreen = printDebugToScreen;
  }



  /**
   * Order matters here. Existing bind-named parameters are removed before the built-in ones are
   * added, so values a client sent under those names don't remain beside the computed values.
   * addBuiltINParameters reads the original request, not the builder.
   */
  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException {

    if(!isDBVersionCompatible()) {
      log.finest("MLE resource invoked on incompatible DB version");
      // On an older database the resource answers as not found, not as an error.
      throw new NotFoundException();
    }

    String mutatedLanguageSnippet = mutator.getWrappedSource(metadata);

    log.finest(mutatedLanguageSnippet);

    // The snippet itself travels as a bind value. The metadata returned here describes the PL/SQL
    // call that will run it.
    ResourceGeneratorMetadata specificMetadata = plsqlWrapper.wrap(metadata);

    HttpServletRequestBuilder mutatedRequestBuilder = requests.modify(request);

    removeBuiltINParametersFromRequest(mutatedRequestBuilder);

    addBuiltINParameters(mutatedRequestBuilder, request, metadata, mutatedLanguageSnippet);

    // mutate to GET
    mutatedRequestBuilder.method("GET");

    // disable pagination, we don't care about pagination
    ResourceGeneratorMetadata mutatedMetadataNoPagination = 
        specificMetadata.modify().pagination(DEFAULT_PAGINATION_ITEMS, PaginationStrategy.NOT_PAGINATED).build();

    HttpServletRequest mutatedRequest = mutatedRequestBuilder.build();

    processMLERequest(mutatedRequest, mutatedMetadataNoPagination, response);
  }

  /**
   * Example: major version 21 gives false, 23 or higher gives true. If reading the metadata
   * throws, the warning is logged and true is kept, so the resource still runs.
   */
  protected boolean isDBVersionCompatible() {
    boolean isCompatible = true;
    try {
      int dbMajorVersion = this.conn.getMetaData().getDatabaseMajorVersion();
      if(dbMajorVersion < MININUM_DB_COMPATIBLE_VERSION) {
        isCompatible = false;
      }
    }
    catch(SQLException e) {
      log.warning(e);
    }
    return isCompatible;
  }

  /**
   * The call is closed by try-with-resources before a SQLException is translated. The commit runs
   * only after the body has been written and flushed, so an IOException while writing skips it.
   */
  protected void processMLERequest(HttpServletRequest mutatedRequest, ResourceGeneratorMetadata specificMetadata, HttpServletResponse response) throws IOException {
    try(BindableCall call = jdbc.call(specificMetadata, mutatedRequest)) {
      BindableCallResults results = call.execute();
      JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(specificMetadata, results);

      // Output binds are looked up by the lowercased bind name, the same form used when the
      // inbound parameters were added.
      Reader jsStdOutReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_ORDS_STD_OUT.toLowerCase());
      Reader jsBodyReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_BODY_OUT.toLowerCase());
      Reader ctypeReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_CONTENT_TYPE_OUT.toLowerCase());
      Integer responseStatus = (Integer) outbound.parameters().get(ORDSBinds.L_STATUS_OUT.toLowerCase());

      String bodyOutput = StreamCopy.string(jsBodyReader);
      // Missing standard output becomes an empty string. A missing content type becomes the JSON
      // media type.
      String stdOutput = (jsStdOutReader != null ? StreamCopy.string(jsStdOutReader) : "");
      String responseContentType = (ctypeReader != null ? StreamCopy.string(ctypeReader) : ContentTypes.JSON.mediaType());

      if(stdOutput != null && !stdOutput.isEmpty()) {
        log(stdOutput);  /* stdout to log */
      }

      response.setContentType(responseContentType);
      response.setStatus(responseStatus);
      response.setCharacterEncoding("UTF-8");
      // The body is encoded as UTF-8 to match the character encoding set just above.
      response.getOutputStream().write(bodyOutput.getBytes("UTF-8"));
      response.flushBuffer();
      conn.commit();
    } catch (SQLException e) {
      throw ResourceGeneratorErrors.getInstance().handle(e);
    }
  }

  /**
   * Every bind gets a value: null request values become empty strings. A PaginationContext
   * attribute overrides the query string. For example, ?offset=10&limit=5 with a context of limit
   * 25 and offset 0 sends "25" and "0". The request body is read in full here, which consumes the
   * input stream.
   */
  protected void addBuiltINParameters(HttpServletRequestBuilder mutatedRequestBuilder, HttpServletRequest request, ResourceGeneratorMetadata metadata, 
      String mutatedMLESourceSnippet) throws IOException { 
    //set built in parameters
    String currentUser = request.getRemoteUser() != null ? request.getRemoteUser() : "";

    PaginationContext paginationContextFromRequest = 
        (PaginationContext) request.getAttribute("oracle.dbtools.plugin.api.pagination.PaginationContext");      
    String offset = request.getParameter(REQUEST_OFFSET) != null ? request.getParameter(REQUEST_OFFSET) : ""; // set offset
    String limit = request.getParameter(REQUEST_LIMIT) != null ? request.getParameter(REQUEST_LIMIT) : "";  // set limit

    if(paginationContextFromRequest != null) {
      // if we did have a pagination context item we need to use it... this overrides limit and offset
      limit = Long.valueOf(paginationContextFromRequest.limit()).toString();
      offset = Long.valueOf(paginationContextFromRequest.itemOffset()).toString();
    }

    String contentType = request.getContentType() != null ? request.getContentType() : "";

    String uri = request.getPathInfo() != null ? request.getPathInfo() : ""; // set URI

    // set sources
    String body = StreamCopy.string(request.getInputStream());

    // Query and URI parameters are serialized to JSON strings. The URI parameters use the resource
    // metadata to resolve their names.
    String queryParameters = jsonRequests.getSerializedJSONParameters(request);
    String uriParameters = jsonRequests.getSerializedURIParameters(request, metadata);

    log.finest(mutatedMLESourceSnippet);

    mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_SOURCE.toLowerCase(), mutatedMLESourceSnippet);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_CURRENT_USER.toLowerCase(), currentUser);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_OFFSET.toLowerCase(), offset);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_LIMIT.toLowerCase(), limit);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_CONTENT_TYPE.toLowerCase(), contentType);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_URI.toLowerCase(), uri);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_BODY.toLowerCase(), body);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_QPARAMS.toLowerCase(), queryParameters);
    mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_URIPARAMS.toLowerCase(), uriParameters);
  }

  /**
   * Clears the name of every ORDSBinds constant, not only the ones added later.
   */
  protected void removeBuiltINParametersFromRequest(HttpServletRequestBuilder mutatedRequestBuilder) {
    for(ORDSBinds bind : ORDSBinds.values()) {
      mutatedRequestBuilder.removeParameter(bind.toLowerCase());
    }
  }

  /**
   * Empty output is dropped. Otherwise the debug flag raises it from fine to info.
   */
  protected void log(String mleStandardOutput) {
    if(mleStandardOutput == null || "".equals(mleStandardOutput)) return;

    if(printDebugToScreen) {
      log.info(mleStandardOutput);
    }
    else {
      log.fine(mleStandardOutput);
    } 
  }
}
