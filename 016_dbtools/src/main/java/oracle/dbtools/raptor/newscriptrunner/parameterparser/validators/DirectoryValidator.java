/*
 * Accepts a parameter only if it names an existing directory on the local file system. After the
 * parent check, a relative value is resolved against the JVM's working directory. A missing path
 * or an ordinary file fails with a bad-value error naming the original value.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class DirectoryValidator extends StringValidator {
  @Override
  public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
    super.advancedCheck();
    // this converts the parmValue to an absolute OS path
    Path p =  Paths.get(parmValue).toAbsolutePath();

    if (!p.toFile().isDirectory()) {
      throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmValue, pName));
    }
  }

}
