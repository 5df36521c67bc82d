/*
 * Finds the directory that holds a tnsnames file, parses the entries in it and caches them in
 * s_entries under LOCK. getTNSEntries() drives the flow. getTNSFileContent walks the candidate
 * locations in a fixed order and records each one in s_paths, with the winner added last under
 * "Actual". It then either returns that directory or throws NotDirtyException when nothing
 * changed. The directory is parsed by getTNSEntries(File) and parseTnsFileInternal, which follow
 * ifile includes and record file timestamps in lastModified for the next dirty check;
 * getTnsnamesFile and getTnsnamesDir call getTNSEntries() first so that s_paths is current before
 * they read it.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.common.utils.UtilResources;
import oracle.dbtools.jdbc.tns.TNSNames;
import oracle.dbtools.logging.Timer;

public class TNSHelper {
	
	private static final String TNSNAMES_ORA = "tnsnames.ora";
	public static final String ENV_OH = "ORACLE_HOME";
	public static final String ENV_TA = "TNS_ADMIN";
	public static final String ENV_LA = "LDAP_ADMIN";

	/**
	 * Last modification time of each matched file, keyed by File.toString(); updateTimeStamps
	 * fills it after a load and isDirty compares against it.
	 */
	private static Map<String, Long> lastModified = new HashMap<String, Long>();
	/**
	 * Monitor for getTNSEntries(), which serializes the reload, the sort and the cache update.
	 */
	private static Object LOCK = new Object();
	private static final String NETWORK_ADMIN_PATH = File.separator + "network" + File.separator + "admin";
	public static final String FILE_TNS = NETWORK_ADMIN_PATH + File.separator + "tnsnames" + ".ora";
	/**
	 * Cached, sorted result of the last load; null until the first getTNSEntries() call, and
	 * replaced by a fresh empty list in getTNSFileContent whenever a reload is about to happen.
	 */
	private static ArrayList<TCPTNSEntry> s_entries = null;
	private static Logger logger = Logger.getLogger("oracle.dbtools.raptor.utils");
	/**
	 * Every location searched in the last lookup, in search order, with the chosen directory added
	 * last under "Actual"; insertion order matters because getTnsnamesFile and getTnsnamesDir read
	 * only the final key.
	 */
	private static LinkedHashMap<String, String> s_paths = new LinkedHashMap<String, String>(); 

	/**
	 * Returns the field itself, so its contents change with the next lookup.
	 */
	public static LinkedHashMap<String, String> getTNSLookupLocations() {
		return s_paths;
	}
	/**
	 * Replacing the map drops every recorded timestamp, so the next isDirty call finds each file
	 * unknown and reports dirty, which forces a reparse.
	 */
	public static void forceDirty() {
		lastModified = new HashMap<String, Long>();
	}
	
	/**
	 * Matches ".tnsnames" or "tnsnames.ora" in any letter case; every directory listing in this
	 * class goes through it, so only these names count as tnsnames files or folders.
	 */
	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(final File dir, final String name) {
			return name.equalsIgnoreCase(".tnsnames") || name.equalsIgnoreCase(TNSNAMES_ORA);
		}
	};
	
	/**
	 * Thrown by getTNSFileContent only to tell getTNSEntries() that the cached entries are still
	 * valid; it carries no data.
	 */
	private static class NotDirtyException extends Exception {
	}

	/**
	 * @param dir - directory to check
	 * @return true if the directory exists and contains a tnsnames file
	 */
	private static boolean checkForTns(String dir) {
		logger.fine(UtilResources.getString("TNSHelper.12") + dir);
		boolean ret = false;
		File d = new File(dir);
		if(d.exists()) {
			// A directory qualifies as soon as one matching file or subdirectory is listed;
			// nothing is read here.
			if(d.listFiles(filter).length > 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Determines the directory holding the tnsnames file and records the
	 * searched locations.
	 * 
	 * @return - the chosen directory, or null if none was found
	 * @throws NotDirtyException if the directory is unchanged since the last load
	 */
	private static File getTNSFileContent(boolean forceReload) throws NotDirtyException {
		logger.finest("getTNSFileContent - START");
		String oh = System.getenv().get(ENV_OH);
		String ta = System.getenv().get(ENV_TA);
		String driverHome = System.getProperty("jdbc.driver.home");
		String tnsAdmin = System.getProperty("oracle.net.tns_admin");
		String user = System.getProperty("user.home");
		String dir = null;
		// Captured before the clear so the dirty check at the end can compare the newly chosen
		// directory with the last one.
		String previous = s_paths.get("Actual");
		s_paths.clear();
		// 1) check tns_admin
		if(tnsAdmin != null && !tnsAdmin.isEmpty()) {
			// The property path is taken without checking for a tnsnames file, and it beats every
			// later candidate because each later step runs only while dir is still null.
			s_paths.put("oracle.net.tns_admin", tnsAdmin);
			dir = tnsAdmin;
		}
		
		//1a) check for a provider of the tnsnames directory
		ProvideTnsnamesDir pFile = getProvideTnsnamesDir();
		// A provider set through setProvideTnsnamesDir is always recorded, but it is used only
		// when no directory is chosen yet and checkForTns finds a file; any Throwable sets dir
		// back to null, so the remaining steps decide.
		if(pFile != null){
			File possibleTnsnames = pFile.getTnsnamesDir();
			if(possibleTnsnames !=null){
				try{
					s_paths.put("Third Party Path", possibleTnsnames.getAbsolutePath());
					String checkThePref = possibleTnsnames.getAbsolutePath();
					if(dir == null) {
						if(checkForTns(checkThePref)) {
							dir = checkThePref;
						}
					}
				}catch(Throwable e){
					dir = null;
				}
			}
		}
		
		
		// The home directory is always listed. The candidates from here on are, in order:
		// user.home, then /etc (not on Windows, and listed only when it has a file), then
		// TNS_ADMIN, then jdbc.driver.home plus network/admin, then ORACLE_HOME plus
		// network/admin, and finally the Windows registry.
		s_paths.put("USER Home dir", user);
		if(dir == null) {
			if(checkForTns(user)) {
				dir = user;
			}
		}
		
		boolean isWindows = PlatformUtils.isWindows();
		
		if(!isWindows) {
			if(dir == null) {
				if(checkForTns("/etc")) {
					s_paths.put("/etc", "/etc");
					dir = "/etc";
				}
			}
		}
		
		// 2) TNS_ADMIN
		if(ta != null) {
			s_paths.put("TNS_ADMIN", ta);
			if(dir == null) {
				if(checkForTns(ta)) {
					dir = ta;
				}
			}
		}
		
		// 3) ORACLE_HOME
		String filePath = NETWORK_ADMIN_PATH;
		if(driverHome != null) {
			s_paths.put("Driver path", (driverHome + filePath));
			if(dir == null) {
				if(checkForTns(driverHome + filePath)) {
					dir = driverHome + filePath;
				}
			}
		}
		if (oh != null) {
			s_paths.put(ENV_OH, (oh + filePath));
			if(dir == null) {
				if(checkForTns(oh + filePath)) {
					dir = oh + filePath;
				}
			}
		}
		// Registry fallback: the first Oracle subkey with an ORACLE_HOME_KEY value supplies its
		// TNS_ADMIN value, and ORACLE_HOME is then read under the key that ORACLE_HOME_KEY names.
		if(dir == null) {
			if(isWindows) {
				// 3a is missing so check the registry
				oh = null;
				String tnsKey = null;
				logger.fine(UtilResources.getString("TNSHelper.20"));
				String key = "SOFTWARE\\ORACLE";
				try {
					// -2147483646 is HKEY_LOCAL_MACHINE
					List<String> oracle_keys = WindowsUtility .readStringSubKeys(-2147483646, key);
					String homeKey=null;
					for (String oracle_key : oracle_keys) {
						String temp = key + "\\" + oracle_key;
						homeKey = WindowsUtility.readString(-2147483646, temp, "ORACLE_HOME_KEY");
						if (homeKey != null) {
							logger.fine(UtilResources.getString("TNSHelper.24") + homeKey);
							tnsKey = WindowsUtility.readString(-2147483646, temp, ENV_TA);
							logger.fine(UtilResources.getString("TNSHelper.26") + tnsKey);
							break;
						}
					}
					if (homeKey != null) {
						oh = WindowsUtility.readString(-2147483646, homeKey, "ORACLE_HOME");
						logger.fine(UtilResources.getString("TNSHelper.29") + oh);
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				// Unlike the earlier steps, registry results are not checked with checkForTns; a
				// registry TNS_ADMIN value wins, and ORACLE_HOME plus network/admin is used only
				// when there was none.
				if(oh != null) {
					if(tnsKey == null) {
						s_paths.put(ENV_OH, (oh + filePath));
						dir = oh + filePath;
					} 
				}
				if(dir == null) {
					if(tnsKey != null) {
						s_paths.put(ENV_TA, tnsKey);
						dir = tnsKey;
					} 
				}
				
			}
		}
		// With no location at all, getTNSEntries() keeps its cached list and no "Actual" key is
		// written.
		if (dir == null) {
			return null;
		}
		
		// Only when dir is the same String object as the previous Actual value: an unchanged
		// directory restores Actual and throws NotDirtyException so nothing is reparsed, while a
		// changed one falls through to the reload.
		if(dir == previous) {
			// same path as last time See if we are dirty
			if(isDirty(dir)) {
				// load will reset s_entries
			} else {
				// still the location in use, which getTnsnamesFile reads
				s_paths.put("Actual", dir);
				throw new NotDirtyException();
			}
		} 
		
		// Resetting s_entries here is what lets getTNSEntries() see s_entries != ret after parsing
		// and copy the new result into the cache.
		s_entries = new ArrayList<TCPTNSEntry>();
			
		logger.finest("getTNSFileContent - END");
		s_paths.put("Actual", dir);
		return new File(dir);
	}

	/**
	 * OH is computed once, on the first getOracleHome() call. It comes from the ORACLE_HOME
	 * variable or, on Windows, from the first registry home whose ORACLE_HOME value is set; a
	 * registry failure is logged and leaves OH null.
	 */
	private static class OracleHomeHolder {
		private static final String OH;
		static {
			String oh = System.getenv().get(ENV_OH);
			if (oh == null) {
				if (PlatformUtils.isWindows()) {
					// 3a check
					String key = "SOFTWARE\\ORACLE";
					try {
						// -2147483646 is HKEY_LOCAL_MACHINE
						List<String> oracle_keys = WindowsUtility.readStringSubKeys(-2147483646,
								key);
						String homeKey = null;
						if (oracle_keys != null && !oracle_keys.isEmpty()) {
							for (String oracle_key : oracle_keys) {
								String temp = key + "\\" + oracle_key;
								homeKey = WindowsUtility.readString(-2147483646, temp,
										"ORACLE_HOME_KEY");
								logger.fine(
										UtilResources.getString("TNSHelper.24") + temp + ": " + homeKey);
								if (homeKey != null) {
									oh = WindowsUtility.readString(-2147483646, homeKey,
											"ORACLE_HOME");
									logger.fine(UtilResources.getString("TNSHelper.29") + oh);
									if (oh != null) {
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
					}
				}
			}
			OH = oh;
		}
		private static String getOracleHome() {
			return OH;
		}
	}
	public static String getOracleHome() {
		return OracleHomeHolder.getOracleHome();
	}

	public static boolean isDirty(String dir) {
		return isDirty(new File(dir));
	}
	/**
	 * Dirty means some matching file has no recorded timestamp or a different one; a matching
	 * subdirectory with an unchanged timestamp is checked recursively. The scan stops at the first
	 * dirty hit, and a directory with no matches is not dirty. Example: tnsnames.ora recorded at
	 * 1000 and now at 2000 gives true.
	 */
	private static boolean isDirty(File d) {
		boolean ret = false;
		for(File f : d.listFiles(filter)) {
			if(lastModified.get(f.toString()) != null && lastModified.get(f.toString()).longValue() == f.lastModified()) {
				if(f.isDirectory()) {
					ret = isDirty(f);
				}
			} else {
				ret = true;
			}
			if(ret) {
				break;
			}
		}
		return ret;
	}
	/**
	 * Records only the entries directly in dir; files inside matched subdirectories are recorded
	 * by the recursive getTNSEntries(File) call on those subdirectories.
	 */
	public static void updateTimeStamps(String dir) {
		File d = new File(dir);
		for(File f : d.listFiles(filter)) {
			lastModified.put(f.toString(), new Long(f.lastModified()));
		}
	}
	/**
	 * Case-insensitive lookup over the possibly reloaded, sorted list; the first match wins, and
	 * null means no entry has that name.
	 */
	public static TCPTNSEntry getEntry(String name) {
		ArrayList<TCPTNSEntry> entries = getTNSEntries();
		for(TCPTNSEntry entry : entries) {
			if(entry.getName().equalsIgnoreCase(name)) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Gets the TNS ITEMS and returns them as a LIST.
	 * 
	 * @return - a list of TNSEntries
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static ArrayList<TCPTNSEntry> getTNSEntries(File fileContent) throws IOException {
		logger.finest("getTNSItems - START");
		List<TCPTNSEntry> lstItems;
		ArrayList<TCPTNSEntry> result = new ArrayList<TCPTNSEntry>();
		// A directory is expanded by recursing into each matching child, and its timestamps are
		// recorded after all children parse; a plain file is parsed and its parent's timestamps
		// recorded. A null or missing path yields an empty list.
		if (fileContent != null && fileContent.exists() && fileContent.isDirectory()) {
			for (File f : fileContent.listFiles(filter)) {
				result.addAll(getTNSEntries(f));
			}
			updateTimeStamps(fileContent.toString());
		} else if (fileContent != null && fileContent.exists()) {
			lstItems = parseTnsFileInternal(fileContent);
			updateTimeStamps(fileContent.getParent());
			result.addAll(lstItems);
		}

		return result;
	}
	
	/**
	 * The public entry points clear inclFiles so cycle detection spans one parse; the Internal
	 * variants skip this so that nested ifile reads share the set.
	 */
	public static List<TCPTNSEntry> parseTnsFile(File fileContent) throws FileNotFoundException, IOException {
		//reset the included files used for cycle detection
		inclFiles.clear();
		return parseTnsFileInternal(fileContent);
	}
	
	/**
	 * Uses the file's parent as working directory so relative ifile paths resolve next to this
	 * file; try-with-resources closes the reader.
	 */
	public static List<TCPTNSEntry> parseTnsFileInternal(File fileContent) throws FileNotFoundException, IOException {
		List<TCPTNSEntry> result;
		try (Reader r = new InputStreamReader(new FileInputStream(fileContent))) {
			logger.finest("getTNSItems - OPEN: " + fileContent.getPath());
			result = parseTnsFileInternal(r, fileContent.getParentFile());
			logger.finest("getTNSItems - CLOSE: " + fileContent.getPath());
		}
		return result;
	}
	
	/**
	 * With no working directory, a relative ifile path resolves only against the process's current
	 * directory.
	 */
	public static List<TCPTNSEntry> parseTnsFile(Reader is) throws IOException {
		//reset the included files used for cycle detection
		inclFiles.clear();
		return parseTnsFileInternal(is, null);
	}

	/**
	 * @param workingDir - directory against which ifile paths are resolved, may be null
	 */
	private static List<TCPTNSEntry> parseTnsFileInternal(Reader is, File workingDir) throws IOException {
		// Lines accumulate in currentEntry until the parentheses after the first '=' balance; the
		// text before '=' then becomes the alias list and the rest the descriptor.
		List<TCPTNSEntry> lstItems = new ArrayList<TCPTNSEntry>();
		StringBuilder currentEntry;
		try (BufferedReader in = new BufferedReader(is)) {
			int bracketCount = 0;
			String buffer = null;
			currentEntry = new StringBuilder();
			TCPTNSEntry entry = null;
			String name = null;
			String desc = null;
			while ((buffer = in.readLine()) != null) {
				// Text after a '#' that is not the first character is dropped; a line starting
				// with '#' is skipped below.
				if (buffer.indexOf("#") > 0) { //$NON-NLS-1$
					buffer = buffer.substring(0, buffer.indexOf("#"));
				}

				// check for # of open parenthesis vs. closed parens per line.
				// if more open then we are on multiple lines so append to
				// current
				// line.
				if (buffer.indexOf('#') != 0) {
					// bracketCount carries over between lines, so it is the running balance of the
					// whole pending entry.
					for (int i = 0; i < buffer.length(); i++) {
						if (buffer.charAt(i) == '(') {
							bracketCount++;
						} else if (buffer.charAt(i) == ')') {
							bracketCount--;
						}
					}
					currentEntry.append(buffer);
				} else {
					continue;
				}

				// if we have entered the param part of the line save the alias
				// and reset the alias
				if (currentEntry.indexOf("=") > 0) {
					String maybeName = currentEntry.substring(0, currentEntry.indexOf("=")).trim();
					int binName = 0;
					for(int i = 0; i < maybeName.length(); i++) {
						if(maybeName.charAt(i) == '(') {
							binName++;
						} else if(maybeName.charAt(i) == ')') {
							binName--;
						}
					}
					// The entry is complete when the parentheses before '=' account for the whole
					// balance. Example: "ORCL =" gives 0 == 0 but an empty descriptor, so nothing
					// is stored and the buffer keeps growing. Adding "(DESCRIPTION=(ADDRESS=...)"
					// makes the count 1 against 0, and after the final ")" it is 0 again, so ORCL
					// is stored.
					if(bracketCount == binName) {
						name = currentEntry.substring(0, currentEntry.indexOf("=")).trim();
						desc = currentEntry.substring(currentEntry.indexOf("=") + 1).trim();					
						// An ifile line pulls in another file, resolved first against workingDir
						// and then as given. addInclFile throws IOException when that canonical
						// path was already included in this parse, which aborts the whole parse; a
						// missing file is only logged.
						if(name.trim().toLowerCase().equals("ifile")) {
							String cwd = (workingDir != null)? (workingDir.getPath() +  File.separator) : "";
							File iFile = new File(cwd + desc);
							if(!iFile.exists()) {
								iFile = new File(desc);
							}
							if(iFile.exists()) {
								addInclFile(iFile);
								lstItems.addAll(getTNSEntries(iFile));
							} else {
								logger.severe(UtilResources.getString("TNSHelper.38") + desc);
							}
							currentEntry.setLength(0);
							continue;
						}
						if (name.length() > 0 && desc.trim().length() > 0) {
							// Each comma-separated name gets its own entry with the same
							// descriptor; empty pieces are skipped.
							for (String singleName : name.split(",")) {
								if (singleName != null) {
									singleName = singleName.trim();
									if (singleName.length() == 0) {
										continue;
									}
									TCPTNSEntry aliasedAlias = null;
									// When the descriptor is the name of an earlier entry,
									// compared without case, the alias copies that entry's
									// descriptor; with several matches the last one wins.
									for (TCPTNSEntry tns : lstItems) {
										if (tns.getName().equalsIgnoreCase(desc)) {
											aliasedAlias = tns;
										}
									}
									if (aliasedAlias != null) {
										entry = new TCPTNSEntry(singleName, aliasedAlias.getDescriptor());
									} else {
										entry = new TCPTNSEntry(singleName, desc);
									}
									lstItems.add(entry);
									logger.fine(UtilResources.getString("TNSHelper.39") + singleName);
								}
							}
							// Clearing the buffer and the count starts the next entry.
							currentEntry.setLength(0);
							bracketCount = 0;
						}
					}
				}
			}
			in.close();
		}
		logger.finest("getTNSItems - END");
		return lstItems;
	}

	/**
	 * Canonical paths of the files included through ifile during the current parse.
	 */
	private static TreeSet<String> inclFiles = new TreeSet<String>();
	
	public static List<TCPTNSEntry> parseTnsFile(Reader is, File workingDir) throws IOException {
		//reset the included files used for cycle detection
		inclFiles.clear();
		return parseTnsFileInternal(is, workingDir);
	}
	
	private static void addInclFile(File ifile) throws IOException {
		// Canonical paths make different spellings of one file collide.
		String cfile = ifile.getCanonicalPath();
		if(inclFiles.contains(cfile)) {
			String msg="Cycle detected when attempting to include " + cfile;
			logger.severe(msg);
			throw new IOException(msg);
		} else {
			inclFiles.add(cfile);
		}
	}
	
	public static ArrayList<TCPTNSEntry> getTNSEntries() {
		// Reloads only when getTNSFileContent returns a directory. A null result, a
		// NotDirtyException or any other exception leaves ret on the cached list, which is then
		// sorted by toString() with the default-locale Collator.
		synchronized (LOCK) {
			logger.finest("getTNSEntries - START");
			Timer timer = new Timer();
			timer.start();
			if (s_entries == null) {
				s_entries = new ArrayList<TCPTNSEntry>();
			}
			ArrayList<TCPTNSEntry> ret = s_entries;
			try {
				File contents = getTNSFileContent(false);
				if (contents != null) {
					logger.fine(UtilResources.getString("TNSHelper.43") + contents.toString());
					//reset the included files used for cycle detection
					inclFiles.clear();
					ret = getTNSEntries(contents);
				}
			} catch (NotDirtyException e) {
				// here we have not reloaded the entries as has not changed
			} catch (Exception e) {
				// do nothing just return
			}
			Comparator<TCPTNSEntry> comp = new Comparator<TCPTNSEntry>() {
				@Override
				public int compare(TCPTNSEntry e1, TCPTNSEntry e2) {
					return Collator.getInstance().compare(e1.toString(), e2.toString());
				}
			};
			Collections.sort(ret, comp);
			logger.finest("Finished Parsing TNS in" + timer.durationInSecs());
			logger.finest("getTNSEntries - END");
			// After a reload, s_entries is the fresh empty list set in getTNSFileContent, so this
			// copies the result into it, and callers get ret, a separate list with the same
			// entries. If parsing failed, ret is still the old list, so its entries are carried
			// over instead.
			if (s_entries != ret) {
				s_entries.addAll(ret);
			}
			return ret;
		}
	}

    /**
     * 
     * @return the current Tnsnames gettnsnamesDir instance
     */
    public static ProvideTnsnamesDir getProvideTnsnamesDir() {
        return getProvideTnsnamesDir;
    }
    
    /**
     * 
     * @param gettnsnamesDir - set the gettnsnamesDir instantiated by the
     *        client of dbtools to get the tnsnames.ora directory 
    * Setting this to null means that the standard ways to find Tnsnames.ora are used
     */
    public static void setProvideTnsnamesDir(ProvideTnsnamesDir gettnsnamesDir) {
        getProvideTnsnamesDir = gettnsnamesDir;
    }
    /**
     * Null, the default, skips the provider step in getTNSFileContent.
     */
    private static ProvideTnsnamesDir getProvideTnsnamesDir = null; 
	
	/**
	 * Logs the environment values and every entry at FINE, then exits the JVM.
	 */
	public static void main(String[] args) throws Exception {
		logger .fine("OH=" + System.getenv().get(ENV_OH));
		logger .fine("TA=" + System.getenv().get(ENV_TA));
		ArrayList<TCPTNSEntry> entries = getTNSEntries();
		for(TCPTNSEntry entry : entries) {
			logger.fine(entry.toString());
		}
		System.exit(0);
	}
	
	
	/**
	 * @return the file path name to tnsnames.ora file used by this instance of tnsnames. null if none
	 */
    public static String getTnsnamesFile() {
        // Called for its side effect of refreshing s_paths.
        getTNSEntries();
        //use the last set key value pair as the current tnsnames.ora file
        ArrayList<String> usedLocations = new ArrayList<String>();
        TNSNames tnsNames = null;

        String tnsAdminLocation = System.getProperty("oracle.net.tns_admin");
        // A non-empty oracle.net.tns_admin property wins. Otherwise the last s_paths value is
        // used only when it is "Actual", that is when a directory was found.
        if (tnsAdminLocation != null && tnsAdminLocation.length() > 0) {
            usedLocations.add(tnsAdminLocation);
        } else {
            Iterator<String> it = getTNSLookupLocations().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!it.hasNext() && "Actual".equals(key)) {
                    usedLocations.add(getTNSLookupLocations().get(key));
                }
            }
        }
        // Only an existing location, checked through FileUtils.getFile, gets tnsnames.ora
        // appended; otherwise the property value, possibly null, is returned as it is.
        if (!usedLocations.isEmpty()) {
            URL url = FileUtils.getFile(null, usedLocations.get(0), false);
            File f = new File(url.getFile());
            if (f.exists()) {
                tnsAdminLocation = usedLocations.get(0) + File.separator + TNSNAMES_ORA;
            }
        }
        return tnsAdminLocation;
    }
  
    /**
     * @return the file path name to tnsnames.ora directory used by this instance of tnsnames. null if none
     */
    public static String getTnsnamesDir() {
        getTNSEntries();
        //use the last set key value pair as the current tnsnames.ora directory
        ArrayList<String> usedLocations = new ArrayList<String>();
        String tnsAdminLocation = System.getProperty("oracle.net.tns_admin");
        if (tnsAdminLocation != null && tnsAdminLocation.length() > 0) {
            usedLocations.add(tnsAdminLocation);
        } else {
            // Unlike getTnsnamesFile, this takes the last s_paths value whatever its key, so when
            // no directory was chosen it reports the last location searched.
            Iterator<String> it = getTNSLookupLocations().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!it.hasNext()) {
                    usedLocations.add(getTNSLookupLocations().get(key));
                }
            }
        }
        if (!usedLocations.isEmpty()) {
            URL url = FileUtils.getFile(null, usedLocations.get(0), false);
            File f = new File(url.getFile());
            if (f.exists()) {
                tnsAdminLocation = usedLocations.get(0);
            }
        }
        return tnsAdminLocation;
    }
}
