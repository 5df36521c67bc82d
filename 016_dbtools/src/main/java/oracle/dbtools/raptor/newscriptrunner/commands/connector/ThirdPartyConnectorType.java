/*
 * Defines the THIRD (short T) connector type for non-Oracle JDBC URLs. While parsing, it finds the
 * URL from the URL option or from the text after the first at sign, and rejects it unless
 * SQLPLUSUtil.hasNonOracleStub accepts it. It then copies the user and password parsed from the
 * spec into the properties. createConnector hands these properties to a new ThirdPartyConnector.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * The definition for the third-party connector type that processes non-Oracle URLs.
 */
public class ThirdPartyConnectorType extends StandardFormConnectorType {

    private static final String NAME = "THIRD";
    private static final String SHORT_NAME = "T";

    /**
     * Lets subclasses pass their own selector flag.
     */
    protected ThirdPartyConnectorType( final FlagProperty selector ) {
        super( selector );
    }

    public ThirdPartyConnectorType( ) {
        this( createSelectorProperty( NAME, SHORT_NAME ) );
    }

    /**
     * @see oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType#getName()
     */
    @Override
    public String getName( ) {
        return NAME;
    }

    /**
     * @see oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType#getShortName()
     */
    @Override
    public String getShortName( ) {
        return SHORT_NAME;
    }

    @Override
    public void parseConnectionSpec( final ParseConnectionSpecArgs args ) {
        super.parseConnectionSpec( args );
        String url = args.getPropertyValue( URLProperty.URL );

        if ( url == null ) {
            String spec = args.getConnectionSpec( );
            int idx = spec.indexOf( '@' );
            if ( idx < 0 ) {
                args.addError( MessageFormat.format( Messages.getString( Messages.Key.URL_UNAVAILABLE ), getName( ), spec ) );
            } else {
                url = spec.substring( idx + 1 );
            }
        }

        if ( url != null ) {
            // A URL, whether from the option or from the spec, is stored back only when it has a
            // non-Oracle prefix; otherwise an error is added.
            if ( !SQLPLUSUtil.hasNonOracleStub( url ) ) {
                args.addError( MessageFormat.format( Messages.getString( Messages.Key.INVALID_PREFIX ), getName( ), url ) );
            } else {
                args.setPropertyValue( URLProperty.URL, url );
            }
        }

        ConnectionDetails cd = createConnectDetails( args );

        // User and password are set only when the spec supplied non-empty values, so empty ones do
        // not overwrite existing values.
        String user = cd.getConnectName( );
        if ( isNotEmpty(user) ) {
            args.setPropertyValue( UserProperty.USER, user );
        }

        TextSecret password = cd.getConnectPassword( );
        if ( isNotEmpty(password) ) {
            args.setPropertyValue( PasswordProperty.PASSWORD, password );
        }
    }

    /**
     * @see oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType#createConnector(oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs)
     */
    @Override
    public ThirdPartyConnector createConnector( final ConnectorArgs args ) {
        return new ThirdPartyConnector( args );
    }
}
