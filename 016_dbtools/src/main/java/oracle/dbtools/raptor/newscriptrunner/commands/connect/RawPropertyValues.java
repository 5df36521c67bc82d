/*
 * Gives one lookup over raw property values, backed either by a map or by a parsed command's
 * option values keyed by TextId. With the map, get casts unchecked, so a wrong expected type fails
 * where the caller uses the result.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public interface RawPropertyValues {

	<T> T get(String name);

	static RawPropertyValues create(Map<String,Object> rawValuesMap) {
		return new RawPropertyValues() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T get(String name) {
				return (T) rawValuesMap.get(name);
			}
		};
	}
	
	static RawPropertyValues create(ParsedCommand parsedCommand) {
		return new RawPropertyValues() {
			@Override
			public <T> T get(String name) {
				return parsedCommand.getOptionValue(new TextId(name));
			}
		};
	}
	
}
