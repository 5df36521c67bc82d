/*
 * Chooses the ServletResponseException to return when a generated resource fails. For a
 * SQLException it switches on the vendor error code: known codes get a specific exception, and
 * anything else gets a generic evaluation exception. The class can be injected, or reached through
 * the static instance that MLEGeneratorBase uses.
 */
package oracle.dbtools.rest.resource.generator.error;

import jakarta.inject.Inject;

import java.sql.SQLException;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ResourceGeneratorErrors {

  @Inject
  public ResourceGeneratorErrors() {}

  /**
   * Example: error 6550 whose message contains "PLS-00201" becomes
   * IdentifierMustBeDeclaredException. A 6550 without that text, or an unlisted code such as 1,
   * ends in ResourceGeneratorEvaluationException.
   */
  public ServletResponseException handle(SQLException e) {

    int errorCode = SQLExceptions.getErrorCode(e);

    switch(errorCode) {
    case MAX_SESSIONS_EXCEEDED:
      // A session-limit error goes to the shared JDBC handler, not to a resource-generator
      // exception.
      return JDBCServletResponseExceptions.handle(e);
    case INVALID_IDENTIFIER:
      return invalidIdentifier(e);
    case TABLE_VIEW_NOT_FOUND:
      return tableViewNotFound(e);
    case MLE_ENVIRONMENT_DOES_NOT_EXIST:
      return MLEException.invalidEnv(e);
    // These three codes fall through to the same import/export failure.
    case MLE_PROPERTY_NULL:
    case MLE_PROPERTY_IMPORT_NE:
    case MLE_STRING_CONVERSION_ERROR:
      return MLEException.invalidMLEimportExports(e);
    case MLE_NOT_SUFFICIENT_PRIVILEGES:
      return MLEException.invalidGrantsError(e);
    case PLSQL_COMPILE_ERROR:
      return plsqlCompileError(e);
    case PLSQL_WRONG_SCOPE_PROPERTY:
      return new ResourceGeneratorBadRequestException(e);
    default:
      return errorDuringEvaluationOfResource(e);
    }
  }

  /**
   * For failures that have only a text and no SQL exception.
   */
  public ServletResponseException handle(String message) {
    return new ResourceGeneratorEvaluationException(message);
  }

  private ServletResponseException errorDuringEvaluationOfResource(SQLException e) {
    return new ResourceGeneratorEvaluationException(e);
  }

  private ServletResponseException invalidIdentifier(SQLException e) {
    return new InvalidIdentifierException(e);
  }

  /**
   * PL/SQL compile errors share one vendor code. The specific PLS error is only found by searching
   * the message text.
   */
  private ServletResponseException plsqlCompileError(SQLException e) {
    if(isPLSQLError(e, IDENTIFIER_MUST_BE_DECLARED)) {
      return new IdentifierMustBeDeclaredException(e);
    }

    return errorDuringEvaluationOfResource(e);
  }

  private boolean isPLSQLError(SQLException e, int plsqlErrorCode) {
    // Zero-pads to five digits, so 201 becomes "PLS-00201".
    String errCode = String.format("PLS-%05d", plsqlErrorCode);
    String msg = e.getMessage();
    // With no message there is nothing to search, so the caller falls back to the generic
    // exception.
    if(msg == null) {
      return false;
    }

    return msg.indexOf(errCode) != -1;
  }

  private ServletResponseException tableViewNotFound(SQLException e) {
    return new TableViewNotFoundException(e);
  }

  /**
   * Shared instance for callers that don't use injection. It is stateless, so sharing it is fine.
   */
  public final static ResourceGeneratorErrors getInstance() {
    return INSTANCE;
  }

  private final static ResourceGeneratorErrors INSTANCE = new ResourceGeneratorErrors();

  private final static int IDENTIFIER_MUST_BE_DECLARED = 201;

  private final static int INVALID_IDENTIFIER = 904;
  private final static int PLSQL_COMPILE_ERROR = 6550;
  private final static int PLSQL_WRONG_SCOPE_PROPERTY = 20033;
  private final static int TABLE_VIEW_NOT_FOUND = 942;
  private final static int MLE_NOT_SUFFICIENT_PRIVILEGES = 1031;
  private final static int MLE_ENVIRONMENT_DOES_NOT_EXIST = 4105;
  private final static int MLE_STRING_CONVERSION_ERROR = 4156;
  private final static int MLE_PROPERTY_NULL = 4157;
  private final static int MLE_PROPERTY_IMPORT_NE = 4158;
  private final static int MLE_SNIPPET_SYNTAX_ERROR = 4160;
  private final static int MLE_SNIPPET_RUNTIME_ERROR = 4161;
  private final static int MAX_SESSIONS_EXCEEDED = 18;
}
