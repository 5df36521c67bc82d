/*
 * Picks the locale for a request, falling back to the JVM default. It also wraps resource lookup
 * so that a copy in the language's folder is preferred.
 */
package oracle.dbtools.common.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * The language a request is answered in, from its <code>Accept-Language</code> header.
 */
public final class Localization {
	private final Locale locale;

	private Localization(Locale locale) {
		this.locale = locale;
	}

	public static Localization choose(HttpServletRequest request) {
		Locale locale = request.getLocale();
		// A null locale from the request falls back to the JVM default, so locale() is not null
		// whenever the JVM default is not null.
		return new Localization(locale == null ? Locale.getDefault() : locale);
	}

	public Locale locale() {
		return locale;
	}

	/**
	 * @return the resources with a translation of a resource, in a folder named after the language
	 *         (e.g. <code>de/index.html</code>), taken before the resource itself
	 */
	public Resources resources(Resources resources) {
		// The language is empty for a locale such as Locale.ROOT. The lookup then goes straight to
		// the untranslated path.
		String language = locale.getLanguage();
		return path -> {
			if (!language.isEmpty()) {
				// For language de and path index.html, de/index.html is tried first, then
				// index.html.
				Resource translated = resources.get(language + "/" + path);
				if (translated != null) {
					return translated;
				}
			}
			return resources.get(path);
		};
	}
}
