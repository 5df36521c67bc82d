/*
 * Builds a small grammar by hand, runs VerifyValueNodeTypes over its sorted rules, and checks the
 * type given to each symbol and the conflict messages it records. Terminal names are registered
 * first, and rules are then collected in the order they are declared. Those rules are sorted into
 * the array the verifier reads, and dispatch entries are placed at the sorted positions of
 * particular rules. After inference, conflicts are read back from the DispatchInfo objects that
 * were passed in.
 */
package oracle.dbtools.app.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import oracle.dbtools.app.injection.SqlInjectionGraph.DispatchInfo;
import oracle.dbtools.app.injection.ValueNode.ValueType;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parser;

/** Value-node types inferred over a small grammar: consistent rules, and a rule whose parts conflict. */
public class VerifyValueNodeTypesTest {

	/**
	 * Symbol names registered with the grammar before any rule is added; identifier, which the
	 * test expects to be typed TOKENNODE, and literal are among them.
	 */
	private static final String[] TERMINALS = { "digits", "identifier", "alternatively_quoted_nonnative_string_literal",
			"alternatively_quoted_string_literal", "COMMENT_literal_opt", "datetime_literal", "ext_tbl_string_literal",
			"interval_literal", "interval_literal_qualifier", "level_member_literal", "literal", "literal_list",
			"number_literal", "nonnative_string_literal", "static_or_string_literal", "string_literal" };

	/**
	 * Only the symbol table of this Parser is used here (getSymbol, symbolIndexes and Tuple), so
	 * parse just returns null.
	 */
	private final Parser grammar = new Parser() {
		@Override
		public ParseNode parse(List<LexerToken> src) {
			return null;
		}
	};
	/**
	 * Rules in declaration order; the indexes 6, 8 and 9 used below name particular rules, so
	 * adding a rule above them shifts those references.
	 */
	private final List<Parser.Tuple> rules = new ArrayList<Parser.Tuple>();

	/**
	 * Turns the head and each body name into a symbol index via getSymbol; a name seen for the
	 * first time, such as nowhere, also ends up in symbolIndexes. A call with no body names gives
	 * a rule with an empty body.
	 */
	private void rule(String head, String... rhs) {
		int[] parts = new int[rhs.length];
		for (int i = 0; i < rhs.length; i++) {
			parts[i] = grammar.getSymbol(rhs[i]);
		}
		rules.add(grammar.new Tuple(grammar.getSymbol(head), parts));
	}

	@Test
	public void inferredTypesAndConflicts() {
		// Registers every terminal before any rule so each has an index when the rules refer to
		// it.
		for (String t : TERMINALS) {
			grammar.getSymbol(t);
		}
		rule("compilation_unit", "stmt", "';'");
		rule("compilation_unit", "call", "';'");
		rule("stmt", "'SELECT'", "expr", "'FROM'", "identifier");
		rule("expr", "identifier");
		rule("expr", "literal");
		rule("expr", "expr", "'+'", "expr");
		rule("call", "identifier", "'('", "args", "')'");
		// The second call rule has an extra expr after args, which puts a VALUE next to the LIST
		// from args.
		rule("call", "identifier", "'('", "args", "expr", "')'");
		rule("args", "expr");
		rule("args", "args", "','", "expr");
		// The head unused is never reached from compilation_unit, and its body symbol nowhere gets
		// no rule of its own.
		rule("unused", "nowhere");
		// Each quoted token gets a rule with an empty body, so none of them is a symbol without a
		// rule.
		for (String t : new String[] { "';'", "'SELECT'", "'FROM'", "'+'", "'('", "')'", "','" }) {
			rule(t);
		}
		// The verifier works on the sorted array, whose order differs from rules, which is why
		// positions below are found with indexOf.
		Parser.Tuple[] sorted = rules.toArray(new Parser.Tuple[0]);
		Arrays.sort(sorted);
		HashMap<String, Integer> tokenInt = new HashMap<String, Integer>(grammar.symbolIndexes);
		// Only expr and args get declared types; every other reached symbol's type is inferred.
		HashMap<Integer, ValueType> declared = new HashMap<Integer, ValueType>();
		declared.put(tokenInt.get("expr"), ValueType.VALUE);
		declared.put(tokenInt.get("args"), ValueType.LIST);
		// Parallel to sorted; a null entry means the rule at that position has no dispatch
		// function.
		DispatchInfo[] dispatch = new DispatchInfo[sorted.length];
		// a list of one value, and a list grown by one value, are built by functions of their own
		dispatch[Arrays.asList(sorted).indexOf(rules.get(8))] = new DispatchInfo("list");
		dispatch[Arrays.asList(sorted).indexOf(rules.get(9))] = new DispatchInfo("append");

		HashMap<Integer, ValueType> types = new VerifyValueNodeTypes(grammar, tokenInt, sorted, dispatch, declared).inferTypes();

		assertEquals(ValueType.VALUE, types.get(tokenInt.get("stmt")));
		assertEquals(ValueType.TOKENNODE, types.get(tokenInt.get("identifier")));
		assertEquals(ValueType.LIST, types.get(tokenInt.get("args")));
		// call: one rule gives a LIST, the other a LIST next to a VALUE, which conflicts
		assertEquals(ValueType.CONFLICTED, types.get(tokenInt.get("call")));
		assertEquals(ValueType.VALUE, types.get(tokenInt.get("compilation_unit")));
		// a symbol with no rule is bogus; one not reached from compilation_unit gets no type
		assertEquals(ValueType.BOGUS_SYMBOL, types.get(tokenInt.get("nowhere")));
		assertEquals(null, types.get(tokenInt.get("unused")));
		List<String> conflicts = new ArrayList<String>();
		// Conflicts are collected from every non-null dispatch entry, in sorted-rule order.
		for (DispatchInfo d : dispatch) {
			if (d != null) {
				conflicts.addAll(d.getConflicts());
			}
		}
		// Exactly one message is expected: the conflicted symbol call, named together with the
		// compilation_unit rule that uses it.
		assertEquals(List.of("Token call in compilation_unit: call ';'"), conflicts);
		// Combining LIST with VALUE, with false as the first argument, gives CONFLICTED, the same
		// pair as call's second rule.
		assertTrue(ValueType.inferCompatibleType(false, ValueType.LIST, ValueType.VALUE) == ValueType.CONFLICTED);
		// tupleToString prints the head, a colon, then the body names separated by spaces;
		// rules.get(6) is the first call rule.
		assertEquals("call: identifier '(' args ')'", SqlInjectionGraph.tupleToString(sorted[Arrays.asList(sorted).indexOf(
				rules.get(6))], grammar));
	}
}
