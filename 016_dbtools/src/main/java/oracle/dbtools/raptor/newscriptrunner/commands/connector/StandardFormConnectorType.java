/*
 * Base for connector types that take the standard connect forms. Unless told otherwise, the
 * constructor registers the user, password, URL, replace, save and save-password properties. The
 * class also offers emptiness checks for strings and secrets, and createConnectDetails, which
 * parses a spec as if it followed a connect command so subclasses can read its parts.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;

/**
 * The base class for connector types that use the standard forms.
 */

public abstract class StandardFormConnectorType extends AbstractConnectorType {

    protected StandardFormConnectorType( final FlagProperty selector ) {
        // Always registers the default properties.
        this( selector, true );
    }

    protected StandardFormConnectorType( final FlagProperty selector, final boolean addDefaultProperties ) {
        super( selector );
        if (addDefaultProperties) {
            addProperty( UserProperty.USER );
            addProperty( PasswordProperty.PASSWORD );
            addProperty( URLProperty.URL );
            addProperty( ReplaceFlag.REPLACE );
            addProperty( NameProperty.SAVE );
            addProperty( SavePasswordFlag.SAVEPWD );
        }
    }

    /**
     * Checks that a string is both not(empty) and not(null).
     */
    protected static boolean isNotEmpty( final String value ) {
        return value != null && !value.isEmpty( );
    }

    /**
     * Checks that a TextSecret is both not(null) and present.
     */
    protected static boolean isNotEmpty( final TextSecret secret ) {
        // A non-null secret that holds no value counts as empty.
        return secret != null && secret.isPresent( );
    }

    protected static ConnectionDetails createConnectDetails( final ParseConnectionSpecArgs args ) {
        // The "connect " prefix lets the shared connect-command parser read a bare spec.
        ConnectionDetails cd = ScriptUtils.getConnectionDetails( "connect " + args.getConnectionSpec( ) );
        return cd;
    }

    @Override
    public void parseConnectionSpec( final ParseConnectionSpecArgs args ) {
        // Adds nothing to the inherited parsing; subclasses extend it.
        super.parseConnectionSpec( args );
    }

}
