/*
 * Marks a method with a policy and is kept at run time, so it can be read through reflection.
 */
package oracle.dbtools.objects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says whether the annotated property is serialized.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Serialize {
	SerializationPolicy value();
}
