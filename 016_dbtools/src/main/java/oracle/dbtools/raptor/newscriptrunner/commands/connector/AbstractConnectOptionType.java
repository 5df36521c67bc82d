package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectOptionType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorTypeCache;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.HelpContainerRef;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * A connection option that has a selector property and other options
 */
public abstract class AbstractConnectOptionType implements ConnectOptionType {

	// The selectors help message links
	protected final static Map<String,Function<Environment,String>> selectorHelpMap = new HashMap<>();
	/**
	 * Resolves selector help ids through selectorHelpMap. An unknown key, or a function that
	 * returns null, gives an empty Optional.
	 */
	protected final static HelpContainer selectorHelpContainer = new HelpContainer() {
		@Override
		public String getContainerName() {
			return "";
		}
		@Override
		public Optional<String> get(String key, Environment environment) {
			Function<Environment,String> function = selectorHelpMap.get(key);
			return (function != null) ? Optional.ofNullable(function.apply(environment)) : Optional.empty();
		}
	};

	/**
	 * Found on first use and cached. It stays null, and the search runs again next time, while no
	 * matching container exists.
	 */
	private static HelpContainer helpBundle = null;

	/**
	 * Used that a selector property to allow the type to be parsed
	 */
	protected static FlagProperty createSelectorProperty(String name, String shortName) {
		// This selector is not mandatory, so it matches when absent.
		return createSelectorProperty(name, shortName, false);
	}

	/**
	 * A selector property needed for connector types with a mandatory flag
	 */
	protected static FlagProperty createSelectorProperty(final String name, final String shortName, final boolean mandatory) {
        // Specifies the name of the connection type, the connection type may have properties
	    FlagProperty selector = new FlagProperty() {
			public String getName() {
				return name;
			}
	        public String getShortName() {
	        	return shortName;
	        }
	        public String getHelpId() {
	        	return getName() + "_SELECTOR";
	        }
	        public HelpContainerRef getHelpContainer() {
	        	return HelpContainerRef.create(selectorHelpContainer);
	        }
	        // Returning true lets this connector type match when the selector was not given.
	        public boolean matchesNull() {
	        	// If the selector is required then null is invalid
	        	return !mandatory;
	        }
	        public boolean isFlag() {
	        	return true;
	        }
		};
        // Three entries are registered per selector, e.g. WALLET_SELECTOR, WALLET_SELECTOR_SH and
        // WALLET_SELECTOR_EX. A later selector with the same name overwrites them. The text is
        // formatted at lookup time, so the help bundle is not needed when the selector is created.
        selectorHelpMap.put(selector.getHelpId(), (environment) -> {
        	return MessageFormat.format(getHelpBundle().get("SELECTOR_PROPERTY", environment).get(), name.toUpperCase());
        });
        selectorHelpMap.put(selector.getHelpId() + "_SH", (environment) -> {
        	return MessageFormat.format(getHelpBundle().get("SELECTOR_PROPERTY_SH", environment).get(), name.toUpperCase());
        });
        selectorHelpMap.put(selector.getHelpId() + "_EX", (environment) -> {
        	// Here {0} is the upper-case name and {1} the lower-case name.
        	return MessageFormat.format(getHelpBundle().get("SELECTOR_PROPERTY_EX", environment).get(), name.toUpperCase(), name.toLowerCase());
        });
        return selector;
	}

	protected static HelpContainer getHelpBundle() {
		if (helpBundle == null) {
			// The container must be named after the connect package plus ".Help"; it is looked up
			// through the current ScriptRunnerContext.
			String bundleName = ConnectorTypeCache.class.getPackageName() + ".Help";
			Iterator iterator = ScriptRunnerContext.getCurrentContext().getService(ConnectorTypeCache.class).getHelpContainers().iterator();
			while (iterator.hasNext()) {
				HelpContainer helpContainer = (HelpContainer) iterator.next();
				if (bundleName.equals(helpContainer.getContainerName())) {
					helpBundle = helpContainer;
					break;
				}
			}
		}
		return helpBundle;
	}

	/**
	 * Kept in insertion order, with the selector always first.
	 */
	private final List<Property<?>> properties = new ArrayList<>();

	/**
	 * Used to create an option type, providing it's selector property
	 */
	protected AbstractConnectOptionType(FlagProperty selector) {
		addProperty(selector);
	}

	/**
	 * Add a property which is part of this connection option
	 */
	protected void addProperty(Property<?> property) {
		properties.add(property);
	}

	/**
	 * Add a property which replaces an existing property of the same name
	 */
	protected void replaceProperty(Property<?> property) {
		// Removes every entry with an equal name (case-sensitive) and appends the new one at the
		// end, so its position changes.
		properties.removeIf(p -> p.getName().equals(property.getName()));
		properties.add(property);
	}

	@Override
	public List<Property<?>> getProperties() {
		// A read-only view that still shows properties added later.
		return Collections.unmodifiableList(properties);
	}

}
