/*
 * Holds a session's connect state and the property values used by connect commands. The context
 * property values are created once from every property in ConnectorTypeCache, each starting at its
 * initial value. loadFromArgs parses dash-prefixed options into typed values and returns an echo
 * of the options. cloneCurrentConnection builds a Connector from the current type, spec, values
 * and command. The current values fall back to the context values until a current set is
 * installed.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.ICommandHistory;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

class ConnectionContextProvider implements ConnectionContext {
    /**
     * Marks an option value that must be Base64-decoded before use.
     */
    private static final String BASE64_PREFIX = "base64:";

    private final ConnectorTypeCache connectorTypeCache;
    private final ScriptRunnerContext runnerContext;
    /**
     * Created once and returned on every call, so all callers share and modify the same instance.
     */
    private final PropertyValues contextPropertyValues;

    private ConnectorType currentConnectorType;
    private String currentConnectionSpec;
    private PropertyValues currentPropertyValues;
    private ISQLCommand currentCommand;

    ConnectionContextProvider(final ConnectorTypeCache connectorTypeCache,
        final ScriptRunnerContext runnerContext) {
        this.connectorTypeCache = connectorTypeCache;
        this.runnerContext = runnerContext;
        this.contextPropertyValues = new ModifiablePropertyValuesImpl();
    }

    @Override
    public PropertyValues getContextPropertyValues() {
        return contextPropertyValues;
    }

    @Override
    public ConnectorType getCurrentConnectorType() {
        return currentConnectorType;
    }

    @Override
    public void setCurrentConnectorType(ConnectorType currentConnectorType) {
        this.currentConnectorType = currentConnectorType;
    }

    @Override
    public String getCurrentConnectionSpec() {
        return currentConnectionSpec;
    }

    @Override
    public void setCurrentConnectionSpec(String currentConnectionSpec) {
        this.currentConnectionSpec = currentConnectionSpec;
    }

    @Override
    public PropertyValues getCurrentPropertyValues() {
        // Falls back to the context values while no current values are set, or after they are set
        // to null.
        return currentPropertyValues != null ? currentPropertyValues : getContextPropertyValues();
    }

    @Override
    public void setCurrentPropertyValues(PropertyValues currentPropertyValues) {
        this.currentPropertyValues = currentPropertyValues;
    }

    @Override
    public ISQLCommand getCurrentCommand() {
        return currentCommand;
    }

    @Override
    public void setCurrentCommand(ISQLCommand currentCommand) {
        this.currentCommand = currentCommand;
    }

    @Override
    public Connection cloneCurrentConnection(
        final BiConsumer<ConnectionProperty, String> propertyConsumer) {
        Connection clonedConnection = null;
        if (currentConnectorType != null) {
            final ICommandHistory history =
                (ICommandHistory) runnerContext.getProperty("sqlcl.ihistorycommand");
            // History is switched off during the connect and then restored in finally to its
            // earlier state, even when createConnector or connect throws.
            boolean wasDisabled = false;
            if (history != null) {
                wasDisabled = history.isDisabled();
                history.setDisabled(true);
            }
            try {
                final Connector connector = currentConnectorType.createConnector(
                    ConnectorArgs.create(currentConnectionSpec, currentPropertyValues,
                        runnerContext, currentCommand, propertyConsumer));
                clonedConnection = connector.connect();
            } finally {
                if (history != null) {
                    history.setDisabled(wasDisabled);
                }
            }
        } else {
            // With no current connector type, nothing is opened: the method returns null and
            // reports the error, so propertyConsumer must not be null here.
            propertyConsumer.accept(ConnectionProperty.ERROR_MESSAGE,
                Messages.getString(Messages.Key.NO_CONNECTION_TO_CLONE));
        }
        return clonedConnection;
    }

    /**
     * An inner class, because it reads connectorTypeCache and runnerContext from the enclosing
     * provider.
     */
    private class ModifiablePropertyValuesImpl implements PropertyValues {
        private final Map<Property<?>, Object> valueMap;

        ModifiablePropertyValuesImpl() {
            this.valueMap = new HashMap<>();
            // Every known property gets an entry, so getValueOf returns its initial value until
            // something overwrites it.
            for (final String propertyName : connectorTypeCache.getPropertyNames()) {
                final Property<?> property = connectorTypeCache.getProperty(propertyName);
                valueMap.put(property, property.getInitialValue());
            }
        }

        ModifiablePropertyValuesImpl(ModifiablePropertyValuesImpl propertyValues) {
            // Copies only the map; the value objects themselves are shared with the source.
            this.valueMap = new HashMap<>(propertyValues.valueMap);
        }

        @Override
        public PropertyValues createCopy() {
            return new ModifiablePropertyValuesImpl(this);
        }

        @Override
        public <T> void setValueOf(Property<T> property, Object value) {
            // The value is not checked against T; a mismatch shows up only as a ClassCastException
            // where getValueOf's result is used.
            valueMap.put(property, value);
        }

        @Override
        public <T> T getValueOf(Property<T> property) {
            return (T) valueMap.get(property);
        }

        /**
         * Lists only this connector type's own properties. Redacted properties are skipped, and so
         * are null or blank values. With type TNS, separator "; " and USER set to abc, the result
         * is "type: TNS; user: abc".
         */
        @Override
        public String asStringFor(ConnectorType connectorType, String separator) {
            final StringBuilder buff = new StringBuilder();
            buff.append("type: ").append(connectorType.getName());
            for (final Property<?> property : connectorType.getProperties()) {
                if (!property.isRedacted()) {
                    final Object value = getValueOf(property);
                    if (value != null && !value.toString()
                                               .isBlank()) {
                        buff.append(separator)
                            .append(property.getName()
                                            .toLowerCase())
                            .append(": ")
                            .append(value.toString());
                    }
                }
            }
            return buff.toString();
        }

        /**
         * Two passes. First, dash-prefixed args naming a known property become raw strings keyed
         * case-insensitively; a repeated name keeps the last value, and unknown names are skipped
         * silently. Second, each raw value is turned into a typed value. The result is the echo of
         * all non-configuration options, or null if any value fails to convert.
         */
        @Override
        public String loadFromArgs(final String[] args) {
            final StringBuilder buff = new StringBuilder();
            final Map<String, Object> rawValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int argNo = 0; argNo < args.length; argNo++) {
                final String arg = args[argNo];
                // The consumed value arg is not skipped, so the next pass of the loop sees it
                // again; it is ignored unless it starts with a dash.
                if (arg.startsWith("-")) {
                    final String name = arg.substring(1);
                    final Property<?> property = connectorTypeCache.getProperty(name);
                    if (property != null) {
                        if (property.isFlag()) {
                            // Configuration options are stored but left out of the echoed string.
                            if (property.getSetType() != SetType.CONFIGURATION) {
                                if (buff.length() > 0) {
                                    buff.append(" ");
                                }
                                buff.append(arg);
                            }
                            // A flag takes no value and is recorded as "true".
                            rawValuesMap.put(name, "true");
                        } else if (argNo + 1 < args.length) {
                            String value = args[argNo + 1];
                            if (property.getSetType() != SetType.CONFIGURATION) {
                                if (buff.length() > 0) {
                                    buff.append(" ");
                                }

                                // Decoding and quoting apply only to non-configuration options;
                                // configuration values go into the map exactly as given.
                                if (value.startsWith(BASE64_PREFIX)
                                    && value.length() > BASE64_PREFIX.length()) {
                                    final String encodedStr =
                                        value.substring(BASE64_PREFIX.length());
                                    value = new String(Base64.getDecoder()
                                                             .decode(encodedStr));
                                }

                                // Values containing whitespace are quoted unless already quoted
                                if (value.length() > 2 && value.matches("[^\\s]*\\s.*")) {
                                    // For example, x y (length 3) becomes "x y" in both the echo
                                    // and the stored raw value.
                                    final char firstChar = value.charAt(0);
                                    final char lastChar = value.charAt(value.length() - 1);
                                    final boolean quoted =
                                        (firstChar == '"' && lastChar == '"')
                                            || (firstChar == '\'' && lastChar == '\'');
                                    if (!quoted) {
                                        value = "\"" + value + "\"";
                                    }
                                }
                                buff.append(arg)
                                    .append(" ")
                                    .append(value);
                            }
                            rawValuesMap.put(name, value);
                        }
                    }
                }
            }
            final RawPropertyValues rawValues = RawPropertyValues.create(rawValuesMap);
            final List<String> errors = new ArrayList<>();
            for (final String name : rawValuesMap.keySet()) {
                final Property<?> property = connectorTypeCache.getProperty(name);
                // Properties with SetType NONE are read as raw input but never given a typed
                // value.
                if (property != null && property.getSetType() != SetType.NONE) {
                    final Object value =
                        property.createValue(runnerContext, rawValues, errors::add);
                    // This runs for every property before errors are checked, so valueMap keeps
                    // the new values even when null is returned.
                    setValueOf(property, value);
                }
            }
            for (final String error : errors) {
                // Each error is printed to standard output and followed by a blank line.
                System.out.println(error + "\n");
            }
            if (!errors.isEmpty()) {
                return null;
            }
            return buff.toString();
        }

    }
}
