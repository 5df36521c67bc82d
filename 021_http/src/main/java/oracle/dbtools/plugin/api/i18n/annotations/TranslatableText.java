package oracle.dbtools.plugin.api.i18n.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A message of a messages class's bundle, named in an annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TranslatableText {
	/** the messages class, whose name is the bundle's name */
	Class<?> type();

	/** the message key */
	String id();
}
