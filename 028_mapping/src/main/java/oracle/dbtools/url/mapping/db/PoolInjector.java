/*
 * Hands out pooled database connections for a request scope, records each one, and closes them all
 * when the scope closes. The public constructor registers a closer with the scope, so cleanup
 * needs no explicit call. Connection-factory failures are turned into HTTP-level errors: pool
 * exhaustion becomes too-many-requests, other pool failures become target-not-available, SQL
 * failures become service-unavailable, and anything else becomes an internal server error.
 * Injectors made with via share the same record and scope, so one close releases connections from
 * every factory used.
 */
package oracle.dbtools.url.mapping.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.AllConnectionsInUseException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.errors.TooManyRequestsException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.url.mapping.TargetNotAvailableException;

public class PoolInjector implements AutoCloseable {
  
  private final SchemaConnectionFactory factory;
  /**
   * Connections from this injector and every injector derived through via, so close can release
   * them together; via passes this same list on rather than copying it.
   */
  private final List<Connection> injected;
  private final Log log;
  private final Services.Builder scope;
  
  public PoolInjector(Log log, SchemaConnectionFactory factory, Services.Builder scope) {
    this(log, factory, scope, new ArrayList<>());
    // Closing the scope closes every recorded connection. Only this public constructor registers
    // the closer, so injectors made by via rely on sharing the list with this one.
    scope.onClose(new InjectedConnectionsCloser(this));
  }
    
  private PoolInjector(Log log, SchemaConnectionFactory factory, Services.Builder scope, List<Connection> injectedConnections) {
    this.log      = log;
    this.factory  = factory;
    this.scope    = scope;
    this.injected = injectedConnections;
  }
  
  @SafeVarargs
  public final Connection inject(ConnectionSchemaType connectionType, TypeQualifier<Connection>... constraints) {
    return inject(connectionType, Arrays.asSet(constraints));
  }
  
  public Connection inject(ConnectionSchemaType connectionType, Set<TypeQualifier<Connection>> constraints)
    throws ConnectionPoolException, ServiceUnavailableException, InternalServerException 
  {
    log.fine("Injecting connection of type: " + connectionType);
    Connection conn = null;
      
    try 
    {
      // A null result is returned to the caller but is not recorded for closing.
      conn = factory.inject(scope, connectionType, constraints);
      
      if (conn != null) { 
        injected.add(conn); 
      }
      
      return conn;
    } 
    catch (ConnectionPoolException e) 
    {
      close(conn);
      
      // Pool exhaustion carries the exception's message as its reason, so the client sees why the
      // request was refused.
      if (e instanceof AllConnectionsInUseException) 
      {
        Iterable<Reason> reasons = Reason.reasons(e.getMessage(), e);
        throw new TooManyRequestsException(e.getCause(), reasons);
      } 
      else 
      {
        throw new TargetNotAvailableException(e);
      }
    } 
    catch (SQLException e) 
    {
      close(conn);
      // Database errors that are not pool errors are reported as a temporary server error.
      throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e);
    } 
    catch (Throwable e) 
    {
      close(conn);
      // Catches any other failure, including runtime exceptions; exceptions thrown from the catch
      // blocks above are not caught again here.
      throw new InternalServerException(e);
    }
  }
  
  /**
   * The new injector uses another factory but the same scope and list, so its connections are
   * closed with this one's.
   */
  public PoolInjector via(SchemaConnectionFactory factory) {
    return new PoolInjector(log, factory, scope, injected);
  }

  @Override
  public void close() {
    // The list is not emptied afterwards, so a second call walks the same connections again.
    for (Connection conn: injected) {
      close(conn);
    }
  }
  
  private final void close(Connection conn) {
    Closeables.close(conn);
  }
  
  private final static class InjectedConnectionsCloser implements Runnable {
    private final PoolInjector poolInjector;

    private InjectedConnectionsCloser(PoolInjector poolInjector) {
      this.poolInjector = poolInjector;
    }
    
    @Override
    public void run() {
      poolInjector.close();
    }
    
  }
}
