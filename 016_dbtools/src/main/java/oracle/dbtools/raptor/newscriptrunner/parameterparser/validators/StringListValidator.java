/*
 * Validates list parameters against the allowed values. isListType makes getCleanParm strip the
 * quotes from every quoted run, and advancedCheck requires each element from StringToTypeList to
 * equal some allowed value, ignoring case. An empty allowed list accepts anything; otherwise the
 * first unmatched element is named in the error.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class StringListValidator extends StringValidator {

  @Override
  public boolean isListType() {
    return true;
  }

  @Override
  public void advancedCheck() throws  ParameterFailedValidationException, ConnectionNotValidException {
    if (allowedValues !=null && allowedValues.size() >= 1) {
      for (String value : StringToTypeList(parmValue)) {
        boolean fail = true;
        // Every allowed value is compared even after a match. With allowed A and B, an element "a"
        // passes and an element "c" fails.
        for (String good : allowedValues) {
          if (value.equalsIgnoreCase(good))
            fail = false;
        }
        if (fail) {
          throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", value, pName));
        }
      }
    }
  }

}
