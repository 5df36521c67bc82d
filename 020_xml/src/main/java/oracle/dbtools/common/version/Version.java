/*
 * Singleton that reports fixed product facts; nothing is read at run time, so every call gives the
 * same value.
 */
package oracle.dbtools.common.version;

/**
 * The product's version facts.
 */
public final class Version {
	public static final Version INSTANCE = new Version();

	/**
	 * The abbreviation is the default context path of the standalone server, e.g. <code>/rest</code>.
	 */
	private static final String PRODUCT_ABBREVIATION = "rest";

	private Version() {
	}

	public String getProductAbbreviation() {
		return PRODUCT_ABBREVIATION;
	}
}
