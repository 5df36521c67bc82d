// Stand-in for the connection pool's oracle.ucp.ConnectionLabelingCallback: prices and applies the
// labels a borrower asks for (see oracle.ucp.jdbc.PoolDataSourceImpl).
package oracle.ucp;

import java.util.Properties;

public interface ConnectionLabelingCallback {
    /** 0 for a perfect match, Integer.MAX_VALUE for a connection that cannot be made to fit. */
    int cost(Properties requestedLabels, Properties currentLabels);

    /** Makes the connection fit the requested labels; false if it could not. */
    boolean configure(Properties requestedLabels, Object connection);
}
