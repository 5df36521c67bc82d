/*
 * Serves the help texts of one command as a function from key to text. The texts are read once, in
 * the constructor, from up to two properties resources decoded as UTF-8.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.Function;

/**
 * Help texts of a command, read from a properties resource (the backup one fills in missing
 * keys); an unknown key gives "!key!".
 */
public class HelpMessages implements Function<String, String> {
	private final Properties texts = new Properties();

	public HelpMessages(String resource, String backupResource, ClassLoader loader) {
		// Order matters: the backup is loaded first, so a key present in both resources takes the
		// main one's value, and backup keys only fill gaps.
		load(backupResource, loader);
		load(resource, loader);
	}

	private void load(String resource, ClassLoader loader) {
		if (resource == null) {
			return;
		}
		// A leading slash is dropped because ClassLoader resource names are absolute without it; a
		// missing resource, or one that fails to read, adds no texts.
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		try (InputStream in = loader.getResourceAsStream(name)) {
			if (in != null) {
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// no texts from this resource
		}
	}

	@Override
	public String apply(String key) {
		String t = texts.getProperty(key);
		return t != null ? t : "!" + key + "!";
	}
}
