/*
 * Keeps one process-wide, case-insensitive map from alias name to Alias, filled on first use from
 * bundled alias, metrics and report XML on the classpath and then from the user's alias file.
 * Bundled entries are marked predefined: drop() refuses them, save() leaves them out and load()
 * will not overwrite them. User aliases are added through add(), removed through drop() and
 * written to or read from XML through save() and load(). load() takes a local path, a file-style
 * URL or an http, https or ftp address, and a remote address is probed by haveIBytes() before it
 * is read.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

public class Aliases {
	/**
	 * Appended to getBase() to give the default user alias file used by save() and load() when no
	 * filename is given; it starts with the platform separator, so plain concatenation forms the
	 * path.
	 */
	public static final String CONFIGFILE = File.separator + "aliases.xml";
	public static final String CONFIGBACK = File.separator + "aliases.xml~";
	/**
	 * Classpath package roots scanned for bundled alias, metrics and report XML files, in that
	 * order, by the load_* methods.
	 */
	private static final String DEFAULT_ALIASES = "META-INF/aliases/";
	private static final String DEFAULT_METRICS = "oracle/dbtools/raptor/metrics/";
	private static final String DEFAULT_REPORTS = "META-INF/reports/oracle/";

	private static final String EXTENSION = "xml";
	/**
	 * Passed to the TreeMap so that alias lookups, replacement and drop ignore case.
	 */
	private static final CaseInsensitiveComparator caseInsensitiveComparator = new CaseInsensitiveComparator();

	/**
	 * Returns "~/.sqlcl" off Windows and "%APPDATA%\sqlcl" on Windows, or null when APPDATA is
	 * unset; save() treats null as having no storage folder and writes nothing.
	 */
	public static String getBase() {
		String storage = System.getProperty("user.home") + File.separator + ".sqlcl";
		if (PlatformUtils.isWindows()) {
			String appData = System.getenv("APPDATA");
			if (appData != null) {
				storage = appData + File.separator + "sqlcl";
			} else {
				storage = null;
			}
		}
		return storage;
	}

	private static class CaseInsensitiveComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			return o1.compareToIgnoreCase(o2);
		}

		public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();
	}

	/**
	 * Because of the case-insensitive comparator, "LS" and "ls" are the same key, and a later put
	 * replaces the earlier entry.
	 */
	private TreeMap<String, Alias> aliases = new TreeMap<String, Alias>(caseInsensitiveComparator);
	private static Aliases _INSTANCE;

	/**
	 * Builds the singleton on first call. Predefined sources load first so that
	 * load_userdefined(), through load(), can skip names already taken by predefined aliases.
	 */
	public static Aliases getInstance() {
		if (_INSTANCE == null) {
			_INSTANCE = new Aliases();
			_INSTANCE.load_default(); // before load_userdefined so user aliases cannot reuse
										// predefined names
			_INSTANCE.load_metrics(); // load all metrics
			_INSTANCE.load_reports(); // load all xml reports
			_INSTANCE.load_userdefined();
		}
		return _INSTANCE;
	}

	private Aliases() {

	}

	/**
	 * Each bundled alias is marked predefined before it is added. One try surrounds the whole
	 * loop, so a file that fails to parse stops the remaining files in this folder, and the error
	 * is only logged.
	 */
	private void load_default() {
		List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_ALIASES, "xml");
		AliasParser parser = new AliasParser();
		try {
			for (Path p : paths) {
				ArrayList<Alias> aliases = parser.processXML(p.toUri().toURL());
				aliases.forEach(alias -> alias.setPredefined());
				add(aliases);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
		}
	}

	/**
	 * Same pattern as load_default(), but MetricsParser reads the metric query definitions, which
	 * already arrive in the "system" group.
	 */
	private void load_metrics() {
		MetricsParser mp = new MetricsParser();
		List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_METRICS, "xml");
		try {
			for (Path p : paths) {
				ArrayList<Alias> aliases = mp.processXML(p.toUri().toURL());
				aliases.forEach(alias -> alias.setPredefined());
				add(aliases);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
		}

	}

	/**
	 * Same pattern for bundled report XML; ReportsParser keeps only displays that canAdd() accepts
	 * and names them "Rep...".
	 */
	private void load_reports() {
		ReportsParser rp = new ReportsParser();
		List<Path> paths = FileUtils.getFilesInPackage(DEFAULT_REPORTS, "xml");
		try {
			for (Path p : paths) {
				ArrayList<Alias> aliases = rp.processXML(p.toUri().toURL());
				aliases.forEach(alias -> alias.setPredefined());
				// add reports to the alias map
				add(aliases);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
		}
	}

	/**
	 * Reads the default user file under getBase(); the returned status message is ignored by
	 * getInstance().
	 */
	private String load_userdefined() {
		return load(null);
	}

	/**
	 * Null or empty lists are ignored; otherwise each alias goes through add(Alias), so later
	 * entries replace earlier ones of the same name.
	 */
	public void add(List<Alias> aliasList) {
		if (aliasList != null && aliasList.size() > 0) {
			for (Alias a : aliasList) {
				add(a);
			}
		}
	}

	/**
	 * Unlike load(), this replaces any existing entry, predefined or not, matching names without
	 * regard to case.
	 */
	public void add(Alias alias) {
		// replace existing
		if (aliases.containsKey(alias.getName())) {
			aliases.remove(alias.getName());
		}
		aliases.put(alias.getName(), alias);
	}

	/**
	 * Wraps the SQL and binds in a Query with minimum version "8"; the new alias is not marked
	 * predefined, so save() will persist it.
	 */
	public void add(String name, String query, String desc, boolean nullDefaults, String group, List<Bind> binds) {
		Query q = new Query();
		q.setSql(query);
		q.setBinds(binds);
		q.setMinversion(new Version("8"));
		Alias alias = new Alias(name, q, desc, group, nullDefaults);
		add(alias);
	}

	/**
	 * Returns one of three localized messages: predefined and kept, removed, or not found. The
	 * lookup ignores case.
	 */
	public String drop(String name) {
		if (aliases.containsKey(name)) {
			if (aliases.get(name).isPredefined()) {
				return MessageFormat.format(Messages.getString("Aliases.9"), name);
			}
			aliases.remove(name);
			return MessageFormat.format(Messages.getString("Aliases.0"), name);
		} else {
			return MessageFormat.format(Messages.getString("Aliases.1"), name);
		}
	}

	/**
	 * Copies the keys, then re-sorts them by natural String order, which is case-sensitive, so
	 * "Zed" sorts before "abc", unlike the map's own order.
	 */
	public ArrayList<String> getAliases() {
		ArrayList<String> list = new ArrayList<>();
		for (String alias : aliases.keySet()) {
			list.add(alias);
		}
		Collections.sort(list);
		return list;
	}

	public boolean contains(String key) {
		if (aliases.containsKey(key)) {
			return true;
		}
		return false;
	}

	public Alias get(String key) {
		return aliases.get(key);
	}

	public String save() {
		return save(null);
	}

	/**
	 * Creates the base folder if it can, works out the target file, backs up any existing file and
	 * writes only the user-defined aliases through AliasParser.
	 */
	public String save(String filename) {
		String base = getBase();
		if (base != null) {
			new File(base).mkdirs();
		}

		File file = null;
		if (filename != null) {
			// Adds ".xml" only when the part after the last '/' has no dot; for example "dir/mine"
			// becomes "dir/mine.xml", while "my.aliases" stays unchanged.
			if (filename.lastIndexOf('/') > -1) {
				if (filename.substring(filename.lastIndexOf('/')).contains(".")) {

				} else
					filename += ".xml";
			} else {
				if (filename.contains(".")) {

				} else {
					filename += ".xml";
				}
			}
			file = new File(filename);
		} else {
			filename = base + CONFIGFILE;
			file = new File(filename);
		}

		ArrayList<Alias> aliasesAL = new ArrayList<>();

		AliasParser parser = new AliasParser();

		try {
			Iterator<Map.Entry<String, Alias>> it = aliases.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Alias> a = it.next();
				Alias al = a.getValue();
				// Predefined aliases come from the bundled XML on every start, so only user
				// aliases are written.
				if (!al.isPredefined()) {
					aliasesAL.add(al);
				}
			}
			// With no base folder, nothing is written, even when an explicit filename was given.
			if (base == null) { // checks for a valid base folder
				return (Messages.getString("Aliases.8"));
			} else { // do some backup here
				if (file.exists()) {
					try {
						int a = 1;
						boolean found = false; // look for a available file, max = 3
						String filenamebak = filename + ".bak_";
						while (!found) {
							File findme = new File(filenamebak + a);
							if (findme.exists() && a < 3) {
								a++;
							} else {
								java.nio.file.Files.deleteIfExists(Paths.get(filenamebak + a));
								found = true;
							}
						}
						if (file.exists())
							java.nio.file.Files.move(Paths.get(filename), Paths.get(filenamebak + a),
									StandardCopyOption.REPLACE_EXISTING);

					} catch (Exception e) {
						return MessageFormat.format(Messages.getString("Aliases.11"), filename, filename + ".bak",
								e.getMessage());
					}
				}
			}
			if (base != null) {
				parser.putXML(new File(filename), aliasesAL);
			}

		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
		}
		return (MessageFormat.format(Messages.getString("Aliases.13"), filename));
	}

	public String load() {
		return load(null);
	}

	/**
	 * A null filename means the default file under getBase(). Any failure to locate or open the
	 * source leaves uc null, and the method returns the "Aliases.16" message.
	 */
	public String load(String filename) {

		File file = null;
		URLConnection uc = null;
		try {
			if (filename != null) {
				// Same extension rule as save(): ".xml" is appended when the last '/'-separated
				// part has no dot.
				if (filename.lastIndexOf('/') > -1) {
					if (filename.substring(filename.lastIndexOf('/')).contains(".")) {

					} else
						filename += ".xml";
				} else {
					if (filename.contains(".")) {

					} else {
						filename += ".xml";
					}
				}
				// A remote or file-style source is used only if haveIBytes() can read at least one
				// byte from it, so the source is opened twice. Backslashes are turned into '/' for
				// the URL.
				if ((startsWithHttpOrFtp(filename)) && (haveIBytes(filename))) {
					uc = new URL(filename.replaceAll("\\\\", "/")).openConnection();
				} else {
					file = new File(filename);
					if (file.exists()) {
						uc = file.toURI().toURL().openConnection();
					}
				}
			} else {
				String base = getBase();
				if (base == null) { // add test for a valid base folder
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Messages.getString("Aliases.14"));
				}
				filename = base + CONFIGFILE;
				file = new File(filename);
				if (file.exists()) {
					uc = file.toURI().toURL().openConnection();
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}

		// Reached when a local file is missing, a URL is empty or unreachable, or a URL or IO
		// exception was swallowed above.
		if (uc == null) {
			return MessageFormat.format(Messages.getString("Aliases.16"), filename);
		}
		try {
			AliasParser parser = new AliasParser();
			if (uc.getInputStream() == null) {
				return "";
			}
			ArrayList<Alias> filealiases = parser.processXML(uc.getInputStream());
			for (Iterator iterator = filealiases.iterator(); iterator.hasNext();) {
				Alias a = (Alias) iterator.next();
				Alias existing = aliases.get(a.getName());
				if (existing != null) {
					// Names held by a predefined alias or by an alias in a predefined group are
					// skipped silently, so the user file cannot shadow them.
					if (existing.isPredefined() || Alias.isPredefinedGroup(existing.getGroup())) {
						continue; // Error... cannot reuse a predefined name
					}
				}

				// Plain put, so a file alias replaces a user alias that has the same name,
				// ignoring case.
				aliases.put(a.getName(), a);
			}
			return Messages.getString("Aliases.15");

		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
		}
		return "";
	}

	static boolean containsFile(String inFile) {
		boolean retVal = false;
		if (inFile.indexOf(":") > 1) {

			String stub = inFile.substring(0, inFile.indexOf(":"));
			if (stub.endsWith("file")) {
				if (stub.indexOf("/") == -1 && stub.indexOf("\\") == -1) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns true only for input accepted by startsWithHttpOrFtp() that contains a backslash,
	 * opens as a URL and yields at least one byte; any exception gives false.
	 */
	boolean haveIBytesRaw(String base) {
		if (!startsWithHttpOrFtp(base)) {
			return false;
		}
		InputStream is = null;
		URLConnection c = null;
		try {
			String lower = base.toLowerCase(); // support upper case file://
			if (containsFile(lower)) {
				base = base.substring(lower.indexOf("file:"));
			}
			if (base.indexOf("\\") == -1) {
				return false;
			}
			base.replace("/", "\\");

			c = new URL(base).openConnection();
			is = c.getInputStream();
			if (is.read() == -1) {
				return false;
			}
			return true;
		} catch (MalformedURLException e1) {
			return false;
		} catch (IOException e1) {
			return false;
		} catch (Exception e2) {
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception fnore) {
			}
		}
	}

	/**
	 * Strips any text before "file:", turns backslashes into '/', opens the URL and reads one
	 * byte. An empty stream or any exception gives false, and the stream is closed in finally.
	 */
	static boolean haveIBytes(String base) {
		if (!startsWithHttpOrFtp(base)) {
			return false;
		}
		InputStream is = null;
		URLConnection c = null;
		try {
			String lower = base.toLowerCase(); // support upper case file://
			if (containsFile(lower)) {
				base = base.substring(lower.indexOf("file:"));
			}
			c = new URL(base.replaceAll("\\\\", "/")).openConnection();
			is = c.getInputStream();
			if (is.read() == -1) {
				return false;
			}
			return true;
		} catch (MalformedURLException e1) {
			return false;
		} catch (IOException e1) {
			return false;
		} catch (Exception e2) {
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception fnore) {
			}
		}
	}

	/**
	 * Despite the name, it also accepts file-style schemes through containsFile(). The match
	 * ignores case and accepts either "//" or "\\" after http, https and ftp; null gives false.
	 */
	static boolean startsWithHttpOrFtp(String base) {
		if (base == null) {
			return false;
		}
		String lower = base.toLowerCase(); // support upper case file://
		if (lower.startsWith("http://") || lower.startsWith("http:\\\\") || lower.startsWith("https://")
				|| lower.startsWith("https:\\\\") || (containsFile(lower))
				|| lower.startsWith("ftp:\\\\") || lower.startsWith("ftp://")) {
			return true;
		}
		return false;
	}
}
