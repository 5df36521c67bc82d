/*
 * Defines the connector type chosen as OREST or OR. After the inherited spec parsing it requires
 * the URL to carry the Oracle REST prefix. It builds OracleRestConnector instances, which skip
 * row-prefetch setup.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * Connector that connects to Oracle databases using ORACLEREST.
 */
public class OracleRestConnectorType extends OracleStandardFormConnectorType {

    private static final String NAME = "OREST";
    private static final String SHORT_NAME = "OR";

	protected OracleRestConnectorType() {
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
        // Stricter than the ORACLE type: any non-null URL that lacks the REST prefix is an error,
        // including one with no prefix at all. A null URL is not checked.
        if (url != null && !SQLPLUSUtil.hasOracleRestStub(url)) {
            args.addError(MessageFormat.format(Messages.getString(Messages.Key.INVALID_PREFIX), getName(), url));
        }
	}

	@Override
	public OracleRestConnector createConnectorImpl(ConnectorArgs args) {
		return new OracleRestConnector(args);
	}
}
