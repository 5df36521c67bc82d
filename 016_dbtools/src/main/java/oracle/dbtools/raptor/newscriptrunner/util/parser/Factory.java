/*
 * Static shortcuts for building command definitions: each returns a fresh builder or element, so a
 * definition reads as one nested expression. Parser then reads the resulting Type.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Builds command definitions: types, options, parameters and grammars.
 */
public final class Factory {

	private Factory() {
	}

	public static Type.Builder type(Id id) {
		// The builder takes a name, options, parameters, subcommands and a grammar before build.
		return new Type.Builder(id);
	}

	/** A positional parameter. */
	public static Option.Builder<Object> parameter(Id id) {
		// true makes the option positional: Parser fills these in declaration order from words
		// that are not -name options.
		return new Option.Builder<Object>(id, true);
	}

	/** A named option (-name value, or a flag). */
	public static Option.Builder<Object> option(Id id) {
		// false makes it a named option, which Parser finds by -name or -name=value, ignoring
		// case.
		return new Option.Builder<Object>(id, false);
	}

	public static Grammar.Builder grammar() {
		return new Grammar.Builder();
	}

	public static Rule rule(Id id) {
		return new Rule(id);
	}

	public static Element seq(Element.SeqFactory factory, Element... parts) {
		return Element.seq(factory, parts);
	}

	public static Element choice(Element.ChoiceFactory factory, Element... alternatives) {
		return Element.choice(factory, alternatives);
	}

	/** One word, as typed. */
	public static Element var(String name) {
		return Element.var(name, null);
	}

	/** One word, turned into its value by transformer. */
	public static Element var(String name, Transformer transformer) {
		return Element.var(name, transformer);
	}

	/** A fixed word (any case). */
	public static Element word(String word) {
		return Element.word(word);
	}

	/** The rest of the command text, as typed. */
	public static Element literal(String name) {
		return Element.literal(name);
	}
}
