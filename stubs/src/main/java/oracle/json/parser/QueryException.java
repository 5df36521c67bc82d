// Stand-in for oracle.json.parser.QueryException: a malformed filter or path.
package oracle.json.parser;

public class QueryException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int errorCode;

  public QueryException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
