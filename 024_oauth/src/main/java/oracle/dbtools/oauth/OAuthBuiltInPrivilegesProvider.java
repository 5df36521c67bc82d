/*
 * Registers the OAuth privileges under fixed names and answers lookups by name from the one
 * PrivilegeSet built at injection time; other classes use the public constants too, for example as
 * the privilege that a dispatched path requires.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class OAuthBuiltInPrivilegesProvider implements HasPrivileges {
	private final PrivilegeSet privilegeSet;

	static final String APPROVAL_PRIVILEGE = "oracle.dbtools.oauth.admin.approvals";
	static final String ADMIN_PRIVILEGE = "oracle.dbtools.oauth.admin";
	public static final String OAUTH_CLIENT_ADMIN_PRIVILEGE = "oracle.dbtools.oauth.admin.clients";

	public static final String OAUTH_CLIENT_APPLICATION_PRIVILEGE = "oracle.dbtools.oauth.client.application";
	public static final String OAUTH_BEARER_OWNER_PRIVILEGE = "oracle.dbtools.oauth.bearer.owner";

	@Inject
	OAuthBuiltInPrivilegesProvider(PrivilegeSets privilegeSets) {
		// Each add takes a privilege name, optionally followed by further strings; "OAuth2 Admin"
		// is passed with both OAUTH_CLIENT_ADMIN_PRIVILEGE and ADMIN_PRIVILEGE, while
		// APPROVAL_PRIVILEGE and OAUTH_BEARER_OWNER_PRIVILEGE get no extra strings.
		privilegeSet = privilegeSets.builder()
				.add(APPROVAL_PRIVILEGE)
				.add(OAUTH_CLIENT_ADMIN_PRIVILEGE, "OAuth Client Developer", "OAuth2 Client Developer",
						"SQL Developer", "OAuth2 Admin")
				.add(OAUTH_CLIENT_APPLICATION_PRIVILEGE, "OAuth2 Client Application")
				.add(ADMIN_PRIVILEGE, "OAuth2 Admin")
				.add(OAUTH_BEARER_OWNER_PRIVILEGE)
				.build();
	}
	
    @Override
    public Privilege privilege(String name) {
        return privilegeSet.privilege(name);
    }
}
