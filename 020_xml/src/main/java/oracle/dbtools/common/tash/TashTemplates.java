/*
 * Injectable factory that wraps text in a TashTemplate as given; placeholders are only looked for
 * when rendering.
 */
package oracle.dbtools.common.tash;

import jakarta.inject.Inject;

import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes templates from text.
 */
@Provides
public class TashTemplates {
	/**
	 * Takes no arguments so the injector can build it.
	 */
	@Inject
	public TashTemplates() {
	}

	/**
	 * @param resources where the template's resources come from, may be <code>null</code>
	 */
	public TashTemplate template(String text, Resources resources) {
		return new TashTemplate(text);
	}
}
