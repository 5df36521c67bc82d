/*
 * Connect property KRB5_CONFIG with short name KRB5C that names a Kerberos configuration file. Its
 * set type is CONFIGURATION and matchesNull returns true. createValue passes the raw string
 * through unchanged and treats an empty value as absent.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.RawPropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum Krb5ConfigProperty implements StringProperty {
    KRB5_CONFIG;

    @Override
    public String getShortName() {
        return "KRB5C";
    }

    @Override
    public boolean matchesNull() {
        return true;
    }

    @Override
    public SetType getSetType() {
        return SetType.CONFIGURATION;
    }

    @Override
    public String createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
        // Reads the raw entry stored under this property's name; the cast assumes that entry is a
        // String.
        String rawConfig = (String) rawValues.get(getName());
        // Null and "" both give null, so a blank setting counts as unset and KerberosConnectPlugin
        // then falls back to the environment.
        if (rawConfig != null && !rawConfig.isEmpty())
        {
            return rawConfig;
        }
        return null;
    }
}
