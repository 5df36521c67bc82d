/*
 * Defines the redacted password property with short name PW. Its value is a TextSecret built from
 * the raw string.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.function.Consumer;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.RawPropertyValues;

/**
 * The <code>password</code> property, used to provide a database user password in connection 
 * commands. 
 */
public enum PasswordProperty implements Property<TextSecret>{

	PASSWORD
	;

	@Override
	public String getShortName() {
		return "PW";
	}

	@Override
	public boolean isRedacted() {
		return true;
	}

	@Override
	public boolean matchesNull() {
		return true;
	}

	@Override
	public TextSecret createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
		// A missing raw value becomes an empty char array instead of null before it is wrapped as
		// a secret.
		String password = (String)rawValues.get(getName());
		char [] chars = password != null ? password.toCharArray() : new char[0];
		return Secrets.instance().of(chars, true);
	}

}
