/*
 * Inputs and callbacks given when a connection specification is parsed: the text, property values,
 * context, cache and an error sink.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface ParseConnectionSpecArgs {

    String getConnectionSpec();

    <T> T getPropertyValue(Property<T> property);

    void setPropertyValue(Property<?> property, Object value);

    ScriptRunnerContext getScriptRunnerContext();

    ConnectorTypeCache getConnectorTypeCache();

    void addError(String message);

}
