/*
 * Holds a client's languages in preference order, copied out of an enumeration into an
 * unmodifiable list.
 */
package oracle.dbtools.plugin.api.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * The languages a client accepts, most preferred first.
 */
public final class LocalePreference {
	private final List<Locale> locales;

	private LocalePreference(List<Locale> locales) {
		// The list is wrapped rather than copied, which is fine because of always builds a fresh
		// list that nothing else holds.
		this.locales = Collections.unmodifiableList(locales);
	}

	/**
	 * @param locales e.g. those of a request's <code>Accept-Language</code> header, in order
	 */
	public static LocalePreference of(Enumeration<Locale> locales) {
		List<Locale> list = new ArrayList<>();
		// A null enumeration gives an empty preference instead of failing.
		while (locales != null && locales.hasMoreElements()) {
			list.add(locales.nextElement());
		}
		return new LocalePreference(list);
	}

	/**
	 * @return the most preferred language, the default locale when there is none
	 */
	public Locale firstPreference() {
		// With no languages the JVM default locale is read at call time, so it follows later
		// changes to that default.
		return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
	}

	public List<Locale> locales() {
		return locales;
	}
}
