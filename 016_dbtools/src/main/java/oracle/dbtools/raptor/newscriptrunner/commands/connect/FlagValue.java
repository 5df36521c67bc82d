/*
 * Single-value flag: parse returns PRESENT when the flag is on and null when it is off.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public enum FlagValue {

    PRESENT;

    /**
     * Gives PRESENT for Boolean.TRUE, for text Boolean.parseBoolean accepts, or for a token
     * matched ignoring case; with token on, ON is present while off or null gives null.
     */
    public static FlagValue parse(Object rawValue, String... presentTokens) {
        if (rawValue != null) {
            if (rawValue == Boolean.TRUE) {
                return PRESENT;
            }
            String rawString = rawValue.toString();
            if (Boolean.parseBoolean(rawString)) {
                return PRESENT;
            }
            for (String presentToken : presentTokens) {
                if (rawString.equalsIgnoreCase(presentToken)) {
                    return PRESENT;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "true";
    }

}
