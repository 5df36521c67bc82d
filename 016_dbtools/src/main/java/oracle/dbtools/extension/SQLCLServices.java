/*
 * Finds SQLCLService and MultiCommandSQLCLService providers through java.util.ServiceLoader and
 * registers their command listeners with CommandRegistry so they run for all statements.
 * getInstance lazily builds one shared instance. No listener is registered until registerServices
 * is called on it. The two iterator methods expose the same loaders to other callers.
 */
package oracle.dbtools.extension;

import java.util.Iterator;
import java.util.ServiceLoader;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;

public class SQLCLServices {

	private final ServiceLoader<SQLCLService> loader;
	private final ServiceLoader<MultiCommandSQLCLService> multiloaders;
	private static SQLCLServices service=null; 
	public static synchronized SQLCLServices getInstance()
	{
		if (service==null)
			service = new SQLCLServices();
		return service;
	}
	
	public SQLCLServices() {
		loader = ServiceLoader.load(SQLCLService.class);
		multiloaders = ServiceLoader.load(MultiCommandSQLCLService.class);
	}
	
	/**
	 * Registers one listener for each single-service provider, then every listener class that each
	 * multi-command provider lists, in the order the loaders find them.
	 */
	public void registerServices()
	{
		Iterator<SQLCLService> it = loader.iterator();
		SQLCLService s;
		while (it.hasNext())
		{
			s=it.next();
			
			CommandRegistry.addForAllStmtsListener(s.getCommandListener());
		}
		
		Iterator<MultiCommandSQLCLService> mcit = multiloaders.iterator();
		MultiCommandSQLCLService mcs;
		while (mcit.hasNext())
		{
			mcs=mcit.next();
			Iterator<Class<? extends CommandListener>> it1 = mcs.getCommandListeners().iterator();
			while (it1.hasNext())
				CommandRegistry.addForAllStmtsListener(it1.next());
		}	
	}
	
	public Iterator<SQLCLService> getIterator()
	{
		Iterator<SQLCLService>  services = loader.iterator();	
		return services;	
	}
	
	public Iterator<MultiCommandSQLCLService> getMultiIterator()
	{
		Iterator<MultiCommandSQLCLService>  services = multiloaders.iterator();
		return services;	
	}

}
