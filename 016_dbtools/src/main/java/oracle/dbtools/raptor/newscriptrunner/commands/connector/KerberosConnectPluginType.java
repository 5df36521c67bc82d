/*
 * Authentication plugin type selected as KERBEROS (short form KER) that accepts the KRB5CCNAME and
 * KRB5_CONFIG properties. For each connect it hands the parsed arguments to a new
 * KerberosConnectPlugin, which reads those two properties.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPlugin;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

public class KerberosConnectPluginType extends AuthenticationPluginType {

    private static final String NAME = "KERBEROS";
    private static final String SHORT_NAME = "KER";

    public KerberosConnectPluginType() {
        // Registers both Kerberos properties on this type so that the arguments given to
        // createConnectAddin can carry them to the plugin.
        super(createSelectorProperty(NAME, SHORT_NAME, false));
        addProperty(Krb5CCNameProperty.KRB5CCNAME);
        addProperty(Krb5ConfigProperty.KRB5_CONFIG);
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
    public ConnectPlugin createConnectAddin(ConnectorArgs args) {
        return new KerberosConnectPlugin(args);
    }
}
