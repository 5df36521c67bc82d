/*
 * Names the boolean setting that switches off the annotated servlet when true; the name is
 * required and kept at run time.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the boolean setting that, when true, turns the annotated servlet off.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisabledBy {
	String value();
}
