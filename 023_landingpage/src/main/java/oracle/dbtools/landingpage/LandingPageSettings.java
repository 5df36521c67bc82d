/*
 * Declares two setting names as public constants and, in @Named ConfigurationSetting fields, their
 * defaults of false. The private constructor of this abstract class means no instance exists, so
 * the class only carries these declarations.
 */
package oracle.dbtools.landingpage;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings that decide which cards of the landing page are enabled.
 */
@Provides
public abstract class LandingPageSettings {
	private LandingPageSettings() {
	}

	public static final String FEATURE_SDW = "feature.sdw";
	public static final String REST_ENABLED_SQL = "restEnabledSql.active";

	/** whether the browser SQL workshop is served; off unless configured */
	@Named(FEATURE_SDW)
	private static final ConfigurationSetting _FEATURE_SDW = ConfigurationSetting.setting(false);

	/** whether SQL may be run over REST; off unless configured */
	@Named(REST_ENABLED_SQL)
	private static final ConfigurationSetting _REST_ENABLED_SQL = ConfigurationSetting.setting(false);
}
