/*
 * Property that is either present or absent, so the cache files it as a flag.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface FlagProperty extends Property<FlagValue> {

    @Override
    default FlagValue createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
        // Reads the raw value stored under this property's name; true or on, in any case, gives
        // PRESENT.
        return FlagValue.parse(rawValues.get(getName()), "on");
    }

    @Override
    default boolean isFlag() {
        return true;
    }
}
