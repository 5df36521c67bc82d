/*
 * Adds ROLE and EDITION to the standard-form connect syntax and accepts only plugins in the Oracle
 * authentication category. parseConnectionSpec runs the superclass parse and checks how the
 * authentication selectors are combined. It then copies the user, password, URL, role and edition
 * from the parsed connection details into the parse arguments. createConnector builds the concrete
 * connector through the subclass hook createConnectorImpl. It then installs one plugin for each
 * authentication type whose selector flag has a value in the connector arguments.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPlugin;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginCategory;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * <p>
 * The common base for Oracle connectors that use the "standard-form" connect syntax. The common
 * base provides the syntax via the <code>parseConnectionSpec</code> implementation.
 * The instantiated connectors support authentication plugins.
 * </p>
 */
public abstract class OracleStandardFormConnectorType extends StandardFormConnectorType {

	/**
	 * Passes the selector flag to the superclass, then registers ROLE and EDITION, so every
	 * subclass offers them.
	 */
	protected OracleStandardFormConnectorType(FlagProperty selector) {
		super(selector);
		addProperty(RoleProperty.ROLE);
		addProperty(EditionProperty.EDITION);
	}

	@Override
	public boolean supportsConnectPlugin(ConnectPluginType type) {
		// A plugin type is supported only when its add-in category equals the Oracle
		// authentication category, for example the RADIUS type.
		return ConnectPluginCategory.ORACLE_AUTHENTICATION.equals(type.getAddinCategory());
	}

	@Override
	public void parseConnectionSpec(ParseConnectionSpecArgs args) {
		// The superclass parse runs first, and the checks below read the property values through
		// args.
		super.parseConnectionSpec(args);

		ConnectPluginType authOption = null;
		// A property of a plugin given without that plugin's selector flag is an error. The first
		// plugin with its selector set becomes authOption, and a second one reports both selector
		// names. For example, two selected types give one TOO_MANY error naming the first, then
		// the second.
		for (ConnectPluginType plugin : plugins) {
			FlagProperty selector = plugin.getSelectorProperty();
			if (args.getPropertyValue(selector) == null) {
				for (Property<?> pluginProp : plugin.getProperties()) {
					if (args.getPropertyValue(pluginProp) != null) {
						args.addError(MessageFormat.format(
								Messages.getString(Messages.Key.ERROR_AUTHENTICATION_TYPE_MISSING), pluginProp.getName(),
								selector.getName()));
					}
				}
			} else if (authOption != null) {
				args.addError(MessageFormat.format(
						Messages.getString(Messages.Key.ERROR_TOO_MANY_AUTHENTICATION_TYPES),
						authOption.getSelectorProperty().getName(), selector.getName()));
				// Stops at the first conflict, so only one too-many error is reported and later
				// plugins are not checked for stray properties.
				break;
			} else {
				authOption = plugin;
			}
		}
		ConnectionDetails cd = createConnectDetails(args);

		String userName = cd.getConnectName();
		if (userName != null) {
			userName = userName.trim();
			if (userName.length() > 0) {
				// A name counts as quoted only when both its first and last characters are double
				// quotes. A single `"` therefore counts as quoted, because it is both. For
				// example, scott.hr is rejected, while "scott.hr" in quotes passes.
				if (userName.charAt(0) != '"' || userName.charAt(userName.length() - 1) != '"') {
					// Unquoted user names containing a period are rejected.
					if (userName.contains(".")) {
						args.addError(MessageFormat.format(
								Messages.getString(Messages.Key.INVALID_USERNAME),
								userName));
					}
				}
			}
		}

		// The name is read again from cd rather than taken from the trimmed copy above.
		String user = cd.getConnectName();
		if (isNotEmpty(user)) {
			args.setPropertyValue(UserProperty.USER, user);
		}

		TextSecret password = cd.getConnectPassword();
		if (isNotEmpty(password)) {
			args.setPropertyValue(PasswordProperty.PASSWORD, password);
		}

		String url = cd.getConnectDB();
		if (isNotEmpty(url)) {
			// A URL already present in args is kept when the connection details carry none.
			args.setPropertyValue(URLProperty.URL, url);
		} else if (args.getPropertyValue(URLProperty.URL) == null) {
			// A missing URL is an error only when a connection of a different connector type
			// is currently established.
			ConnectorType currentConnectorType = args.getScriptRunnerContext()
					.getService(ConnectionContext.class).getCurrentConnectorType();
			Class<? extends ConnectorType> connectorTypeClass = currentConnectorType != null
					? currentConnectorType.getClass() : null;
			// There is no error when no connection is current or when the current connector type
			// is this same class.
			if (connectorTypeClass != null && !getClass().equals(connectorTypeClass)) {
				args.addError(Messages.getString(Messages.Key.URL_UNAVAILABLE));
			}
		}

		String role = cd.getRole();
		if (isNotEmpty(role)) {
			// The role is split on runs of spaces, and only a two-word value stores its second
			// word. For example, "as sysdba" stores sysdba. A single word, three words, or a
			// leading space (which gives an empty first element) leaves ROLE unset.
			String[] roleWords = role.split("[ ]+");
			if (roleWords.length == 2) {
				args.setPropertyValue(RoleProperty.ROLE, roleWords[1]);
			}
		}

		String edition = cd.getEdition();
		if (isNotEmpty(edition)) {
			args.setPropertyValue(EditionProperty.EDITION, edition);
		}
	}

	@Override
	public final Connector createConnector(ConnectorArgs args) {
		OracleStandardFormConnector connector = createConnectorImpl(args);
		PropertyValues props = args.getPropertyValues();
		// Installs a plugin for every plugin type whose selector has a value, so the set of
		// selectors recorded at parse time decides which plugins the connector gets.
		for (ConnectPluginType pluginType : plugins) {
			if (props.getValueOf(pluginType.getSelectorProperty()) != null) {
				ConnectPlugin plugin = pluginType.createConnectAddin(args);
				connector.installPlugin(plugin);
			}
		}
		return connector;
	}

	/**
	 * Creates an Oracle JDBC connector instance based on this connector type and the specified
	 * connector arguments.
	 * 
	 * @param args
	 *            the connector arguments.
	 * @return the corresponding Connector object
	 */
	protected abstract OracleStandardFormConnector createConnectorImpl(ConnectorArgs args);

}
