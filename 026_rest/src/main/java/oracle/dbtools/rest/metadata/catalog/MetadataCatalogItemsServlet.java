/*
 * Serves GET requests under /metadata-catalog/ by resolving the rest of the path to a published
 * REST service and returning its metadata as JSON. doGet adds a leading slash, and service() scans
 * the published GET handlers ordered by base path and pattern, returning the first whose route
 * pattern matches. Module handlers are answered directly by running the MODULE query and passing
 * its row to the item resource generator. Object-backed collections and items are answered from
 * MetadataCatalogCache, which runs the OBJECT column query on a miss. All three statements are
 * built once in the constructor and share the injected connection.
 */
package oracle.dbtools.rest.metadata.catalog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides
@Dispatches(@PathTemplate("/metadata-catalog/:path*"))
public class MetadataCatalogItemsServlet extends HttpServlet
{
  /**
   * MODULE covers handlers whose source type is not an object generator. The other two cover
   * object resources addressed at their collection path or at an item path.
   */
  public enum ServiceType
  {
    MODULE,
    OBJECT_COLLECTION,
    OBJECT_ITEM
  }

  public static class Service
  {
    /**
     * The handler_id of the matched candidate row, bound as :id in both the MODULE and OBJECT
     * queries.
     */
    final Number id;
    final String name;
    final String basePath;
    /**
     * For OBJECT_ITEM this is the item path returned by links.isItemMetadata; for the other types
     * it is the requested path.
     */
    final String path;
    final ServiceType type;

    Service(ServiceType type, String name, String basePath, String path, Number id)
    {
      this.type = type;
      this.name = name;
      this.basePath = basePath;
      this.path = path;
      this.id = id;
    }
  }

  private final Statement candidate;
  private final Connection conn;
  private final JDBCItemResource item;
  private final JDBCStatements jdbc;
  private final JSONStreams json;
  private final CatalogHyperlinks links = new CatalogHyperlinks();
  private final Statement module;
  private final Statement object;
  private final PathTemplates paths;
  private final ResourceModulePatterns routes;
  private final MetadataCatalogCache catalogCache;
  /**
   * Ordering by base_path then pattern makes the first match, and so the chosen service, stable
   * when several rows match.
   */
  private static final String CANDIDATES = "select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ name, base_path, pattern, source_type, handler_id from ORDS_METADATA.user_ords_services where method = 'GET' and status = 'PUBLISHED' order by base_path, pattern"; //$NON-NLS-1$
  /**
   * Follows handler to template to module to return the module's uri_prefix and the template's
   * uri_template as base_path and pattern.
   */
  private static final String MODULE = "select m.uri_prefix base_path, t.uri_template pattern from ORDS_METADATA.user_ords_handlers h, ORDS_METADATA.user_ords_templates t, ORDS_METADATA.user_ords_modules m where h.id = :id and h.template_id = t.id and t.module_id = m.id"; //$NON-NLS-1$
  /**
   * Lists the columns of the enabled object in column_id order. is_pk_field counts the primary-key
   * constraints covering each column.
   */
  private static final String OBJECT = "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ t.column_name, t.data_type, (SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ count(*) FROM user_cons_columns cc, user_constraints c WHERE c.constraint_type = 'P' AND cc.table_name = t.table_name AND cc.column_name = t.column_name AND c.constraint_name = cc.constraint_name) is_pk_field FROM user_tab_columns t, ORDS_METADATA.user_ords_enabled_objects o WHERE t.table_name = o.parsing_object AND o.id = :id order by t.column_id"; //$NON-NLS-1$

  private static final long serialVersionUID = 653007099592405407L;

  @Inject
  public MetadataCatalogItemsServlet(@Named("ords") Connection conn, JDBCStatements jdbc,
      Statements stmts, ResourceModulePatterns routes, PathTemplates paths,
      JDBCCollectionResources resources, JSONStreams json, MetadataCatalogCache catalogCache)
  {
    this.conn = conn;
    this.jdbc = jdbc;
    candidate = (Statement) stmts.query().append(CANDIDATES).build();
    module = (Statement) stmts.query().append(MODULE).parameter("id", Number.class).build(); //$NON-NLS-1$
    object = (Statement) stmts.query().append(OBJECT).parameter("id", Number.class).build(); //$NON-NLS-1$
    this.routes = routes;
    this.paths = paths;
    // The item generator renders the single MODULE query row, filtered through ConcreteResource,
    // with the catalog root as its parent link.
    item = resources.item()
        .itemFilter(new ConcreteResource(routes))
        .parent(links.metadataCatalog())
        .build();
    this.json = json;
    this.catalogCache = catalogCache;
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // The captured path parameter has no leading slash; adding one makes it comparable with route
    // patterns, e.g. "a/b" becomes "/a/b".
    String path = '/' + (String) paths.matchedTemplate(request).parameters().get("path");
    Service service = service(path);
    if (service == null)
    {
      // Raised when no published GET service matches, including when there are no candidates at
      // all.
      throw new NotFoundException(new Reason[0]);
    }
    switch (service.type)
    {
      case OBJECT_ITEM:
      case OBJECT_COLLECTION:
        object(request, response, service);
        break;
      default:
        module(request, response, service);
    }
  }

  private void module(HttpServletRequest request, HttpServletResponse response, Service service)
      throws IOException
  {
    try (BindableQuery query = jdbc.query(conn, module))
    {
      ImmutableMap<String, Object> parameters = Immutables.maps()
          .builder()
          .add("id", service.id)
          .build();
      query.bind(parameters);
      try (ResultSet rs = query.executeQuery())
      {
        // The content type must be set before generate starts writing the body.
        response.setContentType(ContentTypes.JSON.mediaType());
        item.generate(request, response, rs);
      }
    }
    catch (SQLException e)
    {
      throw JDBCServletResponseExceptions.handle(e);
    }
  }

  private void object(HttpServletRequest request, HttpServletResponse response, Service service)
      throws IOException
  {

    // A new wrapper is built for each request, but it equals any earlier one with the same request
    // path, so a cached document skips the OBJECT query.
    MetadataCatalogRequest catalogRequestEntity = new MetadataCatalogRequest(request, object,
        service, jdbc, conn, links, json);

    try
    {
      String JSON_METADATA = catalogCache.getObjectMetadata(catalogRequestEntity);
      // Content type and encoding are set before the writer is obtained so that both apply.
      response.setContentType(ContentTypes.JSON.mediaType());
      response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
      response.getWriter().append(JSON_METADATA);
      response.flushBuffer();
    }
    catch (SQLException e)
    {
      throw JDBCServletResponseExceptions.handle(e);
    }
  }

  private Service service(String path)
  {
    try (BindableQuery query = jdbc.query(conn, candidate); ResultSet rs = query.executeQuery())
    {
      while (rs.next())
      {
        String basePath = rs.getString("base_path"); //$NON-NLS-1$
        String pattern = rs.getString("pattern"); //$NON-NLS-1$
        String routePattern = routes.servicePattern(basePath, pattern).toString();
        String itemObjectPath = links.isItemMetadata(path);
        String name = rs.getString("name"); //$NON-NLS-1$
        Number id = (Number) rs.getObject("handler_id"); //$NON-NLS-1$
        String sourceType = rs.getString("source_type"); //$NON-NLS-1$
        boolean isObjectResource = BuiltInResourceGenerators.isObjectGenerator(sourceType);
        if (isObjectResource)
        {
          // An object collection matches only when the path is not item metadata and equals the
          // route. An object item matches when the item path extracted from the request equals the
          // route.
          if (itemObjectPath == null && routePattern.equals(path))
          {
            return new Service(ServiceType.OBJECT_COLLECTION, name, basePath, path, id);
          }
          if (routePattern.equals(itemObjectPath))
          {
            return new Service(ServiceType.OBJECT_ITEM, name, basePath, itemObjectPath, id);
          }
        }
        else if (routePattern.equals(path))
        {
          return new Service(ServiceType.MODULE, name, basePath, path, id);
        }
      }
      // null tells doGet that no service matched.
      return null;
    }
    catch (SQLException e)
    {
      throw JDBCServletResponseExceptions.handle(e);
    }
  }
}
