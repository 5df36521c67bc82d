/*
 * A typed connect option whose createValue turns raw input into a T. By default it is a named
 * value property with no options, no redaction and no initial value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface Property<T> extends NamedObject {

    @Override
    default String getName() {
        // Upper-cased toString, so an enum constant service_name is named SERVICE_NAME.
        return toString().toUpperCase();
    }

    default boolean isFlag() {
        return false;
    }

    default SetType getSetType() {
        return SetType.NONE;
    }

    default List<Property<?>> getOptions() {
        return Collections.emptyList();
    }

    default boolean isRedacted() {
        return false;
    }

    default boolean matchesNull() {
        return false;
    }

    default T getInitialValue() {
        return null;
    }

    T createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer);

    default T getValue(PropertyValues properties) {
        return properties.getValueOf(this);
    }

    /**
     * Reads the value through getValue; a value that is not set prints as an empty string.
     */
    default String asString(PropertyValues properties) {
        Object value = getValue(properties);
        return value != null ? value.toString() : "";
    }
}
