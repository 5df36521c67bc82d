/*
 * Declares an annotation, readable at run time through reflection, that marks a type, method or
 * field with a restriction level.
 */
package oracle.dbtools.raptor.newscriptrunner.restricted;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The restriction level from which a command is refused (a runner started with a restriction
 * level refuses commands marked with that level or a lower one; NONE is never refused).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface Restricted {
	Level level();

	// Declared in rising order from NONE to R4; ordinal and compareTo follow this order, so a new
	// value must be placed at its rank.
	enum Level {
		NONE, R1, R2, R3, R4
	}
}
