/*
 * Validates a list parameter element by element. The inherited list check first compares each
 * element with the allowed values, then each element from StringToTypeList goes through the
 * validatorAssertSchema query, stopping at the first failure. A SQL error names that element,
 * while a zero or empty result names the whole value.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class DbSchemaListValidator extends StringListValidator {
  @Override
  public boolean isListType() {
    return true;
  }
  @Override
  public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
    super.advancedCheck();

    for (String value:StringToTypeList(parmValue)) {
      try {
        existsQuery(_conn, "validatorAssertSchema", value);
      } catch (SQLException e) {
        throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", value, pName));
      }
    }


  }
}
