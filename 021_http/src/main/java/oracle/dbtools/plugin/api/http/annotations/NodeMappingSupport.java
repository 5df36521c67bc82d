/*
 * Puts a NodeMappingPolicy on a servlet type and keeps it at run time; the value is required, so
 * every use states a policy.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says whether a servlet may be reached through a path mapped to a database node.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodeMappingSupport {
	NodeMappingPolicy value();
}
