/*
 * Defines the settable SOCKSPROXY property with short name SP. Its value is a SocksProxyValue
 * parsed from the raw text.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.RawPropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetType;

/**
 * Property to hold the details of the socks proxy
 */
public enum SocksProxyProperty implements Property<SocksProxyValue> {

	SOCKSPROXY 
	;

	@Override
	public String getShortName() {
		return "SP";
	}
	
	@Override
	public SetType getSetType() {
		return SetType.SETTABLE;
	}
	
	@Override
	public SocksProxyValue createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
		String rawSocksProxy = (String)rawValues.get(getName());
		// Missing or empty text returns null with no error. Otherwise SocksProxyValue.create
		// validates the text, and it may also return null after reporting an error.
		if (rawSocksProxy != null && !rawSocksProxy.isEmpty()) {
			return SocksProxyValue.create(rawSocksProxy, errorConsumer);
		}
		return null;
	}

}
