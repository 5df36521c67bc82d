/*
 * A runtime-retained annotation naming a privilege and the roles holding it. Roles default to
 * empty.
 */
package oracle.dbtools.plugin.api.security.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A named privilege and the roles that hold it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Privilege {
	String name();

	String[] roles() default {};
}
