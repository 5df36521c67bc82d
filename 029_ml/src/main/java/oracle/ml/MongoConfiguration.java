/*
 * Reads the Mongo-facing settings from a Properties set or a string map, checks each one, and
 * keeps the results in plain fields that the getters return. Each setting is a static Option that
 * pairs a key with a default, a parser and an optional Validation. The constructors call init,
 * which pulls every option through Option.get once, so a bad value makes the constructor throw
 * MongoSodaException. A static block collects the keys of all Option fields by reflection into an
 * unmodifiable set that getMongoProperties returns. Timeouts are in milliseconds and must be zero
 * or at least one second.
 */
package oracle.ml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oracle.json.common.Configuration;

public class MongoConfiguration extends Configuration {

  // value = 0 (no timeout) or >= 1 sec
  private static Validation<Long> ZERO_ONE_SEC_OR_GREATER =
      or(value(0L), range(TimeUnit.SECONDS.toMillis(1), Long.MAX_VALUE));

  /**
   * Ports here must be at least 1, with no limit below Integer.MAX_VALUE, while the cluster and
   * load-balanced ports further down stop at 65535.
   */
  private static final Option<Integer> MONGO_PORT =
      Option.of("mongo.port", 27017, range(1, Integer.MAX_VALUE));
  private static final Option<Boolean> MONGO_SSL =
      Option.of("mongo.ssl", true);

  private static final Option<Boolean> MONGO_SNI =
      Option.of("mongo.ssl.sni", false);

  /**
   * A value under 1024 is rejected with MongoSodaException, but text that is not a whole number
   * fails earlier, in Long.valueOf, with NumberFormatException.
   */
  private static final Option<Long> MONGO_OP_LIMIT =
      Option.of("mongo.op.limit", 134217728L,
          range(1024L, Long.MAX_VALUE));

  private static final Option<Integer> MONGO_MSG_LIMIT = 
      Option.of("mongo.msg.limit", 16000000, range(4096, Integer.MAX_VALUE));

  private static final Option<Boolean> MONGO_CURSOR_SHARED =
      Option.of("mongo.cursor.shared", false);

  /**
   * The default TimeUnit.MINUTES.toMillis(5) is 300000 ms. A configured 500 fails both halves of
   * ZERO_ONE_SEC_OR_GREATER, while 0 or 1000 passes.
   */
  private static final Option<Long> MONGO_OP_TIMEOUT = 
      Option.of("mongo.op.timeout", TimeUnit.MINUTES.toMillis(5), ZERO_ONE_SEC_OR_GREATER);
      
  /**
   * This option is not bound by the zero-or-one-second rule, so any non-negative value such as 1
   * passes and only negatives are rejected.
   */
  private static final Option<Long> MONGO_OP_TIMEOUT_EXCLUSION =
      Option.of("mongo.op.timeout.exclusion", 100L, range(0L, Long.MAX_VALUE));
      
  private static final Option<Long> MONGO_IDLE_TIMEOUT =
      Option.of("mongo.idle.timeout", TimeUnit.MINUTES.toMillis(30), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Boolean> MONGO_META_CACHE =
      Option.of("mongo.metadata.cache", false);

  private static final Option<Long> MONGO_CURSOR_TIMEOUT =
      Option.of("mongo.cursor.timeout", TimeUnit.MINUTES.toMillis(1), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Integer> MONGO_CURSOR_PREFETCH =
      Option.of("mongo.cursor.prefetch", 1000, range(1, Integer.MAX_VALUE));

  private static final Option<Boolean> MONGO_CURSOR_INCOMPLETE =
      Option.of("mongo.cursor.incomplete", false);

  private static final Option<Boolean> MONGO_USER =
      Option.of("mongo.user", false);

  /**
   * The match is exact and case-sensitive, so "External" fails validation and the constructor
   * throws.
   */
  private static final Option<String> MONGO_AUTH_MODE = 
      Option.of("mongo.auth.mode", "external", new Validation<String>() {
          @Override
          public boolean valid(String value) {
              return "internal".equals(value) || "external".equals(value) || "all".equals(value);
          }
      });

  private static final Option<Long> MONGO_TENANT_TIMEOUT = 
      Option.of("mongo.tenant.timeout", TimeUnit.HOURS.toMillis(1), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Long> MONGO_AUTH_TIMEOUT =
      Option.of("mongo.auth.timeout", TimeUnit.MINUTES.toMillis(30), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Long> MONGO_STATS_TIMEOUT =
      Option.of("mongo.stats.timeout", TimeUnit.DAYS.toMillis(30), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Long> MONGO_CACHE_TIMEOUT = 
      Option.of("mongo.cache.timeout", TimeUnit.MINUTES.toMillis(1), ZERO_ONE_SEC_OR_GREATER);

  private static final Option<Long> MONGO_TXN_TIMEOUT = 
      Option.of("mongo.transaction.timeout", TimeUnit.MINUTES.toMillis(5), ZERO_ONE_SEC_OR_GREATER);

  /**
   * Unlike mongo.port, zero is inside this range.
   */
  private static final Option<Integer> MONGO_CLUSTER_PORT =
      Option.of("mongo.cluster.port", 8080, range(0, 65535));

  private static final Option<Boolean> MONGO_CLUSTER_PORT_GLOBAL =
      Option.of("mongo.cluster.port.global", true);

  /**
   * The range starts at -1, so both -1 and the default 0 are accepted alongside 1 through 65535.
   */
  private static final Option<Integer> MONGO_LOADBALANCED_PORT =
      Option.of("mongo.loadbalanced.port", 0, range(-1, 65535));
  
  /**
   * The default is fixed once, when the class initializes, from the JVM system property of the
   * same name, and only the exact text "true" yields true there. A value in the configuration
   * instead goes through Boolean.valueOf, which ignores case.
   */
  private final static Option<Boolean> MONGO_DOLLAR_SQL =
      Option.of("mongo.aggregation.sql",
          System.getProperty("mongo.aggregation.sql", "true").equals("true"));

  private final static Option<Boolean> MONGO_PREVIEW = 
      Option.of("mongo.preview", System.getProperty("mongo.preview", "false").equals("true"));

  private final static Option<Boolean> MONGO_UNSUP_IDX_OPTIONS =
      Option.of("mongo.indexes.suppressErrors",
              System.getProperty("mongo.indexes.suppressErrors", "false").equals("true"));
  
  /**
   * Not final; the static block below assigns it, and it stays null until that block has run.
   */
  private static Set<String> LEGAL_PROPERTIES;
  
  // Collects the keys of all declared options
  static {
    Set<String> props = new HashSet<String>();
    // Static fields initialize in textual order, so this block sees every Option declared above
    // it. An Option field declared below would still be null here and would fail at getKey.
    Field[] fields = MongoConfiguration.class.getDeclaredFields();
    for (Field field : fields) {
      // This matches fields whose declared type is Option, which covers every MONGO_ field and
      // skips ZERO_ONE_SEC_OR_GREATER, LEGAL_PROPERTIES and the String constants.
      if (Modifier.isStatic(field.getModifiers()) && field.getType().isAssignableFrom(Option.class)) {
        Option<?> o;
        try {
          o = (Option<?>) field.get(null);
          props.add(o.getKey());
        } catch (IllegalArgumentException | IllegalAccessException e) {
          // Throwing from a static initializer aborts class initialization, so no part of the
          // class is usable afterwards.
          throw new IllegalStateException(e);
        }

        // This is assigned again for each matching field, but it always wraps the same props set,
        // so the final view holds every collected key.
        LEGAL_PROPERTIES = Collections.unmodifiableSet(props);
      }
    }
  }
  
  /**
   * A predicate over a parsed option value; when it returns false, Option.get throws
   * MongoSodaException carrying the key and the value.
   */
  interface Validation<T> {
    boolean valid(T value);
  }

  /**
   * Binds a property key to a typed default, an optional Validation and a parse method that each
   * factory overload below supplies for its type.
   */
  private static abstract class Option<T> {
    String key;
    T def;
    Validation<T> validation;

    Option(String key, T def, Validation<T> validation) {
      this.key = key;
      this.def = def;
      this.validation = validation;
    }

    /**
     * A missing key returns the default without validating it. Otherwise the text is parsed and,
     * when a validation exists, checked, and a parse failure surfaces as the parser's own
     * exception rather than MongoSodaException.
     */
    T get(Properties props) throws MongoSodaException {
      String v = props.getProperty(key);
      if (v == null) {
        return def;
      }

      T result = parse(v); 
      if (validation != null) {
        if (!validation.valid(result))
          throw new MongoSodaException(
                  MongoMessage.EX_BAD_CONFIG, key, String.valueOf(result));
      }

      return parse(v);
    }

    abstract T parse(String value);

    private String getKey() {
      return key;
    }

    private T getDefault() {
      return def;
    }

    static Option<Integer> of(String key, Integer value,
        Validation<Integer> validation) {
      return new Option<Integer>(key, value, validation) {
        @Override Integer parse(String value) {
          return Integer.valueOf(value);
        }
      };
    }

    static Option<Long> of(String key, Long value,
        Validation<Long> validation) {
      return new Option<Long>(key, value, validation) {
        @Override Long parse(String value) {
          return Long.valueOf(value);
        }
      };
    }

    static Option<String> of(String key, String value,
        Validation<String> validation) {
      return new Option<String>(key, value, validation) {
        @Override String parse(String value) {
          return value;
        }
      };
    }

    /**
     * Boolean options carry no validation. Boolean.valueOf gives true only for "true" in any case,
     * so "yes" or "1" quietly becomes false.
     */
    static Option<Boolean> of(String key, Boolean value) {
      return new Option<Boolean>(key, value, null) {
        @Override Boolean parse(String value) {
          return Boolean.valueOf(value);
        }
      };
    }
  }
  
  /**
   * The value passes when either side passes, and the right side is consulted only after the left
   * has failed.
   */
  private static <T> Validation<T> or(
      final Validation<T> l, final Validation<T> r) {
    return new Validation<T>() {
      @Override
      public boolean valid(T value) {
        return l.valid(value) || r.valid(value);
      }
    };
  }
  
  /**
   * This uses equals, so the boxed types must agree: 0L matches a parsed Long 0, but an Integer 0
   * would not match.
   */
  private static <T> Validation<T> value(final T test) {
    return new Validation<T>() {
      @Override
      public boolean valid(T value) {
        return test.equals(value);
      }
    };
  }
  
  /**
   * Both bounds are inclusive; for example range(1, Integer.MAX_VALUE) accepts 1 and rejects 0.
   */
  private static Validation<Integer> range(int min, int max) {
    final int lower = min;
    final int higher = max;
    return new Validation<Integer>() {
      @Override
      public boolean valid(Integer value) {
        return value >= lower && value <= higher;
      }
    };
  }

  /**
   * The long version has the same inclusive bounds: range(1000, Long.MAX_VALUE) admits 1000 ms but
   * rejects 999.
   */
  private static Validation<Long> range(long min, long max) {
    final long lower = min;
    final long higher = max;
    return new Validation<Long>() {
      @Override
      public boolean valid(Long value) {
        return value >= lower && value <= higher;
      }
    };
  }

  /**
   * These read Option fields declared earlier in the class, which static initialization in textual
   * order has already set.
   */
  public static final String PROP_MONGO_PORT = MONGO_PORT.getKey();
  public static final String PROP_MONGO_SSL = MONGO_SSL.getKey();
  public static final String PROP_MONGO_IDLE_TIMEOUT = MONGO_IDLE_TIMEOUT.getKey();
  public static final int DEFAULT_PORT = MONGO_PORT.getDefault();
  public static final long DEFAULT_IDLE_TIMEOUT = MONGO_IDLE_TIMEOUT.getDefault();

  /**
   * Each field is filled by init during construction and then only read through the getters.
   */
  int port;
  int clusterPort;
  boolean ssl;
  boolean sni;
  long opLimit;
  int msgLimit;
  long opTimeout;
  long opTimeoutExclusion;
  long idleTimeout;
  long authTimeout;
  long statsTimeout;
  long cursorTimeout;
  long shutdownTimeout;
  long tenantTimeout;
  long cacheTimeout;
  int cursorPrefetch;
  boolean cursorIncomplete;
  boolean cacheMetadata;
  boolean cursorShared;
  boolean userMngmt;
  String authMode;
  int clusterId;
  boolean portGlobal;
  int loadBalancedPort;
  long txnTimeout;
  boolean aggSql, preview;
  boolean ignoreUnsupIdxOp;

  public MongoConfiguration(Properties props) throws MongoSodaException {
    // Wrapping the caller's Properties as defaults of a new set means getProperty still finds
    // every caller entry, while puts on the new set leave the caller's object unchanged.
    super(new Properties(props));
    init();
  }

  public MongoConfiguration(Map<String, String> map) throws MongoSodaException {
    super(toProps(map));
    init();
  }

  /**
   * Reads each option once from params, held by the base class, in the order written. The first
   * invalid option throws and leaves the object unconstructed.
   */
  private void init() throws MongoSodaException {

    port = MONGO_PORT.get(params);
    ssl = MONGO_SSL.get(params);
    sni = MONGO_SNI.get(params);
    opLimit = MONGO_OP_LIMIT.get(params);
    opTimeout = MONGO_OP_TIMEOUT.get(params);
    opTimeoutExclusion = MONGO_OP_TIMEOUT_EXCLUSION.get(params);
    msgLimit = MONGO_MSG_LIMIT.get(params);
    cursorShared = MONGO_CURSOR_SHARED.get(params);
    idleTimeout = MONGO_IDLE_TIMEOUT.get(params);
    cursorTimeout = MONGO_CURSOR_TIMEOUT.get(params);
    cursorPrefetch = MONGO_CURSOR_PREFETCH.get(params);
    cacheMetadata = MONGO_META_CACHE.get(params);
    authMode = MONGO_AUTH_MODE.get(params);
    userMngmt = MONGO_USER.get(params);
    authTimeout = MONGO_AUTH_TIMEOUT.get(params);
    statsTimeout = MONGO_STATS_TIMEOUT.get(params);
    cursorIncomplete = MONGO_CURSOR_INCOMPLETE.get(params);
    tenantTimeout = MONGO_TENANT_TIMEOUT.get(params);
    cacheTimeout = MONGO_CACHE_TIMEOUT.get(params);
    clusterPort = MONGO_CLUSTER_PORT.get(params);
    portGlobal = MONGO_CLUSTER_PORT_GLOBAL.get(params);
    loadBalancedPort = MONGO_LOADBALANCED_PORT.get(params);
    txnTimeout = MONGO_TXN_TIMEOUT.get(params);
    aggSql = MONGO_DOLLAR_SQL.get(params);
    preview = MONGO_PREVIEW.get(params);
    ignoreUnsupIdxOp = MONGO_UNSUP_IDX_OPTIONS.get(params);
  }
  
  /**
   * Returns the unmodifiable key set built in the static block, so callers cannot add keys to it.
   */
  public static Set<String> getMongoProperties() {
      return LEGAL_PROPERTIES;
  }
  
  public int getPort() {
    return port;
  }

  public boolean useSsl() {
    return ssl;
  }

  public boolean useSni() {
    return sni;
  }
  
  public long getOpLimit() {
    return opLimit;
  }
  
  public long getTenantTimeout() {
    return tenantTimeout;
  }

  public int getMsgLimit() {
      return msgLimit;
  }

  public long getTxnTimeout() {
    return txnTimeout;
  }

  public long getOpTimeout() {
      return opTimeout;
  }
      
  public long getOpTimeoutExclusion() {
      return opTimeoutExclusion;
  }
  
  public long getIdleTimeout() {
      return idleTimeout;
  }
  
  public long getCursorTimeout() {
    return cursorTimeout;
  }

  public long getStatsTimeout() {
    return statsTimeout;
  }

  public int getCursorPrefetch() {
    return cursorPrefetch;
  }

  public boolean getCursorIncomplete() {
    return cursorIncomplete;
  }

  public boolean isCursorShared() {
      return cursorShared;
  }

  public String getAuthMode() {
    return authMode;
  }

  public boolean userMgtEnabled() {
    return userMngmt;
  }

  public long getAuthTimeout() {
    return authTimeout;
  }

  public long getCacheTimeout() {
    return cacheTimeout;
  }

  public long getShutdownTimeout() {
    return shutdownTimeout;
  }

  public int getClusterPort() {
      return clusterPort;
  }

  public boolean isClusterPortGlobal() {
      return portGlobal;
  }

  public int getLoadBalancedPort() {
    return loadBalancedPort;
  }

  public boolean allowDollarSql() {
    return aggSql;
  }

  public boolean allowPreview() {
      return preview;
  }

  public boolean ignoreUnsupportedIndexOptions() {
    return ignoreUnsupIdxOp;
  }

  /**
   * Caching counts as enabled when the base configuration enables it or when mongo.metadata.cache
   * is true.
   */
  @Override public boolean isCacheEnabled() {
    return super.isCacheEnabled() || cacheMetadata;
  }

  /**
   * Properties rejects null keys and values, so a map that holds a null makes putAll throw
   * NullPointerException.
   */
  private static Properties toProps(Map<String, String> map) {
    Properties props = new Properties();
    props.putAll(map);
    return props;
  }
}
