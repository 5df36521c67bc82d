/*
 * Creates the value by reading the raw value under the property's name. Null or empty input gives
 * null, and nothing is reported to the error consumer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A property with a String value validated as non-empty.
 */
public interface StringProperty extends Property<String> {

	@Override
	default String createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
		String rawValue = rawValues.get(getName());
		return (rawValue == null || rawValue.isEmpty()) ? null : rawValue;
	}

}
