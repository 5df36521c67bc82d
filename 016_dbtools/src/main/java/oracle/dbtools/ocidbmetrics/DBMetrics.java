/*
 * Contract for a metrics source: query file names, the tables they read, a grant script and
 * per-user query text.
 */
package oracle.dbtools.ocidbmetrics;

import java.io.IOException;

public abstract class DBMetrics {

  abstract public String[] getFiles();
  abstract public String[] getTables();
  abstract public String getSetupScript(String username);
  abstract public String getSQL(String username, String file) throws IOException;

}
