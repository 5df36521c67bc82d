/*
 * Two states for whether a setting appears in documentation, and new settings start DOCUMENTED.
 */
package oracle.dbtools.plugin.api.conf;

/**
 * Whether a setting is shown in the documentation.
 */
public enum ConfigurationStatus {
	DOCUMENTED, UNDOCUMENTED
}
