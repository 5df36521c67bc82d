/*
 * Supplies performance checks by passing two Arbori rule files to the superclass constructor;
 * getInstance creates one instance on its first call and returns it on later calls.
 */
package oracle.dbtools.app;

/**
 * 
 * Scan module for small and medium performance PSR checks
 *
 */
public class PsrChecks extends CodeScan {

   private static PsrChecks scanner = null;
   
   public static PsrChecks getInstance() {
	     
       if (scanner==null) {
    	   scanner = new PsrChecks();
      }
      return scanner;
   }

   static String[] rules = {
	"../app/psr/smallchecks.arbori", 
	"../app/psr/mediumchecks.arbori", 
   };
   
   public PsrChecks () {

      super(rules);
   }
}
