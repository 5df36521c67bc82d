package oracle.dbtools.extension;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * Extension contributing several listeners, each registered for all statements by SQLCLServices.
 */
public interface MultiCommandSQLCLService extends SQLCLService  {
	/**
	 * associated command listeners
	 * @return command listener classes
	 */
	public List<Class<? extends CommandListener>> getCommandListeners();
}
