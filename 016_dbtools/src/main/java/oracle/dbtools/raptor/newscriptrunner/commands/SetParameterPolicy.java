/*
 * Implements the parameterpolicy setting, kept as the context property sqlcl.parameterpolicy,
 * where true means ISOLATE and false or absent means SHARE. handleEvent sets it from a set
 * command, while handleShow and getStoreCommand report it back. beginEvent and endEvent act around
 * each @, @@ or START command. Under ISOLATE, beginEvent parks every context-map entry whose key
 * is a positive integer on the command and removes it from the map. endEvent clears whatever
 * positive-integer keys the nested script left and then puts the parked ones back, so the two must
 * run as a pair on the same command object.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

public class SetParameterPolicy extends CommandListener implements IShowCommand, IStoreCommand{
	/**
	 * Holds the single alias parameterpolicy, used both as the show name and as the word that must
	 * follow set.
	 */
	String[] aliases;
	
	public SetParameterPolicy(){
		aliases = new String[1];
		aliases[0] = "parameterpolicy";
	}
	
	@Override
	public String[] getShowAliases() {
		return aliases;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Any property whose text does not parse as true is shown as SHARE, and so is a missing
		// property.
		if (ctx != null && ctx.getProperty("sqlcl.parameterpolicy") 
				!= null && Boolean.parseBoolean(ctx.getProperty("sqlcl.parameterpolicy").toString())){
	        ctx.write("parameterpolicy ISOLATE\n");
		}else if (ctx != null && ctx.getProperty("sqlcl.parameterpolicy") 
				!= null && !Boolean.parseBoolean(ctx.getProperty("sqlcl.parameterpolicy").toString())){
	        ctx.write("parameterpolicy SHARE\n");
		}else {
			ctx.write("parameterpolicy SHARE\n");
		}
		return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	@Override
	@Restricted(level=Restricted.Level.NONE)
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SET_PARAMETERPOLICY) {
			// Splitting on runs of whitespace gives exactly three tokens for the accepted form:
			// 'set parameterpolicy isolate' becomes set, parameterpolicy, isolate. Any other token
			// count returns false and leaves the command to other handlers.
			String[] thesplit = cmd.getLoweredTrimmedSQL().split("\\s+");
        	if(thesplit.length==3 && thesplit[1].equals(aliases[0]) && thesplit[0].equals("set")){
        		if (thesplit.length == 3 && (thesplit[2].toLowerCase().equals("isolate") || thesplit[2].toLowerCase().equals("share"))) {
    				if (thesplit[2].toLowerCase().equals("isolate")){
    					ctx.putProperty("sqlcl.parameterpolicy", true);
    				}else{
    					ctx.putProperty("sqlcl.parameterpolicy", false);
    				}
    			}else {
    				// Reached when the third word is neither isolate nor share; the command still
    				// counts as handled and the setting is unchanged.
    				ctx.write(Messages.getString("PARAMETERPOLICYERROR"));
    			}
            	return true;
        	}
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if ((cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_AT || cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_ATNESTED ||cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_START ) && ctx != null && ctx.getProperty("sqlcl.parameterpolicy") 
				!= null && Boolean.parseBoolean(ctx.getProperty("sqlcl.parameterpolicy").toString())){
			Map<String, String> ctxHashMap = ctx.getMap();
			HashMap<String, String> toRestore = new HashMap<String,String>();
			for(String key : ctxHashMap.keySet())
		    {
				try {
					// Keys such as 1 or 2 pass, while 0, negatives and non-numeric names are
					// skipped. With a map of 1=a, 2=b, X=c, the saved set is 1=a, 2=b, and only
					// X=c stays visible to the script.
					int i = Integer.parseInt(key);
					if (i > 0){
						toRestore.put(key, ctxHashMap.get(key));
					}
				}catch (NumberFormatException e){
					;
				}
		    }
			cmd.setProperty("prop_parameterpolicy", toRestore);
			// Removal happens after the key loop has finished, so the map is not changed while its
			// key set is being iterated.
			for(String key : toRestore.keySet())
		    {
		    	ctxHashMap.remove(key);
		    }
			
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if ((cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_AT || cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_ATNESTED ||cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_START ) && ctx != null && ctx.getProperty("sqlcl.parameterpolicy") 
				!= null && Boolean.parseBoolean(ctx.getProperty("sqlcl.parameterpolicy").toString())){
			Map<String, String> ctxHashMap = ctx.getMap();
			ArrayList<String> toDelete = new ArrayList<String>();
			for(String key : ctxHashMap.keySet())
		    {
				try {
					int i = Integer.parseInt(key);
					if (i > 0){
						toDelete.add(key);
					}
				}catch (NumberFormatException e){
					;
				}
		    }
			// Every positive-integer key the script left is dropped first, so values it defined do
			// not leak back to the caller.
			for(String key : toDelete)
		    {
		    	ctxHashMap.remove(key);
		    }
			// The saved values replace anything the script assigned to the same keys; a null
			// property leaves only the clearing in effect.
			HashMap<String, String> toRestore = (HashMap<String, String>) cmd.getProperty("prop_parameterpolicy");
			if (toRestore != null){
				ctxHashMap.putAll(toRestore);
			}
		}
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		if (ctx != null && ctx.getProperty("sqlcl.parameterpolicy") != null
				&& Boolean.parseBoolean(ctx.getProperty("sqlcl.parameterpolicy").toString())) {
			// The stored command recreates the current setting; a missing or non-true property
			// stores share.
			return StoreRegistry.getCommand("parameterpolicy", "isolate");
		}
		return StoreRegistry.getCommand("parameterpolicy", "share");
	}

}
