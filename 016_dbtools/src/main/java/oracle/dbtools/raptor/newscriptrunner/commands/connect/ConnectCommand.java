package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * CONNECT [options] [spec]: reads the options of all connector types (their properties, e.g. the
 * -thirdparty selector), picks the connector type whose selector was given, or else the first
 * type without a mandatory selector that accepts the spec, and connects with it. The new
 * connection becomes the current one of the run.
 */
public class ConnectCommand extends CommandListener implements IHelp {

	public enum TypeId implements oracle.dbtools.raptor.newscriptrunner.util.parser.Id {
		CONNECT, SPEC
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		return "connect";
	}

	@Override
	public boolean isSqlPlus() {
		return true;
	}

	@Override
	public String getHelp() {
		return "CONNECT [-option [value] ...] [user[/password]][@connect_identifier] [AS role]\n";
	}

	private static Type createType(ConnectorTypeCache cache) {
		Type.Builder b = Factory.type(TypeId.CONNECT).name("conn'ect");
		for (Property<?> p : cache.getProperties()) {
			b.add(option(p, p.getName()));
			if (p.getShortName() != null && !p.getShortName().equalsIgnoreCase(p.getName())) {
				b.add(option(p, p.getShortName()));
			}
		}
		b.set(Factory.grammar().add(Factory.rule(TypeId.SPEC).eq(Factory.literal("SPEC"))).build());
		return b.build();
	}

	private static Option<?> option(Property<?> p, String name) {
		Option.Builder<Object> o = Factory.option(new TextId(p.getName())).name(name.toLowerCase());
		return p.isFlag() ? o.flag().build() : o.build();
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (!startsWithAlias(cmd.getSql(), new String[] { "conn", "conne", "connec", "connect" })) {
			return false;
		}
		ConnectorTypeCache cache = ctx.getService(ConnectorTypeCache.class);
		ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
		List<String> errors = new ArrayList<String>();
		String text = cmd.getSql().trim();
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1);
		}
		Optional<ParsedCommand> parsed = new Parser(createType(cache), ctx.getEnvironment()).parse(text, errors::add);
		if (!parsed.isPresent()) {
			errors.forEach(e -> ctx.write(e + "\n"));
			return true;
		}
		String spec = parsed.get().getGrammarValue() == null ? "" : parsed.get().getGrammarValue().toString();
		RawPropertyValues raw = RawPropertyValues.create(parsed.get());
		PropertyValues values = connectionContext.getContextPropertyValues().createCopy();
		List<String> given = new ArrayList<String>();
		for (Property<?> p : cache.getProperties()) {
			Object v = p.createValue(ctx, raw, errors::add);
			if (v != null) {
				values.setValueOf(p, v);
				given.add(p.getName());
			}
		}
		if (!errors.isEmpty()) {
			errors.forEach(e -> ctx.write(e + "\n"));
			return true;
		}
		// A type is a candidate when it has every option given; among those, the ones whose
		// selector was given, else those whose selector may be left out.
		List<ConnectorType> owners = new ArrayList<ConnectorType>();
		for (ConnectorType t : cache.getConnectorTypes()) {
			List<String> own = new ArrayList<String>();
			t.getProperties().forEach(p -> own.add(p.getName()));
			if (!t.getProperties().isEmpty() && own.containsAll(given)) {
				owners.add(t);
			}
		}
		List<ConnectorType> candidates = new ArrayList<ConnectorType>();
		for (ConnectorType t : owners) {
			if (values.getValueOf(t.getProperties().get(0)) != null) {
				candidates.add(t);
			}
		}
		if (candidates.isEmpty()) {
			for (ConnectorType t : owners) {
				if (t.getProperties().get(0).matchesNull()) {
					candidates.add(t);
				}
			}
		}
		ConnectorType chosen = null;
		PropertyValues chosenValues = null;
		List<String> firstErrors = null;
		for (ConnectorType t : candidates) {
			PropertyValues copy = values.createCopy();
			List<String> specErrors = new ArrayList<String>();
			t.parseConnectionSpec(specArgs(spec, copy, ctx, cache, specErrors));
			if (specErrors.isEmpty()) {
				chosen = t;
				chosenValues = copy;
				break;
			}
			if (firstErrors == null) {
				firstErrors = specErrors;
			}
		}
		if (chosen == null) {
			if (firstErrors != null) {
				firstErrors.forEach(e -> ctx.write(e + "\n"));
			} else {
				ctx.write(MessageFormat.format(Messages.getString(Messages.Key.UNRECOGNIZED_CONNECT_REQUEST), spec) + "\n");
			}
			return true;
		}
		Map<ConnectionProperty, String> connectionProperties = new EnumMap<ConnectionProperty, String>(ConnectionProperty.class);
		Connection newConnection = chosen.createConnector(
				ConnectorArgs.create(spec, chosenValues, ctx, cmd, connectionProperties::put)).connect();
		if (newConnection != null) {
			ctx.setCurrentConnection(newConnection);
			ctx.setBaseConnection(newConnection);
			connectionContext.setCurrentConnectorType(chosen);
			connectionContext.setCurrentConnectionSpec(spec);
			connectionContext.setCurrentPropertyValues(chosenValues);
			connectionContext.setCurrentCommand(cmd);
			ctx.putProperty("script.runner.sqlplus.nolog", false);
			try {
				ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._USER.toString(),
						String.valueOf(newConnection.getMetaData().getUserName()));
			} catch (SQLException e) {
				ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._USER.toString(), "");
			}
			String ident = connectionProperties.get(ConnectionProperty.DEF_CONNECT_IDENTIFIER);
			ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(), ident == null ? "" : ident);
			if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
				ctx.write(MessageFormat.format(Messages.getString(Messages.Key.CONNECTED_TO), chosen.getName()) + "\n");
			}
		} else if (connectionProperties.get(ConnectionProperty.ERROR_MESSAGE) != null) {
			ctx.write(connectionProperties.get(ConnectionProperty.ERROR_MESSAGE) + "\n");
		}
		return true;
	}

	private static ParseConnectionSpecArgs specArgs(String spec, PropertyValues values, ScriptRunnerContext ctx,
			ConnectorTypeCache cache, List<String> errors) {
		return new ParseConnectionSpecArgs() {
			@Override
			public String getConnectionSpec() {
				return spec;
			}

			@Override
			public <T> T getPropertyValue(Property<T> property) {
				return values.getValueOf(property);
			}

			@Override
			public void setPropertyValue(Property<?> property, Object value) {
				values.setValueOf(property, value);
			}

			@Override
			public ScriptRunnerContext getScriptRunnerContext() {
				return ctx;
			}

			@Override
			public ConnectorTypeCache getConnectorTypeCache() {
				return cache;
			}

			@Override
			public void addError(String message) {
				errors.add(message);
			}
		};
	}
}
