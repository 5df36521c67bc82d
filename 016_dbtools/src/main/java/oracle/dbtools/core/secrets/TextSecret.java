package oracle.dbtools.core.secrets;

import java.util.function.Function;

/**
 * A secret text (a password) kept as characters, handed out only through copies or a mapping.
 */
public interface TextSecret {

	/** True when there is a secret, even an empty one. */
	boolean isPresent();

	/** True when there is no secret or it has no characters. */
	boolean isEmpty();

	/** A copy of the characters (empty when absent). */
	char[] toCharArray();

	/** The text the function makes of (a copy of) the characters; null when absent. */
	String map(Function<char[], String> f);
}
