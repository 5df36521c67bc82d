/*
 * Carries everything the catalog cache loader needs for one request: statement, service, JDBC
 * helpers, connection, link builder, JSON streams and parsed URI. It also serves as the cache key.
 * Equality and hash use only the request URI captured at construction, so two requests for the
 * same path are equal even when their other fields differ.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONStreams;

public class MetadataCatalogRequest
{

  private final UriRequest uri;
  private final String requestPath;
  private final Connection conn;
  private final JSONStreams jsonStreams;
  private final CatalogHyperlinks links;
  private final Statement statement;
  private final MetadataCatalogItemsServlet.Service service;
  private final JDBCStatements jdbc;

  public MetadataCatalogRequest(HttpServletRequest request, Statement statement,
      MetadataCatalogItemsServlet.Service service, JDBCStatements jdbc, Connection conn, CatalogHyperlinks links,
      JSONStreams jsonStreams)
  {
    this.conn = conn;
    this.uri = UriRequest.uriRequest(request);
    // Captured once from the parsed URI. It is the only field that equals and hashCode read.
    this.requestPath = uri.getRequestURI();
    this.statement = statement;
    this.service = service;
    this.links = links;
    this.jsonStreams = jsonStreams;
    this.jdbc = jdbc;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    MetadataCatalogRequest other = (MetadataCatalogRequest) obj;
    // Two null paths compare equal, and a null path never equals a non-null one.
    if (this.requestPath == null)
    {
      if (other.requestPath != null)
      {
        return false;
      }
    }
    else if (!this.requestPath.equals(other.requestPath))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // The hash uses requestPath alone, matching equals; a null path hashes to 31 * 1 + 0 = 31.
    result = prime * result + ((requestPath == null) ? 0 : requestPath.hashCode());
    return result;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("MetadataCatalogEntry [url="); //$NON-NLS-1$
    builder.append(requestPath);
    builder.append(", serviceId="); //$NON-NLS-1$
    // Reads service.id, so toString needs a non-null service.
    builder.append(service.id);
    builder.append("]"); //$NON-NLS-1$
    return builder.toString();
  }

  public UriRequest getURI()
  {
    return uri;
  }

  public String getRequestPath()
  {
    return requestPath;
  }

  public Connection getConn()
  {
    return conn;
  }

  public JSONStreams getJsonStreams()
  {
    return jsonStreams;
  }

  public CatalogHyperlinks getLinks()
  {
    return links;
  }

  public Statement getStatement()
  {
    return statement;
  }

  public MetadataCatalogItemsServlet.Service getService()
  {
    return service;
  }

  public JDBCStatements getJdbc()
  {
    return jdbc;
  }
}
