/*
 * Builds and keeps the JSON metadata document for an object-backed REST service. The servlet
 * passes a MetadataCatalogRequest to getObjectMetadata. On a miss, the loader runs the column
 * query bound to the service id and collects column names, data types and primary-key columns. It
 * maps the names to aliases and writes a JSON object with name, primarykey, members and links. The
 * string lives in a LoadingCache built from the catalog cache configuration, and later requests
 * equal to the key get the same string back.
 */
package oracle.dbtools.rest.metadata.catalog;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

@Provides
@ApplicationScoped
public class MetadataCatalogCache
{

  /**
   * Keys compare by request path only. The stored JSON, including hrefs resolved against the URI
   * of the request that loaded it, is reused for later requests to that path while the entry
   * lives.
   */
  private final LoadingCache<MetadataCatalogRequest, String> catalogCache;

  @Inject
  public MetadataCatalogCache(CacheConfigurations cacheConfs)
  {
    catalogCache = cacheConfs.catalog().cacheBuilder().build(new CacheLoaderForMetadataCatalog());
  }

  private LoadingCache<MetadataCatalogRequest, String> getCatalogCache()
  {
    return catalogCache;
  }

  public String getObjectMetadata(MetadataCatalogRequest catalogRequestEntity) throws SQLException
  {
    // On a miss, getUnchecked runs the loader in this thread. Any exception the loader throws
    // arrives wrapped in Guava's UncheckedExecutionException.
    String objectCatalog = getCatalogCache().getUnchecked(catalogRequestEntity);
    return objectCatalog;
  }

  protected long size()
  {
    // cleanUp runs pending maintenance first, so the count leaves out expired entries that have
    // not yet been removed.
    catalogCache.cleanUp();
    return catalogCache.size();
  }

  private final class CacheLoaderForMetadataCatalog extends CacheLoader<MetadataCatalogRequest, String>
  {

    @Override
    public String load(MetadataCatalogRequest catalogRequestEntity) throws IOException
    {
      return object(catalogRequestEntity);
    }

    private String object(MetadataCatalogRequest metadataRequest)
        throws IOException
    {
      Statement object = metadataRequest.getStatement();
      MetadataCatalogItemsServlet.Service service = metadataRequest.getService();
      JDBCStatements jdbc = metadataRequest.getJdbc();
      Connection conn = metadataRequest.getConn();
      CatalogHyperlinks links = metadataRequest.getLinks();
      JSONStreams jsonStreams = metadataRequest.getJsonStreams();
      UriRequest uri = metadataRequest.getURI();

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      
      List<String> primaryKeys = new ArrayList<String>();
      // LinkedHashMap keeps the query's column_id order, which fixes the order of the members
      // array.
      Map<String, String> members = new LinkedHashMap<String, String>();
      Map<String, String> memberAliasing = new HashMap<String, String>();
      
      try (BindableQuery query = jdbc.query(conn, object))
      {
        ImmutableMap<String, Object> parameters = Immutables.maps().builder()
            .add("id", service.id).build(); //$NON-NLS-1$
        query.bind(parameters);
        try (ResultSet rs = query.executeQuery())
        {
          while (rs.next())
          {
            String column = rs.getString("column_name"); //$NON-NLS-1$
            // Each column goes in with a null value so the alias generator receives every name.
            // The map it returns replaces this one, and getAlias reads that map below.
            memberAliasing.put(column, null);
            String datatype = rs.getString("data_type"); //$NON-NLS-1$
            // A count above zero marks a primary-key column. For example, a table with primary key
            // ID and a NAME column yields primaryKeys [ID] and members ID then NAME, each later
            // written under its alias.
            int count = rs.getInt("is_pk_field"); //$NON-NLS-1$
            if (count > 0)
            {
              primaryKeys.add(column);
            }
            members.put(column, datatype);
          }
          memberAliasing = AliasingGenerator.ALIASINGGENERATOR
              .generateAliasings(AliasingGenerator.NAME2ALIASING, memberAliasing);
        }
      }
      catch (SQLException e)
      {
        // A SQL failure ends the load before any JSON is written, so no entry is stored for this
        // key.
        throw JDBCServletResponseExceptions.handle(e);
      }
      
      String path = service.path;
      // isItem picks the item form of the canonical link and suppresses the describes link, which
      // only collections get.
      boolean isItem = MetadataCatalogItemsServlet.ServiceType.OBJECT_ITEM == service.type;

      // The writer targets the in-memory buffer, and the flush at the end is needed before bos
      // holds the whole document.
      JSONWriter json = jsonStreams.jsonWriter(bos);
      json.startObject();
      json.property("name", service.name); //$NON-NLS-1$
      json.propertyName("primarykey"); //$NON-NLS-1$
      json.startArray();
      for (String primaryKey : primaryKeys)
      {
        json.value(AliasingGenerator.getAlias(memberAliasing, primaryKey));
      }
      json.endArray();
      json.propertyName("members"); //$NON-NLS-1$
      json.startArray();
      for (Map.Entry<String, String> member : members.entrySet())
      {
        json.startObject();
        json.property("name", AliasingGenerator.getAlias(memberAliasing, member.getKey())); //$NON-NLS-1$
        json.property("type", member.getValue()); //$NON-NLS-1$
        json.endObject();
      }
      json.endArray();
      json.propertyName("links"); //$NON-NLS-1$
      json.startArray();
      json.startObject();
      // The collection, canonical and alternate links are written in every case: the catalog root,
      // this entry, and the OpenAPI document for the service's base path.
      json.property("rel", "collection"); //$NON-NLS-1$ //$NON-NLS-2$
      json.property("href", uri.resolveLocation(links.metadataCatalog())); //$NON-NLS-1$
      json.property("mediaType", ContentTypes.JSON.mediaType()); //$NON-NLS-1$
      json.endObject();
      json.startObject();
      json.property("rel", "canonical"); //$NON-NLS-1$ //$NON-NLS-2$
      json.property("href", uri.resolveLocation(links.metadataCatalog(path, isItem))); //$NON-NLS-1$
      json.property("mediaType", ContentTypes.JSON.mediaType()); //$NON-NLS-1$
      json.endObject();
      json.startObject();
      json.property("rel", "alternate"); //$NON-NLS-1$ //$NON-NLS-2$
      json.property("href", uri.resolveLocation(links.openApiCatalog(service.basePath))); //$NON-NLS-1$
      json.property("mediaType", ContentTypes.OPEN_API_JSON.mediaType()); //$NON-NLS-1$
      json.endObject();
      if (!isItem)
      {
        json.startObject();
        json.property("rel", "describes"); //$NON-NLS-1$ //$NON-NLS-2$
        json.property("href", uri.resolveLocation(links.describes(path))); //$NON-NLS-1$
        json.endObject();
      }
      json.endArray();
      json.endObject();
      json.flush();
      
      return bos.toString();
    }
  }
}
