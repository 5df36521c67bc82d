/*
 * Extends the common shared services with the objects the Mongo API needs: its configuration, a
 * connection manager, an access log and a rate monitor. The caller supplies the connection manager
 * and log. Each instance creates its own server object and rate monitor.
 */
package oracle.ml;

import oracle.json.common.SharedServices;

/**
 * Shared services for the Mongo API: configuration, connections,
 * access log and rate monitoring.
 */
public class MongoSharedServices extends SharedServices {
  private final MongoConnectionManager connectionManager;
  private final MongoServer global;
  private final MongoAccessLog accessLog;
  private final RateMonitor rateMonitor;

  public MongoSharedServices(
      MongoConfiguration conf,
      MongoConnectionManager connectionManager,
      MongoAccessLog accessLog) {
    super(conf);
    // Created here rather than passed in, so each services instance owns one server object and one
    // rate monitor.
    this.global = new MongoServer();
    this.connectionManager = connectionManager;
    this.accessLog = accessLog;
    this.rateMonitor = new RateMonitor();
  }

  public MongoConfiguration getMongoConfiguration() {
    return (MongoConfiguration)getConfiguration();
  }

  public MongoServer getMongoServer() {
    return global;
  }

  public MongoConnectionManager getConnectionManager() {
    return connectionManager;
  }

  public MongoAccessLog getAccesLog() {
    return accessLog;
  }

  public RateMonitor getRateMonitor() {
    return rateMonitor;
  }

  public interface ScheduledTask {
    boolean cancel();
  }
}
