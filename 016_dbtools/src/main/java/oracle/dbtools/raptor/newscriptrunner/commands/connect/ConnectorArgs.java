/*
 * Bundles what a ConnectorType needs to build a Connector: connection spec, property values,
 * runner context, command, and a consumer for reported ConnectionProperty values. create returns
 * an anonymous holder whose getters give back exactly the captured arguments.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface ConnectorArgs {
    String getConnectionSpec();

    PropertyValues getPropertyValues();

    ScriptRunnerContext getScriptRunnerContext();

    ISQLCommand getCommand();

    /**
     * Receives ConnectionProperty and string pairs, such as the ERROR_MESSAGE that
     * ConnectionContextProvider sends.
     */
    BiConsumer<ConnectionProperty, String> getPropertyConsumer();

    /**
     * No argument is checked, and references are captured, so later changes to a mutable
     * PropertyValues are seen through getPropertyValues.
     */
    static ConnectorArgs create(final String connectionSpec, final PropertyValues propertyValues,
        final ScriptRunnerContext scriptRunnerContext, final ISQLCommand command,
        final BiConsumer<ConnectionProperty, String> propertyConsumer) {
        return new ConnectorArgs() {

            @Override
            public String getConnectionSpec() {
                return connectionSpec;
            }

            @Override
            public PropertyValues getPropertyValues() {
                return propertyValues;
            }

            @Override
            public ScriptRunnerContext getScriptRunnerContext() {
                return scriptRunnerContext;
            }

            @Override
            public ISQLCommand getCommand() {
                return command;
            }

            @Override
            public BiConsumer<ConnectionProperty, String> getPropertyConsumer() {
                return propertyConsumer;
            }
        };
    }
}
