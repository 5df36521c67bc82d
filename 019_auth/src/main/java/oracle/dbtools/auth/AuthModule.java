/*
 * Declares the authentication module to the dependency-injection framework. dependencies() names
 * the modules it relies on, and types() hands back the classes it contributes. The class is
 * registered through @Provides under the name NAME and holds no state, so both methods build their
 * answer fresh on each call.
 */
package oracle.dbtools.auth;

import jakarta.inject.Named;

import oracle.dbtools.auth.adwc.ADWCTokenAuthenticator;
import oracle.dbtools.auth.challenges.ChallengesProvider;
import oracle.dbtools.auth.container.ContainerAuthenticators;
import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.crypto.CryptoMessagesProvider;
import oracle.dbtools.auth.crypto.CryptoProvider;
import oracle.dbtools.auth.crypto.FallbackCryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.file.FileAuthenticator;
import oracle.dbtools.auth.principal.PartyPrincipals;
import oracle.dbtools.auth.privileges.PrivilegeConstraintsProvider;
import oracle.dbtools.auth.privileges.PrivilegeSetsProvider;
import oracle.dbtools.auth.privileges.PrivilegesProvider;
import oracle.dbtools.auth.privileges.builtin.BuiltInPrivilegesProvider;
import oracle.dbtools.auth.roles.FileRoleMappings;
import oracle.dbtools.auth.sessions.SessionsProvider;
import oracle.dbtools.auth.sessions.crypto.CryptoSessions;
import oracle.dbtools.auth.sessions.node.NodeSecurityTokens;
import oracle.dbtools.auth.settings.AuthSettings;
import oracle.dbtools.auth.sso.ExternalSignOutServlet;
import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.entrypoint.EntryPointModule;
import oracle.dbtools.json.JSONModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Defines the authentication module.
 */
@Provides
@Named(AuthModule.NAME)
public class AuthModule implements DependencyInjectionModule {

    /** The module name. */
    public static final String NAME = "oracle.dbtools.auth";

    @Override
    public ModuleDependencies dependencies() {
        // The common, configuration, cache, entry-point and JSON modules are declared as required
        // by this module, through the static requires helper.
        return DependencyInjectionModule.requires(
                CommonModule.class,
                ConfModule.class,
                CacheModule.class,
                EntryPointModule.class,
                JSONModule.class);
    }

    @Override
    public TypeReflections types() {
        // A class missing from this list is not among the types this module reports.
        // AllAuthenticators is listed because its constructor takes an Iterable of every
        // Authenticator, which ties all authenticator instances to it. ADWCTokenAuthenticator,
        // ContainerAuthenticators and FileAuthenticator are listed alongside the providers for
        // privileges, sessions, crypto and settings.
        return DependencyInjectionModule.types(
                IdentityDomain.class,
                Authenticators.class,
                ChallengesProvider.class,
                PrivilegeConstraintsProvider.class,
                PrivilegeSetsProvider.class,
                PrivilegesProvider.class,
                RoleBasedPrincipalsProvider.class,
                BuiltInPrivilegesProvider.class,
                FileRoleMappings.class,
                SessionsProvider.class,
                CryptoSessions.class,
                NodeSecurityTokens.class,
                CryptoMessagesProvider.class,
                CryptoProvider.class,
                FallbackCryptoKeys.class,
                AllAuthenticators.class,
                ADWCTokenAuthenticator.class,
                ContainerAuthenticators.class,
                CryptoKeys.class,
                FileAuthenticator.class,
                PartyPrincipals.class,
                AuthSettings.class,
                ExternalSignOutServlet.class);
    }
}
