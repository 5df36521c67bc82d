/*
 * Kept at runtime on a class, so the label, the description and the optional example source can be
 * read by reflection from a generator's class; example defaults to an empty string.
 */
package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * How a resource generator is shown to developers choosing a handler's source type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResourceGeneratorDescription {
	TranslatableText label();

	TranslatableText description();

	/** an example of a handler's source */
	String example() default "";
}
