/*
 * Treated as a list, so getCleanParm strips the quotes from every quoted run. After the parent
 * check, each element from StringToTypeList goes through the validatorAssertName query, stopping
 * at the first failure. SQL errors name that element, while a zero or empty result names the whole
 * value.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class DbSimpleNameListValidator extends StringValidator {
  @Override
  public boolean isListType() {
    return true;
  }

  @Override
  public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
    super.advancedCheck();
    for (String value:StringToTypeList(parmValue)) {
      try {
        existsQuery(_conn, "validatorAssertName", value);
      } catch (SQLException e) {
        throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", value, pName));
      }
    }

  }
}
