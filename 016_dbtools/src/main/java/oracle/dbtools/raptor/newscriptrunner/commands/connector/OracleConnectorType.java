/*
 * Defines the connector type chosen by the name ORACLE or the short name O. It runs the inherited
 * connection-spec parsing, then rejects URLs that carry another connector's prefix, and builds an
 * OracleConnector for each connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * Connector that connects to Oracle databases using JDBC.
 */
public class OracleConnectorType extends OracleStandardFormConnectorType {
	
	private static final String NAME = "ORACLE";
	private static final String SHORT_NAME = "O";

	public OracleConnectorType() {
		super(createSelectorProperty(NAME, SHORT_NAME));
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
        // A URL with no recognised prefix passes. Only a URL whose prefix belongs to a different
        // connector is reported, with the connector name and the URL filled into the message.
        if (url != null && SQLPLUSUtil.hasAnyStub(url) && !SQLPLUSUtil.hasOracleDBStub(url)) {
            args.addError(MessageFormat.format(Messages.getString(Messages.Key.INVALID_PREFIX), getName(), url));
        }
	}

	@Override
	public OracleConnector createConnectorImpl(ConnectorArgs args) {
		return new OracleConnector(args);
	}

}
