package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A request path pattern, e.g. <code>/oauth/clients/:id</code>, a servlet serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PathTemplate {
	/** the path pattern */
	String value();

	/** a name for the pattern, reported when it matches */
	String name() default "";

	/** the HTTP methods served; empty means all */
	String[] methods() default {};

	/** the privilege a user must hold; empty means none */
	String requiresPrivilege() default "";

	/** whether the pattern may match the same paths as another servlet's */
	boolean overlaps() default false;
}
