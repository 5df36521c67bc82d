// Stand-in for oracle.soda.OracleException: a failed document-store operation.
package oracle.soda;

public class OracleException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int errorCode;

  public OracleException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public OracleException(Throwable cause) {
    super(cause.getMessage(), cause);
    this.errorCode = cause instanceof java.sql.SQLException
        ? ((java.sql.SQLException) cause).getErrorCode() : 0;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
