/*
 * Naming contract for connector types, plugins and properties; by default there is no short name,
 * help comes from the package bundle, and the help ID is upper-cased.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public interface NamedObject {

    String getName();

    default String getShortName() {
        return null;
    }
    
    default HelpContainerRef getHelpContainer() {
        return HelpContainerRef.create(this);
    }
    
    default String getHelpId() {
        return getName().toUpperCase();
    }

}
