package oracle.dbtools.db;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdvancedConnectionResolver extends DefaultConnectionResolver {
    private ArrayList<ConnectionDetails> _loadedConnections = new ArrayList<>();
    /**
     * Keys are URL prefixes looked up by exact equality against ConnectionDetails.getType().
     * "jdbc:oracle:orest" is listed both with and without the trailing colon so that either form
     * maps to "Oracle".
     */
    private static Map<String, String> typeMap = new HashMap<>();

    static {
        typeMap.put("jdbc:oracle:thin:", "Oracle");
        typeMap.put("jdbc:oracle:oci:", "Oracle");
        typeMap.put("jdbc:oracle:oci8:", "Oracle");
        typeMap.put("jdbc:oracle:orest:", "Oracle");
        typeMap.put("jdbc:oracle:orest", "Oracle");
        typeMap.put("http:", "Oracle");
        typeMap.put("https:", "Oracle");
    }

    /**
     * Returns the connection list
     * 
     * @return list of loaded connection details
     */
    protected ArrayList<ConnectionDetails> getConnections() {
        return _loadedConnections;
    }

    /**
     * Gets the Connection Type
     * 
     * @param conn
     * @return Connection Type
     */
    @Override
    public String getConnectionTypeImpl(Connection conn) {
        String connType = null;
        String detailsType;
        for (ConnectionDetails connDetails : _loadedConnections) {
            // This is an identity check, so only the very same Connection instance matches.
            if (connDetails.getConn() != conn) {
                continue;
            }
            detailsType = connDetails.getType();
            if (detailsType != null) {
                connType = typeMap.get(detailsType);
            }
            // The search stops at the first matching entry even when its type is null or unmapped.
            // Any such case, and a connection that is not listed, yields "Generic".
            break;
        }
        return connType != null ? connType : "Generic";
    }

    /**
     * Gets the Connection by name, or from a quoted URL
     * 
     * @param name
     * @param force
     * @return Connection
     * @throws Exception
     */
    @Override
    public Connection getConnectionImpl(String name, boolean force) throws Exception {
        // A name starting with a double quote is taken as a quoted URL and never reaches the
        // superclass. A null name throws NullPointerException here.
        if (name.startsWith("\"")) {
            return getConnectionFromURL(strip(name, '\"'));
        } else {
            return super.getConnectionImpl(name, force);
        }
    }

    /**
     * Reuse a loaded connection with the same URL or register a new one
     * 
     * @param url
     * @return Connection
     */
    private Connection getConnectionFromURL(String url) {

        Connection conn = null;
        ConnectionDetails currentConnDetails = new ConnectionDetails(url);
        for (ConnectionDetails connectionDetails : _loadedConnections) {
            // URLs are compared as exact strings, so the first entry registered for a URL is the
            // one reused.
            if (currentConnDetails.getUrl().equals(connectionDetails.getUrl())) {
                conn = connectionDetails.getConn();
                break;
            }
        }

        // A matching entry whose connection is null also falls through here, so the URL gains
        // another entry.
        if (conn == null) {
            _loadedConnections.add(currentConnDetails);
            conn = currentConnDetails.getConn();
        }

        return conn;
    }

}
