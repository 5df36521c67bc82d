/*
 * Checks a string parameter with the validatorAssertQualifiedSqlName query once the parent's
 * advancedCheck has passed. Any SQL error, like a zero or empty result, becomes a bad-value
 * failure. ConnectionNotValidException from a missing or closed connection passes through.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class DbQualifiedNameValidator extends StringValidator {
  @Override
  public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
    super.advancedCheck();
    try {
      existsQuery(_conn, "validatorAssertQualifiedSqlName", parmValue);
      return;
    } catch (SQLException e) {
      throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));
    }
  }
}
