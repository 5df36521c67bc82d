/*
 * Connector type selected by WALLET or W that adds the cloud configuration and proxy properties to
 * the standard form type. After the base connection spec parsing, it checks the URL prefix and
 * checks that a wallet value exists. It creates a CloudWalletConnector for the connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;

/**
 * The connection type used to connect to cloud databases.
 */
public class CloudWalletConnectorType extends OracleStandardFormConnectorType {

	private static final String NAME = "WALLET";
	private static final String SHORT_NAME = "W";

	/**
	 * Subclasses may pass their own selector and still get both wallet properties.
	 */
	protected CloudWalletConnectorType(FlagProperty selector ){
		super(selector);
		addProperty(CloudConfigProperty.CLOUDCONFIG);
		addProperty(ProxyProperty.PROXY);
	}

	public CloudWalletConnectorType() {
		this(createSelectorProperty(NAME, SHORT_NAME));
	}

    @Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public void parseConnectionSpec(ParseConnectionSpecArgs args) {
		super.parseConnectionSpec(args);
		String url = args.getPropertyValue(URLProperty.URL);
		// A URL that starts with jdbc: must use the thin driver, so jdbc:oracle:oci:@db is
		// rejected. A URL without the jdbc: prefix passes this check.
		if (url != null && url.startsWith("jdbc:") && !url.startsWith("jdbc:oracle:thin:")) {
        	args.addError(MessageFormat.format(Messages.getString(Messages.Key.INVALID_PREFIX), getName(), url));
		} else {
        	// This check runs only when the prefix is accepted, so at most one of the two errors
        	// is reported.
        	WalletValue walletValue = args.getPropertyValue(CloudConfigProperty.CLOUDCONFIG);
        	if (walletValue == null) {
    			args.addError(Messages.getString(Messages.Key.INVALID_WALLET_URL));
        	}
		}
	}

	@Override
	public CloudWalletConnector createConnectorImpl(ConnectorArgs args) {
		return new CloudWalletConnector(args);
	}

}
