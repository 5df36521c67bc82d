/*
 * A factory for builders that assemble privilege sets.
 */
package oracle.dbtools.plugin.api.security;

/**
 * Makes privilege sets.
 */
public interface PrivilegeSets {
	PrivilegeSet.Builder builder();
}
