/*
 * Builds the extra driver properties for a Kerberos login from the plugin's KRB5_CONFIG and
 * KRB5CCNAME values, falling back to environment variables of the same names. It also changes
 * JVM-wide state by setting or clearing java.security.krb5.conf, which outlives this connection.
 * The properties returned always select KERBEROS5 authentication with mutual authentication on,
 * and name a credential cache only when one is found.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

public class KerberosConnectPlugin extends AbstractConnectPlugin {

    private static final String KRB5_CONF = "java.security.krb5.conf";

    public KerberosConnectPlugin(ConnectorArgs args) {
        super(args);
    }

    @Override
    public Properties getAdditionalProperties() {
        Properties filteredProps = new Properties();
        // Both values come from the properties inherited from AbstractConnectPlugin, so they
        // reflect what the user gave for this connect.
        String krb5_config = properties.getValueOf(Krb5ConfigProperty.KRB5_CONFIG);
        String krb5ccname = properties.getValueOf(Krb5CCNameProperty.KRB5CCNAME);
        String currConf = System.getProperty(KRB5_CONF);
        // An existing non-empty java.security.krb5.conf is never overridden; for example, with it
        // set to /a and KRB5_CONFIG given as /b, /a stays in force. Otherwise the property wins
        // over the environment, and if neither has a value the system property is cleared.
        if (currConf==null || currConf.equals("")) {
            if(krb5_config != null && !krb5_config.equals("")) {
                System.setProperty(KRB5_CONF, krb5_config);
            } else {
                String confEnv = System.getenv("KRB5_CONFIG");
                if (confEnv != null && !confEnv.equals("")) {
                    System.setProperty(KRB5_CONF, confEnv);
                } else {
                    System.clearProperty(KRB5_CONF);
                }
            }
        }
        filteredProps.put("oracle.net.authentication_services", "(KERBEROS5)");
        filteredProps.put("oracle.net.kerberos5_mutual_authentication", true);
        // Credential cache falls back to the KRB5CCNAME environment variable; when both are null
        // or empty the key is left out of the returned properties.
        if(krb5ccname != null && !krb5ccname.equals("")) {
            filteredProps.put("oracle.net.kerberos5_cc_name", krb5ccname);
        } else {
            String ccEnv = System.getenv("KRB5CCNAME");
            if (ccEnv != null && !ccEnv.equals("")) {
                filteredProps.put("oracle.net.kerberos5_cc_name", ccEnv);
            }
        }
        return filteredProps;
    }
}
