/*
 * Declares HTTP configuration settings: each public string constant names a key, and a private
 * static ConfigurationSetting tagged with @Named using that constant gives its type, default,
 * description and flags. The class is abstract with a private constructor, and its private fields
 * are not read here; they are exposed only through the @Named and @Provides annotations. The last
 * constants name HTTP headers and have no setting attached.
 */
package oracle.dbtools.http.settings;

import jakarta.inject.Named;

import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ErrorResponseFormat;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class HttpSettings {

	/**
	 * Blocks instantiation; the class only carries constants and annotated fields.
	 */
	private HttpSettings() {
	}

	public static final String ERROR_EXTERNAL_PATH = "error.externalPath";

	@Named(ERROR_EXTERNAL_PATH)
	private static final ConfigurationSetting _ERROR_EXTERNAL_PATH = ConfigurationSetting.setting()
			.description(HttpMessages.from("ERROR_EXTERNALPATH_DESCRIPTION"))
			.global(true)
			.build();

	public static final String ERROR_RESPONSE_FORMAT = "error.responseFormat";

	/**
	 * Typed setting whose value is an ErrorResponseFormat, defaulting to AUTO.
	 */
	@Named(ERROR_RESPONSE_FORMAT)
	private static final ConfigurationSetting _ERROR_RESPONSE_FORMAT = ConfigurationSetting
			.setting(ErrorResponseFormat.class,
					ErrorResponseFormat.AUTO,
					HttpMessages.from("ERROR_RESPONSEFORMAT_DESCRIPTION"));

	public static final String EXTERNAL_ACCESS_VALIDATED_HEADER = "security.externalAccessValidatedHeader";

	/**
	 * Global, marked UNDOCUMENTED and without a description, as are the host-mapping, roles,
	 * unauthenticated-user and user-header settings below.
	 */
	@Named(EXTERNAL_ACCESS_VALIDATED_HEADER)
	private static final ConfigurationSetting _EXTERNAL_ACCESS_VALIDATED_HEADER = ConfigurationSetting.setting()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	public static final String EXTERNAL_HOST_MAPPING_HEADER = "security.externalHostMappingHeader";

	@Named(EXTERNAL_HOST_MAPPING_HEADER)
	private static final ConfigurationSetting _EXTERNAL_HOST_MAPPING_HEADER = ConfigurationSetting.setting()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	public static final String EXTERNAL_ROLES_HEADER = "security.externalRolesHeader";

	@Named(EXTERNAL_ROLES_HEADER)
	private static final ConfigurationSetting _EXTERNAL_ROLES_HEADER = ConfigurationSetting.setting()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	public static final String EXTERNAL_SESSION_ALLOWED_ORIGINS = "security.externalSessionTrustedOrigins";

	@Named(EXTERNAL_SESSION_ALLOWED_ORIGINS)
	private static final ConfigurationSetting _EXTERNAL_SESSION_ALLOWED_ORIGINS = ConfigurationSetting.setting()
			.global(true)
			.description(HttpMessages.from("EXTERNAL_SESSION_ALLOWED_ORIGINS_DESCRIPTION"))
			.build();

	public static final String EXTERNAL_UNAUTHENTICATED_USER = "security.externalUnauthenticatedUser";

	@Named(EXTERNAL_UNAUTHENTICATED_USER)
	private static final ConfigurationSetting _EXTERNAL_SESSION_UNAUTHENTICATED_USER = ConfigurationSetting.setting()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	public static final String EXTERNAL_USER_HEADER = "security.externalUserHeader";

	@Named(EXTERNAL_USER_HEADER)
	private static final ConfigurationSetting _EXTERNAL_SESSION_USER_HEADER = ConfigurationSetting.setting()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	public static final String FORCE_HTTPS = "security.forceHTTPS";

	/**
	 * Boolean defaulting to false, then made global and UNDOCUMENTED through modify().
	 */
	@Named(FORCE_HTTPS)
	private static final ConfigurationSetting _FORCE_HTTPS = ConfigurationSetting.setting(false)
			.modify()
			.status(ConfigurationStatus.UNDOCUMENTED)
			.global(true)
			.build();

	public static final String HTTPS_HEADER_CHECK = "security.httpsHeaderCheck";

	@Named(HTTPS_HEADER_CHECK)
	private static final ConfigurationSetting _HTTPS_HEADER_CHECK = ConfigurationSetting.setting()
			.global(true)
			.description(HttpMessages.from("HTTPS_HEADER_CHECK_DESCRIPTION"))
			.build();

	public static final String PRINT_DEBUG_TO_SCREEN = "debug.printDebugToScreen";

	/**
	 * Defaults to false; the only setting here that is both global and override(true).
	 */
	@Named(PRINT_DEBUG_TO_SCREEN)
	private static final ConfigurationSetting _PRINT_DEBUG = ConfigurationSetting.setting(
			false,
			HttpMessages.from("PRINT_DEBUG_DESCRIPTION"))
			.modify()
			.global(true)
			.override(true)
			.build();

	public static final String VERIFY_SSL = "security.verifySSL";

	/**
	 * Defaults to true, unlike the other boolean settings here, which default to false.
	 */
	@Named(VERIFY_SSL)
	private static final ConfigurationSetting _VERIFY_SSL = ConfigurationSetting.setting(
			true,
			HttpMessages.from("SECURITY_VERIFYSSL_DESCRIPTION"))
			.modify()
			.global(true)
			.build();

	public static final String REQUEST_TRACE_HEADER = "request.traceHeaderName";

	public static final String BASIC_REALM = "security.basic.realm";

	/**
	 * Bare setting with no default, description, global flag or status.
	 */
	@Named(BASIC_REALM)
	private static final ConfigurationSetting _BASIC_REALM = ConfigurationSetting.setting()
			.build();

	/**
	 * Defaults to "Request-Id", the same text as ORDS_DEFAULT_REQUEST_HEADER_NAME below; they are
	 * separate literals, so changing one leaves the other as it is.
	 */
	@Named(REQUEST_TRACE_HEADER)
	private static final ConfigurationSetting _REQUEST_TRACE_HEADER = ConfigurationSetting.setting(
			"Request-Id",
			HttpMessages.from("TRACE_HEADER_DESCRIPTION"))
			.modify()
			.global(true)
			.build();

	public static final String COOKIE_NAME_FILTER_LIST = "http.cookie.filter";
	/**
	 * Not global but override(true), as is the by-value filter below.
	 */
	@Named(COOKIE_NAME_FILTER_LIST)
	private static final ConfigurationSetting _COOKIE_NAME_FILTER_LIST = ConfigurationSetting.setting()
			.description(HttpMessages.from("COOKIE_NAME_FILTER_LIST_DESCRIPTION"))
			.override(true)
			.build();

	public static final String COOKIE_VALUE_FILTER_LIST = "http.cookie.filter.byValue";
	@Named(COOKIE_VALUE_FILTER_LIST)
	private static final ConfigurationSetting _COOKIE_VALUE_FILTER_LIST = ConfigurationSetting.setting()
			.description(HttpMessages.from("COOKIE_VALUE_FILTER_LIST_DESCRIPTION"))
			.override(true)
			.build();

	/**
	 * Plain header-name constants with no ConfigurationSetting behind them.
	 */
	public static final String ORDS_DEBUG_HEADER_NAME = "X-ORDS_DEBUG";
	public static final String ORDS_GRAPHQL_HEADER_NAME = "X-ORDS_GRAPHL";
	public static final String ORDS_DEFAULT_REQUEST_HEADER_NAME = "Request-Id";

}
