/*
 * Gives connector and plugin types a default upper-case class name and an empty property list.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Collections;
import java.util.List;

public interface ConnectOptionType extends NamedObject {
    @Override
    default String getName() {
        // A class named Foo yields FOO.
        return getClass().getSimpleName().toUpperCase();
    }

    default List<Property<?>> getProperties() {
        return Collections.emptyList();
    }
}
