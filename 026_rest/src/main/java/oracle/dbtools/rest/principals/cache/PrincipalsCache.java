package oracle.dbtools.rest.principals.cache;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Cache OAuth principals
 */
public class PrincipalsCache {

    final Log log;

    /**
     * Keyed by connection, principals and bearer token together; a lookup only hits when all three
     * match the key used when the entry was loaded.
     */
    private final LoadingCache<GetPrincipalRequest, CachedRoleBasedPrincipal> principalsCache;

    public PrincipalsCache(
        final Log log,
        final CacheConfigurations cacheConf) {
        this.log = log;
        this.principalsCache = cacheConf.principals().
            cacheBuilder().
                build(new CacheLoaderForPrincipalRequest(
                    log));
    }
    
    /**
     * Delete token from Guava cache.
     *
     * @throws SQLException
     */
    public void deleteBearerToken(final Connection conn,
                                  final RoleBasedPrincipals principals,
                                  final String bearerToken) throws SQLException {
        final GetPrincipalRequest request = new GetPrincipalRequest(
            conn,
            principals,
            bearerToken);
        
        // The request is probed first so invalidate is only called when an entry for this exact
        // key is cached.
        final CachedRoleBasedPrincipal principal = principalsCache.getIfPresent( request );
        if ( principal != null ) {
        	principalsCache.invalidate( request );
        }

    }

    /**
     * Retrieve a principal from a bearer token.
     *
     * @param conn        Connection to load the principal from
     * @param principals  Registered principal for session state
     * @param bearerToken Bearer Token for which we want the principal
     * @return Return the principal. null if the bearer token does not
     * exist (has expired or has been removed)
     *
     * @throws SQLException
     */
    public RoleBasedPrincipal getPrincipal(final Connection conn,
                                           final RoleBasedPrincipals principals,
                                           final String bearerToken)
    throws SQLException {
        final GetPrincipalRequest principalRequest = new GetPrincipalRequest(conn, principals, bearerToken);
        // getUnchecked runs the loader on a miss; checked failures from load surface wrapped in an
        // unchecked exception, while runtime exceptions such as PrincipalsCacheException propagate
        // as thrown.
        final CachedRoleBasedPrincipal cachedPrincipal;
        try {
            cachedPrincipal = principalsCache.getUnchecked(principalRequest);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // the bearer no longer exists or has no session state
            return null;
        }

        if ( cachedPrincipal != null ) {
        	// Without an expiration the entry serves exactly one lookup: it is evicted before
        	// returning, so the next call reloads from the database.
        	if ( !cachedPrincipal.hasExpiration() ) {
        		// For OAuth bearer token, we cache the token only once
        		principalsCache.invalidate(principalRequest);
        		return cachedPrincipal.getPrincipal();
        		
        	} else {  // OAuth custom client: token has maximum allowed age
            	// We update cachedPrincipal for
                // - expired bearer token
                // - revoked bearer token
                if ( cachedPrincipal.isValid() ) {
                    // An entry with an expiration stays cached and is reused until isValid reports
                    // false.
                    return cachedPrincipal.getPrincipal();
                }
                // Evicting the stale entry makes the next call reload, so a token that was renewed
                // or revoked in the database is seen fresh.
                principalsCache.invalidate(principalRequest);
        	}
        }
        // Also reached when the cached entry was no longer valid, so callers cannot tell a missing
        // token from an expired one.
        return null;
    }

    /**
     * Names must match the text of the status column exactly, because isORDSAvailable compares by
     * name().
     */
    public enum ORDSStatus {

        AVAILABLE,
        /**
         * Installation error.
         */
        INSTALL_ERROR,
        /**
         * In the process of installing.
         */
        INSTALLING,
        /**
         * Not configured.
         */
        UNAVAILABLE,
        /**
         * Uninstall error.
         */
        UNINSTALL_ERROR,
        /**
         * In the process of uninstalling.
         */
        UNINSTALLING,
        /**
         * Upgrade error.
         */
        UPGRADE_ERROR,
        /**
         * In the process of upgrading.
         */
        UPGRADING,
        /**
         * Validate error.
         */
        VALIDATE_ERROR,
        /**
         * In the process of validating.
         */
        VALIDATING;
    }

    /**
     * Returns the principal for a particular bearer token.
     */
    private final class CacheLoaderForPrincipalRequest extends CacheLoader<GetPrincipalRequest, CachedRoleBasedPrincipal> {

        private final Log log;

        private CacheLoaderForPrincipalRequest(Log log) {
            this.log = log;
        }

        /**
         * Tests whether ORDS is in the process of installing/upgrading/validating/uninstalling.
         *
         * @param conn connection used to query the ORDS status
         *
         * @return True, if ORDS is available for Principals cache operations.
         */
        public boolean isORDSAvailable(final Connection conn) {
            // Stays false when the view has no rows, so an empty ords_version means unavailable.
            boolean isAvailable = false;
            try (final PreparedStatement stmt = conn.prepareStatement("select status from ords_metadata.ords_version");
                 final ResultSet rs = stmt.executeQuery();) {
                final boolean hasNext = rs.next();
                if (hasNext) {
                    final String rawStatus = rs.getString("status");
                    // Only the four in-progress states block; error states, AVAILABLE, an unknown
                    // value or a null status all count as available.
                    isAvailable = !ORDSStatus.INSTALLING.name().equals(rawStatus) &&
                        !ORDSStatus.UPGRADING.name().equals(rawStatus) &&
                        !ORDSStatus.VALIDATING.name().equals(rawStatus) &&
                        !ORDSStatus.UNINSTALLING.name().equals(rawStatus);
                }
            } catch (java.sql.SQLException e ) {
                final int sqlErrorCode = e.getErrorCode();
                // Error codes 904 and 942 are treated as a schema that predates the status column
                // or view, so availability is assumed rather than failing every lookup.
                if (sqlErrorCode == 904 || sqlErrorCode == 942) {
                    // Column or view does not exist yet: treat ORDS as available.
                    log.finest("[OAuth] Potential mismatch of ORDS version: status column or ords_version view missing.");
                    isAvailable = true;
                } else {
                    log.finest("[OAuth] Unexpected error determining if ORDS is available for OAuth operations.");
                    // Any other database error is rethrown as a servlet response error instead of
                    // being reported as unavailable.
                    throw JDBCServletResponseExceptions.handle(e);
                }
            }
            return isAvailable;
        }

        @Override
        public CachedRoleBasedPrincipal load(GetPrincipalRequest getPrincipalRequest) throws Exception {
            final RoleBasedPrincipals principals = getPrincipalRequest.principals;
            String sessionState = null;

            // Checked before any token call so no OAuth package is invoked while the schema is
            // changing.
            if (!isORDSAvailable(getPrincipalRequest.conn)) {
                // ORDS is installing/upgrading/validating/uninstalling
                throw PrincipalsCacheException.serviceUnavailable();
            }
            // Before returning the session state, implicitly check the approval is still valid
            validateApprovalFromBearer(getPrincipalRequest.conn, getPrincipalRequest.bearerToken);

            try (final CallableStatement call =
                     getPrincipalRequest.conn.prepareCall("begin ? := ORDS_METADATA.OAUTH.STATE_FROM_BEARER(p_bearer_token => ?); end;")
            ) {
                call.registerOutParameter(1, Types.CLOB);
                call.setString(2, getPrincipalRequest.bearerToken);

                call.execute();
                // have to read the clob
                final Clob clob = call.getClob(1);
                // A null CLOB means the token is not found, and the method falls through to return
                // null.
                if (clob != null) {  // the bearer might no longer exist
                    try (final Reader stream = new ClobReader(clob)) {
                        sessionState = StreamCopy.string(stream);
                    }
                }
                if (!NullOrEmpty.nullOrEmpty(sessionState)) {
                    final RoleBasedPrincipal principal = principals.fromString(sessionState);
                    CachedRoleBasedPrincipal.Builder builder =
                        CachedRoleBasedPrincipal.
                            builder().
                            principal(principal);

                    // The expiration lookup has its own try so a failure here still yields a
                    // principal, just one without an expiration, which getPrincipal then uses only
                    // once.
                    try (
                        final CallableStatement call2 =
                            getPrincipalRequest.conn.
                                prepareCall("begin ? := ORDS_METADATA.OAUTH.bearer_expiration(p_bearer_token => ?); end;")
                    ) {
                        call2.registerOutParameter(1, Types.NUMERIC);
                        call2.setString(2, getPrincipalRequest.bearerToken);
                        call2.execute();
                        final BigDecimal expirationInSeconds = call2.getBigDecimal(1);
                        // A null result leaves the expiration unset in the same way.
                        builder = builder.expiration(expirationInSeconds);
                    } catch (java.sql.SQLException x) {
                        // a failure at this step is expected if ORDS isn't yet updated to support the client_id
                        // we inform this was discovered in FINE
                        log.fine("Cannot get OAuth custom client bearer token expiration. Upgrade ORDS");
                    }

                    return builder.build();
                }
            } catch (java.sql.SQLException x) {
                throw new InternalServerException(x);
            } catch (IOException x) {
                throw new InternalServerException(x);
            }

            // Returning null from a Guava CacheLoader is not allowed; getUnchecked throws
            // InvalidCacheLoadException instead of caching null, which getPrincipal turns into null.
            return null;
        }

        private void validateApprovalFromBearer(Connection conn,
                                                final String bearerToken) {

            try (final CallableStatement call = conn.
                prepareCall("begin ? := ORDS_METADATA.OAUTH.BEARER_APPROVAL_VALID(?); end;")) {

                call.registerOutParameter(1, Types.VARCHAR);
                call.setString(2, bearerToken);

                call.execute();
                final String rawBool = call.getString(1);
                if (log.isLoggable(Level.FINE)) {
                    log.fine("Approval still valid: " + rawBool);
                }
                
                // parseBoolean is true only for "true" in any letter case; a null or any other
                // value counts as not valid.
                Boolean stillValid = Boolean.parseBoolean(rawBool);
                
                if (!stillValid) {
                    throw PrincipalsCacheException.invalidClient();
                }

            } catch (java.sql.SQLException x) {
                throw new InternalServerException(x);
            }
        }
    }
}
