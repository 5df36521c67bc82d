/*
 * Handles a command that points the JVM property oracle.net.tns_admin at a folder, and a show
 * command that reports where connect names come from and which names are available. The set path
 * writes that system property and handleShow reads it back on later calls, so the two share state
 * through it. handleShow gathers locations from a configured cloud wallet and from either that
 * property or TNSHelper's lookup list, prints them, then passes the local entries and wallet names
 * to writeEntries. Under show tnsping, writeEntries also tries a JDBC connection for each
 * TCPTNSEntry through testURL and prints an outcome derived from the error code.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.jdbc.tns.TNSEntry;
import oracle.dbtools.jdbc.tns.TNSNames;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.CloudConfigProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.WalletValue;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.jdbc.pool.OracleDataSource;

@Restricted(level=Restricted.Level.R4)
public class SetTNSAdmin extends CommandListener implements IShowCommand {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The whitespace-free prefix test accepts any set form whose second word starts with tns,
        // such as set tnsadmin or set tns_admin; the second word is not checked further.
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("settns")) {
            // Splitting the original text on single spaces keeps the path's case and lets the loop
            // below rebuild it. For example, 'set tnsadmin /u01/my dir' gives /u01/my and dir,
            // rejoined as '/u01/my dir'; doubled spaces survive as empty parts.
            String[] parts = cmd.getSQLOrig().split(" ");
            if (parts.length < 3) {
                ctx.write(Messages.getString("TNS_USAGE"));
                return true;
            }
            if (parts[2].equalsIgnoreCase("off")) {
                // handleShow treats an empty value the same as no setting, so it falls back to the
                // lookup locations.
                System.setProperty("oracle.net.tns_admin", "");
            } else {
                StringBuilder sb = new StringBuilder();
                //Paths can have spaces so can't be clever here
                for (int i = 2; i < parts.length; i++) {
                    sb.append(parts[i]).append(" ");
                }
                File f = new File(sb.toString().trim());
                // A missing path or a plain file only prints a message, and the previous property
                // value stays in effect.
                if (!f.exists() || !f.isDirectory()) {
                	ctx.write(MessageFormat.format(Messages.getString("TNS_INVALID"), f.getAbsolutePath()) + "\n");
                } else {
                	ctx.write(MessageFormat.format(Messages.getString("TNS_LOCATION"), sb.toString().trim()) + "\n");
                	System.setProperty("oracle.net.tns_admin", sb.toString().trim());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

   @Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Only the exact two-word form, show tnsping, turns on pinging; show tns and the other
        // aliases just list.
        String[] bits = cmd.getSql().trim().split("\\s");
        boolean pingDB = bits.length == 2 && bits[1].equalsIgnoreCase("tnsping");
        ArrayList<TCPTNSEntry> entries = TNSHelper.getTNSEntries();
		ArrayList<String> usedLocations = new  ArrayList<String>();		
		TNSNames tnsNames = null;
		PropertyValues properties = ctx.getService(ConnectionContext.class).getContextPropertyValues();
		// get cloud connection
		WalletValue cloudWallet = CloudConfigProperty.CLOUDCONFIG.getValue(properties);
		// The wallet location counts as used only when its archive yields TNS names.
		if (null != cloudWallet) {
			OracleWalletArchive walletArchive = cloudWallet.getArchive();
			tnsNames = (null != walletArchive) ? walletArchive.getTNSNames() : null;
			if (null != tnsNames) {
				String archiveLocation = cloudWallet.getLocation();
				String message = MessageFormat.format(Messages.getString("CLOUD_LOCATION"), archiveLocation);
				ctx.write(message);
				usedLocations.add(archiveLocation);
			}
		}
		
		// get local tns
		String tnsAdminLocation = System.getProperty("oracle.net.tns_admin");
		if (tnsAdminLocation != null && tnsAdminLocation.length() > 0) {
			String message = MessageFormat.format(Messages.getString("TNS_LOCATION"), tnsAdminLocation);
			ctx.write(message);
			usedLocations.add(tnsAdminLocation);
		} else {
			// Values are read back by key from TNSHelper.getTNSLookupLocations on each use, so the
			// key order of that map decides which entry counts as used.
			Iterator<String> it = TNSHelper.getTNSLookupLocations().keySet().iterator();
			ctx.write("\n");
			ctx.write(underline(Messages.getString("TNS_LOOKUP_LOCATIONS"), "\n"));
			ctx.write("\n");			  
		    int i = 1;  
	        while (it.hasNext()) {
	        	String key = it.next();
	        	// all but the last lookup location are listed; the last one is the location used
	        	if(it.hasNext()) {
	        		ctx.write(MessageFormat.format("{0}.  {1}\n\t{2}\n", i, key, TNSHelper.getTNSLookupLocations().get(key)));
	        		i++;
	        	} else { 
	        		usedLocations.add(TNSHelper.getTNSLookupLocations().get(key));
        		}
	        }
		}
		
		ctx.write("\n");
		// The plural heading is chosen for zero, two or more locations; a wallet plus a tns_admin
		// folder gives two.
		ctx.write(underline(Messages.getString((usedLocations.size() != 1) ? "TNS_LOOKUP_LOCATIONS_USED" : "TNS_LOOKUP_LOCATION_USED"), "\n"));
		ctx.write("\n");
		int i = 1;
		for (String location : usedLocations) {
			ctx.write(MessageFormat.format("{0}.  {1}\n",i , location));
			i++;
		}
 		writeEntries(ctx, entries, tnsNames, pingDB);
		return true;
	}
	
    @Override
    public String[] getShowAliases() {
        return new String[]{"tns", "tnsadmin", "tns_admin", "tnsping"};
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        // Returning true includes this listing in show all output.
        return true;
    }

	public static String test(String entry_name) {
		// Looks up a local entry by name and returns the same ping text that show tnsping prints
		// for it.
		return testURL(TNSHelper.getEntry(entry_name).getJDBCUrl());
	}

	/**
	 * Opens one connection to the URL and turns the outcome into tab-indented message text. All
	 * text is built in the catch branch, chosen by the driver's vendor error code, and the 1017
	 * case adds a second line with the elapsed time.
	 */
	private static String testURL(String url) {
		StringBuilder sb = new StringBuilder();
		Connection pconnection = null;
		try {
			long ping = 0;
			long start = 0;
			try {
				OracleDataSource ods = new OracleDataSource();
				ods.setURL(url);
				// start is taken right before the connect call, so the elapsed time covers only
				// connection setup.
				start = System.currentTimeMillis();
				pconnection = ods.getConnection();
				ping = System.currentTimeMillis() - start;
			} catch (SQLException exception) {
				int errorCode = exception.getErrorCode();
				switch (errorCode) {
				case 1017:
					// ora 1017 log on denied - so db was reached
					ping = System.currentTimeMillis() - start;
					sb.append("\t" + Messages.getString("TNS_PING_DATABASE_UP"));
					sb.append("\n\t" + MessageFormat.format(Messages.getString("TNS_PING_LATENCY"), ping));
					break;
				case 17002:
					// connect to server failed
					sb.append("\t" + Messages.getString("TNS_PING_LISTENER_DOWN"));
					break;
				case 12514:
					// tns protocol listening but database service not available
					sb.append("\t" + Messages.getString("TNS_PING_DATABASE_DOWN"));
					break;
				case 17067:
					// invalid connect url
					sb.append("\t" + MessageFormat.format(Messages.getString("TNS_PING_INVALID_CONNECT_URL"), url));
					break;
				default:
					sb.append("\t" + MessageFormat.format(Messages.getString("TNS_PING_CONNECT_ERROR"), errorCode, url));
					break;
				}
			}
		} finally {
			// Any connection opened is closed whether or not the attempt failed, and errors from
			// close are ignored so they never replace the result.
			try {
				if (pconnection != null) {
					pconnection.close();
				}
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	private void writeEntries(ScriptRunnerContext ctx, ArrayList<TCPTNSEntry> entries, TNSNames walletTNSNames, boolean pingDB) {
    	ctx.write("\n");
    	ctx.write(underline(Messages.getString("TNS_LOOKUP_AVAILABLE"), "\n"));
    	ctx.write("\n");

    	// prefer wallet entries over local ones with the same name
    	TreeMap<String, Object> availableEntries = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);   	
    	
    	if (null != walletTNSNames) {
	    	for (String tnsName : walletTNSNames.nsNames()) {
	    		TNSEntry tnsEntry = walletTNSNames.getTNSEntry(tnsName);
	    		availableEntries.put(tnsName, tnsEntry);
	    	}
    	}
    	for (TCPTNSEntry tnsEntry : entries) {
    		String tnsName = tnsEntry.getName();
    		if (!availableEntries.containsKey(tnsName)) {
    			availableEntries.put(tnsName, tnsEntry);
    		}
    	}

    	for(Map.Entry<String, Object> entry : availableEntries.entrySet()) {
            ctx.write(entry.getKey() + "\n");
            // Only TCPTNSEntry values are pinged, and each ping is a full connection attempt, so
            // show tnsping makes one attempt per such entry in sequence.
            if (pingDB && entry.getValue() instanceof TCPTNSEntry) {
            	ctx.write(testURL(((TCPTNSEntry)entry.getValue()).getJDBCUrl()) + "\n");
            }
        }
    }
    
    /**
     * Returns text, then alignment, then one dash per character of text: underline("Abc", "\n")
     * gives Abc, a newline and ---.
     */
    private String underline(String text, String alignment) {
    	StringBuilder sb = new StringBuilder(text);
		sb.append(alignment);
		char[] array = new char[text.length()];
		Arrays.fill(array, '-');
		sb.append(new String(array));
		return sb.toString();
    }

}
