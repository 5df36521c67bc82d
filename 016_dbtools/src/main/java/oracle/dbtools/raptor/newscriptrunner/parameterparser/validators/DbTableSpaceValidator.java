/*
 * Runs the parent's advancedCheck, then the validatorExistsTablespace query on the stored
 * connection. A zero or empty result and any SQL error are both reported as a bad value. A missing
 * or closed connection propagates as ConnectionNotValidException.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class DbTableSpaceValidator extends StringValidator {

  @Override
  public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
    super.advancedCheck();
    try {
      existsQuery(_conn, "validatorExistsTablespace", parmValue);
      return;
    } catch (SQLException e) {
      throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));
    }
  }
}
