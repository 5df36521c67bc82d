/*
 * A CodeScan fixed to the rule list in rules; getInstance lazily makes one shared scanner under a
 * lock, while the public constructor still allows separate ones.
 */
package oracle.dbtools.app;

/**
 * Scan for best practice issues (rules in oracle/dbtools/app/bestpractice.arbori).
 */
public class BestPractice extends CodeScan {
	private static BestPractice scanner;

	static String[] rules = { "../app/bestpractice.arbori" };

	public static synchronized BestPractice getInstance() {
		if (scanner == null) {
			scanner = new BestPractice();
		}
		return scanner;
	}

	public BestPractice() {
		super(rules);
	}
}
