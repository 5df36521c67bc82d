/*
 * Holds property values keyed by Property, copies itself, renders for a connector type and loads
 * from arguments.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public interface PropertyValues {
    
    <T> T getValueOf(Property<T> property);
    
    <T> void setValueOf(Property<T> property, Object value);
    
    PropertyValues createCopy();
    
    String asStringFor(ConnectorType connectorType, String linePrefix);
    
    String loadFromArgs(String[] args);

}
