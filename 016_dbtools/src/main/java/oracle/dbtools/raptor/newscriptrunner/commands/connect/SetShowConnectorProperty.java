/*
 * Handles SET and SHOW of connector properties whose set type is SETTABLE. handleEvent parses the
 * command text into a command type, the property found by name in the ConnectorTypeCache, and a
 * case-insensitive map of raw values. SET turns the raw values into typed values for the property
 * and each of its options and stores them in the context property values. SHOW prints those values
 * back. A command it does not claim is declined by returning false, and every collected error is
 * written to the context after the action.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Handles SET and SHOW commands for settable connector properties.
 */
public class SetShowConnectorProperty extends CommandListener {
	@Override
	public void beginEvent(java.sql.Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(java.sql.Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	    List<String> errors = new ArrayList<>();
		// parse returns null for commands it does not claim, and it collects errors rather than
		// stopping at the first one.
		ParseInfo pi = parse(ctx.getService(ConnectorTypeCache.class), cmd.getSql().trim(), errors::add);
		if (pi == null) {
			// The command is not a SET or SHOW of a settable property, so the event is reported as
			// not handled.
			return false;
		}
	    // Any parse error, such as a duplicate option, skips the action, but the error still
	    // reaches the output loop below.
	    if (errors.isEmpty()) {
    		switch (pi.commandType) {
    		case SET:
    			setProperty(pi.property, ctx, ctx.getService(ConnectionContext.class).getContextPropertyValues(), pi.rawValues, errors);
    			break;
    		case SHOW:
    			showProperty(pi.property, false, ctx);
    			break;
    		}
	    }
        for (String error : errors) {
            ctx.write(error + "\n");
        }
		return true;
	}

	private void setProperty(Property<?> property, ScriptRunnerContext ctx, PropertyValues propertyValues, Map<String,Object> rawValuesMap, List<String> errors) {
		RawPropertyValues rawValues = RawPropertyValues.create(rawValuesMap);
		if (property.getSetType() == SetType.SETTABLE) {
			Object value = property.createValue(ctx, rawValues, errors::add);
			// The errors list is shared by the property and its options. Once any value fails,
			// neither that value nor any later one is stored, while values stored before the
			// failure stay.
			if (errors.isEmpty()) {
				propertyValues.setValueOf(property, value);
			}
			for (Property<?> option : property.getOptions()) {
				Object optVal = option.createValue(ctx, rawValues, errors::add);
				if (errors.isEmpty()) {
					propertyValues.setValueOf(option, optVal);
				}
			}
		}
	}

	private void showProperty(Property<?> property, boolean showName, ScriptRunnerContext ctx) {
		if (property.getSetType() != SetType.NONE) {
			PropertyValues properties = ctx.getService(ConnectionContext.class).getContextPropertyValues();
			String valueRep = property.asString(properties);
			// An empty representation means no value is set, so nothing is printed, not even the
			// options.
			if (!valueRep.isEmpty()) {
				StringBuilder buff = new StringBuilder();
				buff.append(property.getName().toLowerCase()).append(": ");
				// Redacted values are printed as *** in place of their text.
				if (property.isRedacted()) {
					buff.append("***");
				} else {
					buff.append(valueRep);
				}
				for (Property<?> option : property.getOptions()) {
					String optValueRep = option.asString(properties);
					if (!optValueRep.isEmpty()) {
						buff.append("\n").append(option.getName().toLowerCase()).append(": ");
						if (option.isRedacted()) {
							buff.append("***");
						} else {
							buff.append(optValueRep);
						}
					}
				}
				if (buff.length() > 0) {
					ctx.write(buff.toString() + "\n");
				}
			}
		}
	}

	private enum CommandType { SET, SHOW }

	private class ParseInfo {
		CommandType commandType;
		Property<?> property;
		Map<String,Object> rawValues;
		ParseInfo(CommandType commandType, Property<?> property, Map<String,Object> rawValues) {
			this.commandType = commandType;
			this.property = property;
			this.rawValues = rawValues;
		}
	}

	/**
	 * Parse the command.
	 */
	private ParseInfo parse(ConnectorTypeCache cache, String command, Consumer<String> errorConsumer) {
		// The command is split on runs of spaces only, and a single word is not handled. For
		// example, "set cloudconfig -proxy=h:80 /tmp/w.zip" gives four words.
		String[] words = command.trim().split("[ ]+");
		if (words.length < 2) {
			return null;
		}
		String commandName = words[0];
		CommandType commandType;
		if ("set".equalsIgnoreCase(commandName)) {
			commandType = CommandType.SET;
		} else if ("show".equalsIgnoreCase(commandName)) {
			commandType = CommandType.SHOW;
		} else {
			return null;
		}
		// Keys are case-insensitive, so -PROXY and -proxy count as duplicates.
		Map<String,Object> rawValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String propertyName = words[1];
		Property<?> property = cache.getProperty(propertyName);
		// Unknown and non-settable properties are declined, for SHOW as well as for SET.
		if (property == null || property.getSetType() != SetType.SETTABLE) {
			return null;
		}
		switch (commandType) {
		case SET:
			int wordNo = 2;
			while (wordNo < words.length) {
				String word = words[wordNo];
				// Options come first, and the first word without a leading dash ends them and
				// starts the property value.
				if (!word.startsWith("-")) {
					break;
				}
				word = word.substring(1);
				String name;
				String value = null;
				// A word with more than one '=' is neither name=value nor a bare name. Its whole
				// text becomes the name, and no next word is taken as its value.
				String[] parts = word.split("=");
				if (parts.length == 2) {
					name = parts[0];
					value = parts[1];
				} else {
					name = word;
				}
				if (rawValues.containsKey(name)) {
		        	errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.DUPLICATE_OPTION), name) + "\n");
				} else {
					// Flag options never take a value: any text after '=' is ignored and the
					// stored value is "true".
					if (cache.isFlagProperty(name)) {
						value = "true";
						rawValues.put(name, value);
					} else {
						// A bare non-flag name takes the next word as its value, as in "-proxy
						// h:80". At the end of the command the value stays null and a
						// missing-value error is reported.
						if (parts.length == 1) {
							if (wordNo + 1 < words.length) {
								wordNo++;
								value = words[wordNo];
							}
						}
						if (value != null) {
							rawValues.put(name, value);
						} else {
				        	errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.MISSING_OPTION_VALUE), name + "\n"));
						}
					}
				}
				wordNo++;
			}
			// The remaining words, joined with single spaces, become the value under the
			// property's own name, so in the example "/tmp/w.zip" is stored under "cloudconfig".
			// If nothing remains, nothing is stored.
			String propertyValue = String.join(" ", Arrays.copyOfRange(words, wordNo, words.length));
			if (propertyValue != null && !propertyValue.isEmpty()) {
				rawValues.put(propertyName, propertyValue);
			}
			break;
		default:
			// SHOW takes only the property name. Extra words are reported as unexpected, and the
			// returned ParseInfo then leads handleEvent to skip the action.
			if (words.length > 2) { // check we only have a property name to display
	        	errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.UNEXPECTED_VALUE), String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
			}
		}
		return new ParseInfo(commandType, property, rawValues);
	}

}
