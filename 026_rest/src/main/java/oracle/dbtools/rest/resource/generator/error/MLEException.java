/*
 * Turns a failed SQL call from an MLE resource into a servlet response exception. Each factory
 * fixes the HTTP problem and a short text. The constructor combines four pieces: a fresh instance
 * of that problem, product message 25002 carrying the text, a reason built from the SQL error code
 * and message, and the original exception as cause. Callers reach it through the factories, which
 * ResourceGeneratorErrors picks by error code.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.rest.errors.RestServicesErrors;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

public class MLEException extends ServletResponseException  {

  private static final long serialVersionUID = 1702951476849483340L;
  
  /**
   * Package-private, so code outside this package builds these only through the static factories
   * below.
   */
  MLEException(SQLException cause, Problem problem, String message) {
    super(problem.instance()
        .using(message(message))
        .reason(reason(cause))        
        .exception(cause)
        .build());    
  }
  
  public static MLEException invalidGrantsError(SQLException cause) { 
    // Missing grants are reported with the NOT_FOUND problem, not a permission status.
    return new MLEException(cause, NOT_FOUND_PROBLEM, "The schema lacks the necessary grants for this operation."); 
  }  

  /**
   * Carries an INTERNAL_SERVER_ERROR problem. Invalid imports and exports get the same problem.
   */
  public static MLEException invalidEnv(SQLException cause) { 
    return new MLEException(cause, INTERNAL_SE_PROBLEM, "The MLE env for this resource is invalid."); 
  } 
  
  public static MLEException invalidMLEimportExports(SQLException cause) {
    return new MLEException(cause, INTERNAL_SE_PROBLEM, "MLE I/O failure.");
  }

  /**
   * The message's cause arguments are an empty first slot followed by the factory's text.
   */
  private final static ProductErrorMessage message(String cause) {
    ProductErrorMessage message = 
        ProductErrorMessages.from(RestServicesErrors.class, 25002)
        .cause(new Object[]{"", cause})
        .build();
    
    return message;
  }
  
  /**
   * The SQL error code is turned into a string and paired with the exception's own message under
   * the "ErrorDuringEvaluationOfResource" text.
   */
  private final static Reason reason(SQLException cause){
    Reason reason = Reason.of("resource.generator.evaluation", ResourceGeneratorMessages.from("ErrorDuringEvaluationOfResource",
        PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)),cause.getMessage()));
    return reason;
  }
  
  /**
   * Both problems are flagged USER_ERROR, even the one with a 500 status.
   */
  private final static Problem NOT_FOUND_PROBLEM = Problem.builder(HttpErrorCodes.NOT_FOUND, Problem.USER_ERROR).build();
  private final static Problem INTERNAL_SE_PROBLEM = Problem.builder(HttpErrorCodes.INTERNAL_SERVER_ERROR, Problem.USER_ERROR).build();

}
