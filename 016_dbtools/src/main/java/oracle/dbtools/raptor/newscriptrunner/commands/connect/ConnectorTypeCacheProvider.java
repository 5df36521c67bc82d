/*
 * Validates connector types, connect plugin types and the properties they declare, then serves
 * them by name. The nested Builder is fed by of(). It checks every name and help ID as each type
 * arrives and records each problem as a line of text in one buffer, and build() refuses to create
 * the cache if any were recorded. The private constructor copies the builder's case-insensitive
 * maps, links each connector type to every plugin type it supports, and resolves the collected
 * help references. Lookups by name therefore ignore case, and a property declared by several types
 * is stored once.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpBundleBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

public final class ConnectorTypeCacheProvider implements ConnectorTypeCache {

    /**
     * Collects types through connectorType and connectAddinType; only of() creates one, and it
     * uses a fresh builder for each call.
     */
    public static class Builder {

        /**
         * Keys compare case-insensitively, so JDBC and jdbc are the same entry.
         */
        private final SortedMap<String, ConnectorType> connectorTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        private final SortedMap<String, ConnectPluginType> connectAddinTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Every property from every registered type, keyed by long name.
         */
        private final SortedMap<String, Property<?>> propertyMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Each property name goes into exactly one of this set and valuePropertyNames, chosen by
         * isFlag().
         */
        private final SortedSet<String> flagPropertyNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        private final SortedSet<String> valuePropertyNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Names that no connector, plugin or property may take; this set uses String's natural
         * order, so membership is checked with case.
         */
        private final Set<String> reservedNames = new TreeSet<>(ReservedNames.get());

        /**
         * Holds one tab-indented line per validation problem; any content makes build() fail.
         */
        StringBuilder errorBuff = new StringBuilder();

        /**
         * Every long and short property name seen so far, mapped to the property that claimed it
         * first; keys match exactly, case included.
         */
        Map<String, Property> propertyNames = new HashMap<>();

        /**
         * Properties already processed, so a property shared by several types is validated and
         * indexed only once.
         */
        Set<Property> properties = new HashSet<>();
        
        /**
         * Help IDs of connector types, plugin types and properties together; a repeat anywhere is
         * an error.
         */
        Set<String> helpKeys = new HashSet<>();
        
        /**
         * Distinct help sources; HelpContainerRef equality merges bundle refs that come from the
         * same package.
         */
        Set<HelpContainerRef> helpContainerRefSet = new HashSet<>();
        
        private Builder() {
            // Seeds the set with this package's own Help bundle, so it is always among the cache's
            // containers.
            helpContainerRefSet.add(HelpContainerRef.create(
                    new HelpBundleBuilder(ConnectorTypeCacheProvider.class.getPackageName() + ".Help").build()));
        }

        public Builder connectorType(ConnectorType type) {
            addConnectOptionType(connectorTypeMap, type);
            return this;
        }

        public Builder connectAddinType(ConnectPluginType type) {
            addConnectOptionType(connectAddinTypeMap, type);
            return this;
        }

        /**
         * Shared by both type kinds: it validates the type name and help ID, records the type's
         * help source, stores the type, then indexes each property it declares that has not been
         * seen.
         */
        private <T extends ConnectOptionType> void addConnectOptionType(Map<String, T> map, T type) {
            String connectorTypeName = type.getName();
            verifyName(errorBuff, reservedNames, connectorTypeName);
            verifyHelpKey(errorBuff, helpKeys, type);
            // A duplicate name is reported but still stored over the earlier entry; the recorded
            // error is what stops build().
            if (map.containsKey(connectorTypeName)) {
                errorBuff.append("\tconnector type must have unique name ").append(connectorTypeName).append('\n');
            }
            HelpContainerRef connectorHelpContainerRef = type.getHelpContainer();
            if (connectorHelpContainerRef != null) {
                helpContainerRefSet.add(connectorHelpContainerRef);
            }
            map.put(type.getName(), type);
            // A property seen before is skipped silently; a new one has its names and help ID
            // checked and is filed as a flag or a value property.
            for (Property<?> property : type.getProperties()) {
                if (properties.add(property)) {
                    verifyPropertyName(errorBuff, reservedNames, propertyNames, property);
                    verifyHelpKey(errorBuff, helpKeys, property);
                    HelpContainerRef propertyHelpContainerRef = property.getHelpContainer();
                    if (propertyHelpContainerRef != null) {
                        helpContainerRefSet.add(propertyHelpContainerRef);
                    }
                    propertyMap.put(property.getName(), property);
                    if (property.isFlag()) {
                        flagPropertyNames.add(property.getName());
                    } else {
                        valuePropertyNames.add(property.getName());
                    }
                }
            }
        }

        /**
         * Prints the whole error buffer and throws if any check failed; otherwise builds the cache
         * from this builder's state.
         */
        public ConnectorTypeCacheProvider build() throws IllegalStateException {
            if (errorBuff.length() != 0) {
                System.out.println("Error initializing connector cache:\n" + errorBuff);
                throw new IllegalStateException();
            }
            return new ConnectorTypeCacheProvider(this);
        }

    }

    /**
     * Registers all connector types before all plugin types, so a help ID shared by a connector
     * and a plugin is reported against the plugin.
     */
    public static ConnectorTypeCacheProvider of(Collection<ConnectorType> connectorTypes,
            Collection<ConnectPluginType> connectPluginTypes) throws IllegalStateException {
        Builder builder = new Builder();
        connectorTypes.forEach(builder::connectorType);
        connectPluginTypes.forEach(builder::connectAddinType);
        return builder.build();
    }

    private final Map<String, ConnectorType> connectorTypeMap;
    private final Map<String, ConnectPluginType> connectAddinTypeMap;
    private final Map<String, Property<?>> propertyMap;
    private final Set<String> flagPropertyNames;
    private final Set<String> valuePropertyNames;
    private final List<HelpContainer> helpContainers;

    @SuppressWarnings("CopyConstructorMissesField")
    private ConnectorTypeCacheProvider(Builder builder) {
        // The source is typed SortedMap, so the copy keeps the case-insensitive comparator and
        // getConnectorType("jdbc") still finds JDBC; the sets below keep theirs the same way.
        connectorTypeMap = new TreeMap<>(builder.connectorTypeMap);
        connectAddinTypeMap = new TreeMap<>(builder.connectAddinTypeMap);
        propertyMap = new TreeMap<>(builder.propertyMap);
        flagPropertyNames = new TreeSet<>(builder.flagPropertyNames);
        valuePropertyNames = new TreeSet<>(builder.valuePropertyNames);
        // Every connector and plugin pair is offered, in name order of both maps; a connector
        // registers only the plugins it reports support for.
        for (ConnectorType connectorType : connectorTypeMap.values()) {
            for (ConnectPluginType addinType : connectAddinTypeMap.values()) {
                if (connectorType.supportsConnectPlugin(addinType)) {
                    connectorType.registerConnectPlugin(addinType);
                }
            }
        }
        helpContainers = new ArrayList<>();
        // Resolves each ref now, which for a bundle ref builds its bundle; the list follows
        // HashSet iteration, so its order is not fixed.
        builder.helpContainerRefSet.forEach(p->helpContainers.add(p.get()));
    }

    /**
     * The returned key sets and value collections are views of this cache's maps, sorted ignoring
     * case.
     */
    @Override
    public Set<String> getConnectorTypeNames() {
        return connectorTypeMap.keySet();
    }

    /**
     * A null name returns null; any other name is matched ignoring case.
     */
    @Override
    public ConnectorType getConnectorType(String name) {
        return name != null ? connectorTypeMap.get(name) : null;
    }

    @Override
    public Collection<ConnectorType> getConnectorTypes() {
        return connectorTypeMap.values();
    }

    @Override
    public Set<String> getConnectAddinTypeNames() {
        return connectAddinTypeMap.keySet();
    }

    @Override
    public ConnectPluginType getConnectAddinType(String name) {
        return name != null ? connectAddinTypeMap.get(name) : null;
    }

    @Override
    public Collection<ConnectPluginType> getConnectAddinTypes() {
        return connectAddinTypeMap.values();
    }

    @Override
    public Set<String> getPropertyNames() {
        return propertyMap.keySet();
    }

    /**
     * The cast is unchecked, so the caller's T must agree with the stored property's real value
     * type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Property<T> getProperty(String name) {
        return name != null ? (Property<T>) propertyMap.get(name) : null;
    }

    @Override
    public Collection<Property<?>> getProperties() {
        return propertyMap.values();
    }

    @Override
    public Collection<HelpContainer> getHelpContainers() {
        return helpContainers;
    }
    
    /**
     * Membership ignores case; a name unknown to the cache is neither a flag nor a value property.
     */
    @Override
    public boolean isFlagProperty(String propertyName) {
        return flagPropertyNames.contains(propertyName);
    }

    @Override
    public boolean isValueProperty(String propertyName) {
        return valuePropertyNames.contains(propertyName);
    }

    /**
     * Checks the long name and, when present, the short name against one shared name map, so a
     * short name equal to another property's long name is also reported.
     */
    private static void verifyPropertyName(StringBuilder errorBuff, Set<String> reservedNames,
            Map<String, Property> propertyNames, Property<?> property) {
        verifyName(errorBuff, reservedNames, propertyNames, property, property.getName());
        if (property.getShortName() != null) {
            verifyName(errorBuff, reservedNames, propertyNames, property, property.getShortName());
        }
    }

    /**
     * Runs the syntax and reserved checks, then records the name or, if it is taken, reports both
     * claimants; the first claimant keeps the entry.
     */
    private static void verifyName(StringBuilder errorBuff, Set<String> reservedNames,
            Map<String, Property> propertyNames, Property<?> property, String name) {
        verifyName(errorBuff, reservedNames, name);
        if (propertyNames.containsKey(name)) {
            errorBuff.append("\tname duplication for ").append(name).append(" (sources ").append(propertyId(property))
                    .append(" and ").append(propertyId(propertyNames.get(name))).append(")\n");
        } else {
            propertyNames.put(name, property);
        }
    }

    private static void verifyName(StringBuilder errorBuff, Set<String> reservedNames, String name) {
        // \w admits only ASCII letters, digits and underscore, at least one of them; SERVICE_NAME
        // passes and tns-alias fails, and the reserved check runs only for names that pass.
        if (!name.matches("\\w+")) {
            errorBuff.append(
                    "\tconnector, property and option names may only contain word characters (A-Z, a-z, 0-9 or _): ")
                    .append(name).append('\n');
        } else if (reservedNames.contains(name)) {
            errorBuff.append("\tproperty may not be named using reserved symbol '").append(name).append("'")
                    .append('\n');
        }
    }

    /**
     * Set.add returns false on a repeat, so the second object carrying a help ID is the one named
     * in the error.
     */
    private static void verifyHelpKey(StringBuilder errorBuff, Set<String> helpKeys, NamedObject namedObject) {
        String helpId = namedObject.getHelpId();
        if (!helpKeys.add(helpId)) {
            errorBuff.append("\tduplicate help ID '").append(helpId).append("' for object '")
                    .append(namedObject.getName()).append("'\n");
        }
    }

    /**
     * Labels a property by its outermost enclosing class: connector::NAME when that class is a
     * ConnectorType, otherwise property::NAME.
     */
    private static String propertyId(Property property) {
        Class cls = property.getClass();
        Class outer = null;
        // Climbs getEnclosingClass until a top-level class is reached.
        while (outer == null) {
            Class enclosing = cls.getEnclosingClass();
            if (enclosing == null) {
                outer = cls;
            } else {
                cls = enclosing;
            }
        }
        if (ConnectorType.class.isAssignableFrom(outer)) {
            return "connector::" + property.getName();
        }
        return "property::" + property.getName();
    }

}
