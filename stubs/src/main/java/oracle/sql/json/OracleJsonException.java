// Stand-in for oracle.sql.json.OracleJsonException.
package oracle.sql.json;

public class OracleJsonException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public OracleJsonException(String message) {
    super(message);
  }

  public OracleJsonException(String message, Throwable cause) {
    super(message, cause);
  }
}
