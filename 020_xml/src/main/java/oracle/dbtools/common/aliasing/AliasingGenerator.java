/*
 * Stateless singleton that turns column names into unique aliases, reserving the aliases the
 * caller already fixed before generating the others. It also resolves a single name, falling back
 * to lower case.
 */
package oracle.dbtools.common.aliasing;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Makes the names (aliases) database columns have in JSON: by default the column name in lower
 * case. Aliases are unique: a repeated alias gets a number, e.g. <code>name</code>, <code>name_2</code>.
 */
public final class AliasingGenerator {
	public static final AliasingGenerator ALIASINGGENERATOR = new AliasingGenerator();

	/** a column's alias is its name in lower case */
	public static final Function<String, String> NAME2ALIASING = name -> name.toLowerCase(Locale.ROOT);

	private AliasingGenerator() {
	}

	/**
	 * @param names the column names; a name already given an alias keeps it
	 * @return the aliases of the names, in their order
	 */
	public Map<String, String> generateAliasings(Function<String, String> strategy, Map<String, String> names) {
		Map<String, String> aliases = new LinkedHashMap<>();
		Set<String> used = new HashSet<>();
		// Reserving the preset aliases first keeps a generated alias from taking one of them,
		// whatever the order of the entries.
		for (Map.Entry<String, String> entry : names.entrySet()) {
			if (entry.getValue() != null) {
				used.add(entry.getValue());
			}
		}
		for (Map.Entry<String, String> entry : names.entrySet()) {
			String alias = entry.getValue();
			if (alias == null) {
				String base = strategy.apply(entry.getKey());
				alias = base;
				// Counts up from 2 until an alias is free; e.g. ID and Id with no alias, plus NAME
				// preset to id, give id_2, id_3 and id.
				for (int n = 2; used.contains(alias); n++) {
					alias = base + "_" + n;
				}
				used.add(alias);
			}
			aliases.put(entry.getKey(), alias);
		}
		return aliases;
	}

	/**
	 * @return the alias of the name, or the name in lower case when it has none
	 */
	public static String getAlias(Map<String, String> aliases, String name) {
		String alias = aliases.get(name);
		// Falls back to the same lower-casing as NAME2ALIASING, not to a numbered alias.
		return alias != null ? alias : NAME2ALIASING.apply(name);
	}
}
