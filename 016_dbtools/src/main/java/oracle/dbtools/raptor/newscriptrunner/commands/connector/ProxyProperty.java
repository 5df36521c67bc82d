/*
 * Defines the settable PROXY property with short name P. It turns the raw text into a URI, adds an
 * https scheme when neither http nor https is given, and reports any parse failure to the error
 * consumer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.RawPropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetType;

/**
 * The <code>PROXY</code> property, used to provide an HTTP or HTTPS proxy.
 */
public enum ProxyProperty implements Property<URI> {

	PROXY
	;
	
	@Override
	public String getShortName() {
		return "P";
	}
	
	@Override
	public boolean matchesNull() {
		return true;
	}

	@Override
	public SetType getSetType() {
		return SetType.SETTABLE;
	}
	
	@Override
	public URI createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
		URI uri = null;
		String rawValue = (String) rawValues.get(getName());
        // A null or empty raw value returns null and reports no error.
        if (rawValue != null && !rawValue.isEmpty()) {
            if (!rawValue.startsWith("http://") && !rawValue.startsWith("https://")) {
                rawValue = "https://" + rawValue;
            }

            try {
            	uri = new URI(rawValue);
            } catch (URISyntaxException ex) {
            	
                // The error message shows the prefixed text, and null is returned.
                errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.INVALID_PROXY), rawValue));
            }
        }

		return uri;
	}


}
