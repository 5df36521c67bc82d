/*
 * Two choices for whether a property appears in serialized output.
 */
package oracle.dbtools.objects;

/**
 * Whether a bean property is written when the bean is serialized.
 */
public enum SerializationPolicy {
	ALWAYS, NEVER
}
