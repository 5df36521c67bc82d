/*
 * Service interface for extensions; each implementation names the CommandListener class it
 * contributes.
 */
package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension that adds a command to the script runner (found through
 * META-INF/services/oracle.dbtools.extension.SQLCLService).
 */
public interface SQLCLService {
	Class<? extends CommandListener> getCommandListener();
}
