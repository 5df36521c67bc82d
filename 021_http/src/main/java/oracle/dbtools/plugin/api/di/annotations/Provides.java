/*
 * Marks a class as a service offered under the listed types, or under the class and its interfaces
 * when none are listed.
 */
package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a service. <code>value</code> names the types it is offered as; when empty,
 * the class and the interfaces it implements are offered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Provides {
	Class<?>[] value() default {};
}
