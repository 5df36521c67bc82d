/*
 * Handles CONNECT and its abbreviations. It sorts the words into connector-type selectors, options
 * for the property values, and the connection spec. Every candidate type then parses the spec into
 * its own copy of the values, and exactly one must accept it. The chosen type's connector opens
 * the connection. Only once that succeeds is the old connection disposed of, and the new one
 * recorded, with its type, spec, values and command, in the ConnectionContext and the script
 * context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * CONN[ECT] [-option [value]]... spec: picks the connector type whose selector option is given (or
 * that needs none) and that accepts the spec, connects through it and makes the connection the
 * current one, disposing of the previous one.
 */
public class ConnectCommand extends CommandListener {

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The first word is the command word; cleanCommand prepares the text before it is split.
        String[] words = SQLPLUSUtil.cleanCommand(cmd).getSql().trim().split("\\s+");
        // Accepts conn, conne, connec and connect in any case; any other first word is left to
        // other listeners.
        if (!words[0].toLowerCase(Locale.ROOT).matches("conn(e(c(t)?)?)?")) {
            return false;
        }
        ConnectorTypeCache cache = ctx.getService(ConnectorTypeCache.class);
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        // selector options pick connector types, other options (with their values) go to the
        // property values, the other words are the spec; a type's selector is its first property
        List<ConnectorType> candidates = new ArrayList<>();
        List<String> args = new ArrayList<>();
        StringBuilder spec = new StringBuilder();
        for (int i = 1; i < words.length; i++) {
            // Only words starting with a hyphen can be options, and the hyphen is stripped before
            // matching.
            String name = words[i].startsWith("-") ? words[i].substring(1) : null;
            ConnectorType selected = null;
            for (ConnectorType type : cache.getConnectorTypes()) {
                Property<?> selector = type.getProperties().get(0);
                // Matches the selector's full or short name, ignoring case; if several types share
                // a name, the last one in the cache's order wins.
                if (name != null && (name.equalsIgnoreCase(selector.getName()) || name.equalsIgnoreCase(selector.getShortName()))) {
                    selected = type;
                }
            }
            Property<?> property = name != null ? cache.getProperty(name) : null;
            // A selector takes precedence over an ordinary property of the same name and is not
            // passed on as an argument.
            if (selected != null) {
                candidates.add(selected);
            } else if (property != null) {
                args.add(words[i]);
                // A non-flag property takes the next word as its value, so "-x 5" passes both
                // words; as the last word, the option is passed with no value.
                if (!property.isFlag() && i + 1 < words.length) {
                    args.add(words[++i]);
                }
            } else {
                // The remaining words form the spec, joined by single spaces, so "conn  a   b"
                // gives the spec "a b".
                spec.append(spec.length() > 0 ? " " : "").append(words[i]);
            }
        }
        // Working on a copy leaves the context's values unchanged if this connect fails.
        PropertyValues values = connectionContext.getContextPropertyValues().createCopy();
        // A null result from loading the options ends the command without connecting.
        if (values.loadFromArgs(args.toArray(new String[0])) == null) {
            return true;
        }
        ConnectorType chosen = null;
        List<String> matched = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        PropertyValues chosenValues = null;
        // without a selector option, the types that need none
        if (candidates.isEmpty()) {
            for (ConnectorType type : cache.getConnectorTypes()) {
                if (type.getProperties().get(0).matchesNull()) {
                    candidates.add(type);
                }
            }
        }
        // Each candidate parses into its own copy of the values, so one type's settings cannot
        // leak into another's.
        for (ConnectorType type : candidates) {
            PropertyValues typeValues = values.createCopy();
            List<String> typeErrors = new ArrayList<>();
            type.parseConnectionSpec(parseArgs(spec.toString(), typeValues, ctx, cache, typeErrors));
            if (typeErrors.isEmpty()) {
                matched.add(type.getName());
                chosen = type;
                chosenValues = typeValues;
            } else {
                errors.addAll(typeErrors);
            }
        }
        // With zero matches, the spec is reported as unrecognized along with every collected parse
        // error. With two or more, the matching type names are reported as ambiguous. Either way
        // nothing connects.
        if (matched.size() != 1) {
            ctx.write(MessageFormat.format(Messages.getString(matched.isEmpty() ? Messages.Key.UNRECOGNIZED_CONNECT_REQUEST
                    : Messages.Key.AMBIGUOUS_CONNECT_REQUEST), matched.isEmpty() ? spec : String.join(", ", matched)) + "\n");
            if (matched.isEmpty()) {
                errors.forEach(e -> ctx.write(e + "\n"));
            }
            return true;
        }
        Connection newConnection = chosen.createConnector(ConnectorArgs.create(spec.toString(), chosenValues, ctx, cmd,
                (property, value) -> {
                    switch (property) {
                    case ERROR_MESSAGE:
                        ctx.write(value.endsWith("\n") ? value : value + "\n");
                        break;
                    case DEF_PRIVILEGE:
                        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString(), value);
                        break;
                    case DEF_CONNECT_IDENTIFIER:
                        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(), value);
                        break;
                    default:
                        break;
                    }
                })).connect();
        // A failed connect leaves the previous connection and all context state in place.
        if (newConnection == null) {
            return true;
        }
        ConnectorType oldType = connectionContext.getCurrentConnectorType();
        // The old connection is disposed of through its own type's disconnector, and only when it
        // differs from the new one and its type is known.
        if (conn != null && conn != newConnection && oldType != null) {
            new AbstractConnectionProcessor(ctx, cmd) {
                void dispose() {
                    disposeConnection(conn, oldType.createDisconnector(DisconnectorArgs.create(conn, ctx, cmd)));
                }
            }.dispose();
        }
        // Recording happens after disposal, so the context never names a type or spec that did not
        // connect.
        connectionContext.setCurrentConnectorType(chosen);
        connectionContext.setCurrentConnectionSpec(spec.toString());
        connectionContext.setCurrentPropertyValues(chosenValues);
        connectionContext.setCurrentCommand(cmd);
        ctx.setCurrentConnection(newConnection);
        ctx.setBaseConnection(newConnection);
        // The nolog property is cleared now that a connection is current.
        ctx.putProperty("script.runner.sqlplus.nolog", null);
        try {
            DatabaseMetaData md = newConnection.getMetaData();
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._USER.toString(), md.getUserName());
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._O_VERSION.toString(),
                    md.getDatabaseProductVersion());
            // The connected-to line is skipped when the silent property is set.
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                ctx.write(MessageFormat.format(Messages.getString(Messages.Key.CONNECTED_TO),
                        md.getURL()) + "\n");
            }
            SQLWarning warning = newConnection.getWarnings();
            if (warning != null) {
                ctx.write(MessageFormat.format(Messages.getString(Messages.Key.CONNECTION_WARNINGS), warning.getMessage()) + "\n");
            }
        } catch (SQLException e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        }
        return true;
    }

    /**
     * Adapts the spec, one candidate's property values and its error list to the
     * ParseConnectionSpecArgs that a connector type parses with; writes go straight into the given
     * values and error list.
     */
    private static ParseConnectionSpecArgs parseArgs(String spec, PropertyValues values, ScriptRunnerContext ctx,
            ConnectorTypeCache cache, List<String> errors) {
        return new ParseConnectionSpecArgs() {
            public String getConnectionSpec() {
                return spec;
            }

            public <T> T getPropertyValue(Property<T> property) {
                return values.getValueOf(property);
            }

            public void setPropertyValue(Property<?> property, Object value) {
                values.setValueOf(property, value);
            }

            public ScriptRunnerContext getScriptRunnerContext() {
                return ctx;
            }

            public ConnectorTypeCache getConnectorTypeCache() {
                return cache;
            }

            public void addError(String message) {
                errors.add(message);
            }
        };
    }
}
