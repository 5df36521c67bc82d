/*
 * Accepts any input: validate does nothing, so parmValue stays unset.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

public class StringOrNullValidator extends StringValidator {
  @Override
  public void validate(String param)
  {
   //anything is valid here
  }
}
