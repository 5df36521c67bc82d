/*
 * Validates a parameter string for a script-runner command and keeps the converted value for
 * subclasses to check further. setupValidator must run first: it stores the name, null rule,
 * allowed-values list, date format, context and the context's current connection. validate then
 * trims and unquotes the input, converts it through the subclass's getParameter and calls
 * advancedCheck. Subclasses override advancedCheck and use executeQuery or existsQuery to look the
 * value up on the stored connection. Failures surface as ParameterFailedValidationException or
 * ConnectionNotValidException.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Queries.ValidatorQuery;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public abstract class AbstractValidatorService<T> {
  /**
   * Converted value from the last validate call; advancedCheck and the query helpers read it for
   * their checks and error messages.
   */
  T parmValue;
  /**
   * Empty means advancedCheck accepts any value; setupValidator replaces it only when given a
   * non-null string.
   */
  List<T> allowedValues = new ArrayList<>();
  Boolean allowNull = false;
  String pName;
  Connection _conn;
  ScriptRunnerContext _ctx;
  String dateFmtStr;

  public boolean isListType() {
    return false;
  }

  /**
   * Passes when the value matches any allowed entry, ignoring case when both are strings and using
   * equals otherwise, so "yes" matches an allowed "YES". An empty or null list skips the check
   * entirely.
   */
  public void advancedCheck() throws  ParameterFailedValidationException, ConnectionNotValidException {
    if (allowedValues != null && allowedValues.size() > 0) {
      for (T e : allowedValues) {
        if (e instanceof String && parmValue instanceof String) {
          String s = (String) e;
          String p = (String) parmValue;
          if (s.equalsIgnoreCase(p)) {
            return;
          }

        } else if (e.equals(parmValue)) {
          return;
        }
      }
      throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));
    }
  }

  /**
   * Runs the query registered under queryId for this connection and returns its single column.
   * DBUtil reports errors through getLastException rather than by throwing, so each one is mapped
   * here: code 44001 becomes a bad-value failure, 17008 a closed-connection failure, and anything
   * else a wrapped SQLException.
   */
  protected String executeQuery(Connection conn, String queryId, Map<String, String> binds) throws  SQLException, ParameterFailedValidationException, ConnectionNotValidException {
    if (conn == null) {
      throw new ConnectionNotValidException(ParmResources.format("CONN_REQ"));
    }
    String query = ValidatorQuery.getQuery(queryId, conn);
    DBUtil dBUtil = DBUtil.getInstance(conn);
    String result = dBUtil.executeReturnOneCol(query, binds);
    SQLException e = dBUtil.getLastException();
    if (e != null) {
      if (e.getErrorCode() == 44001) {
        throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));
      }
      if (e.getErrorCode() == 17008) {
        throw new ConnectionNotValidException(ParmResources.format("CONN_CLOSED", pName));
      }
      String message = ParmResources.getString("SQL_ERR_MESSAGE");
      throw new SQLException(message, e);

    }
    return result;

  }

  /**
   * Single-bind form: the value is bound under the name VALUE.
   */
  protected String executeQuery(Connection conn, String queryId, String bind) throws  SQLException, ParameterFailedValidationException, ConnectionNotValidException {
    Map<String, String> binds = new HashMap<String, String>();
    binds.put("VALUE", bind);
    return executeQuery(conn, queryId, binds);

  }

  protected void existsQuery(Connection conn, String queryId, Map<String, String> binds) throws  SQLException, ParameterFailedValidationException, ConnectionNotValidException {
    String result = executeQuery(conn, queryId, binds);
    // Any non-null result other than "0" counts as found, so a count query returning "1" passes,
    // while "0" or a null result fails.
    if (result != null && !result.equals("0")) {
      return;
    }
    throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));

  }

  protected void existsQuery(Connection conn, String queryId, String bind) throws  SQLException, ParameterFailedValidationException, ConnectionNotValidException {
    Map<String, String> binds = new HashMap<String, String>();
    binds.put("VALUE", bind);
    existsQuery(conn, queryId, binds);

  }

  public T getCleanParm(String value) throws ParameterFailedValidationException {
    if (value == null) {
      return null;
    }
    if (isListType()) {//collapse quotes inside list parms; other parms only lose their surrounding quotes
      // Every quoted run loses its quotes, so "A","B" becomes A,B.
      value = value.trim().replaceAll("\"([^\"]*)\"", "$1");
    } else {
      // Only one leading and one trailing quote are removed, so "abc" becomes abc, while a quote
      // inside the value stays.
      value = value.trim().replaceAll("^\"|\"$", "");
    }
    return getParameter(value);
  }

  /**
   * this takes a string representation and turns it into params, this will be overridden by subclasses
   */
  protected abstract T getParameter(String value) throws ParameterFailedValidationException;

  public abstract String parmToString();

  /**
   * Must run before validate; ctx must not be null. The connection is captured once here, so a
   * later change of the context's connection is not seen.
   */
  public void setupValidator(boolean allowNulls, String allowedValues, String dateFormat, String name, ScriptRunnerContext ctx) {
    allowNull = allowNulls;
    if (allowedValues != null) {
      this.allowedValues = StringToTypeList(allowedValues);
    }
    pName = name;
    _conn = ctx.getCurrentConnection();
    _ctx = ctx;
    dateFmtStr = dateFormat;
  }

  public abstract List<T> StringToTypeList(String value);

  /**
   * this is the outside facing call - takes a string parm
   */
  public void validate(String parmValue) throws ParameterFailedValidationException, ConnectionNotValidException {
    try {
      parmValue = parmValue.trim();//get rid of the padding from the lexer
      this.parmValue = getCleanParm(parmValue);//this also takes into account lists vs scalars
    } catch (Exception e) {
      // Conversion errors other than validation failures are wrapped with the parameter name, so
      // callers deal with a single exception type.
      if (e instanceof ParameterFailedValidationException)
        throw (ParameterFailedValidationException) e;
      throw new ParameterFailedValidationException(pName, e);
    }
    if (!allowNull && parmValue == null) {
      throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", "NULL", pName));
    }
    if (allowNull && parmValue == null) {
      return;
    }

    // Subclass checks run last, after conversion has set this.parmValue.
    advancedCheck();
  }

}
