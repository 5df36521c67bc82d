/*
 * Supplies the OREST connector type to the provider container under ConnectorType with the FEATURE
 * role. Because it sits in the same package, it can call the protected OracleRestConnectorType
 * constructor, and it makes one new instance per create call.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class OracleRestConnectorTypeFactory implements ProviderFactory<ConnectorType> {

	@Override
	public Class<ConnectorType> getType() {
		return ConnectorType.class;
	}

	@Override
	public Role getRole() {
		return Role.FEATURE;
	}

	@Override
	public ConnectorType create(CreateContext context) {
		return new OracleRestConnectorType();
	}

}
