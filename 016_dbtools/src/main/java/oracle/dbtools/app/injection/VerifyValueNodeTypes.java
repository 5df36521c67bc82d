/*
 * Infers a value-node type for every grammar symbol reachable from the compilation_unit start
 * symbol and checks it against the declared types. inferTypes first marks symbols with no usable
 * production as bogus and seeds types for literal symbols. It then drains a worklist of reachable
 * symbols through the recursive inferTokenType, which merges the types of each production's
 * right-hand side and combines the results across all productions of a head. The shared maps
 * tokenTypesInferred, bogusSymbols, recursiveInfer and the dispatch array are updated as it goes.
 * Any conflict between inferred and declared types ends the run with an IllegalStateException.
 */
package oracle.dbtools.app.injection;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.app.injection.SqlInjectionGraph.DispatchInfo;
import oracle.dbtools.app.injection.ValueNode.ValueType;
import oracle.dbtools.parser.Parser;

/** Verifies consistency of value node types in a context free grammar.
 *  Grammar rules are consistent if a token T produced by a rule has the
 *  same type in all rules.
 */
public class VerifyValueNodeTypes {
    private Parser parser;
    /**
     * Maps symbol names to indices into parser.allSymbols; those indices are the token numbers
     * used as keys everywhere else.
     */
    HashMap<String, Integer> tokenInt;
    /**
     * Production rules ordered by head, so that all rules for one head are adjacent;
     * inferTokenType relies on this when it scans forward from a binary search.
     */
    private Parser.Tuple[] sortedRules;
    /**
     * Parallel to sortedRules: entry i belongs to rule i. A non-null entry exempts that rule from
     * inference, and inferTokenType may replace entries for rules with conflicted symbols.
     */
    private final DispatchInfo[] dispatch;
    private HashMap<Integer, ValueType> tokenTypesDeclared;
    private HashMap<Integer, ValueType> tokenTypesInferred;
    /**
     * Text explaining where each inferred type came from; it is only read to build the error
     * message of the final declared-versus-inferred check.
     */
    private HashMap<Integer, String>    tokenTypeSource;
    /** Tokens reachable from the PL/SQL start symbols */
    private Set<Integer> plsqlTokens;
    /** Tokens from the PL/SQL grammar not yet processed */
    private Deque<Integer> plsqlTokensToInfer;

    /**
     * Diagnostic switches for console tracing. INTERESTING_TOKENS carries the symbol names that
     * interestingToken compares against.
     */
    public enum Debug {
        TYPE_INFERENCE(false),
        INFERENCE_TREE(false),
        SHOW_CONFLICTED(false),
        RECURSIVE_BOGUS(false),
        INTERESTING_TOKENS(false, new Object[]{"unlabeled_nonblock_stmt"}),
        STATS(true);

        // The constructor argument is ignored; every flag starts off.
        boolean debug = false;
        Object[] parms;
        Debug(boolean debug) {
        }
        Debug(boolean debug, Object... parms) {
            this.parms = parms;
        }
    }
    
    /** Grammar symbols which have no usable productions.
     */
    Set<String> bogusSymbols;
    /**
     * Tokens whose inference is in progress on the current call stack, used to break cycles in
     * recursive grammar rules.
     */
    HashSet<Integer> recursiveInfer = new HashSet<Integer>();

    /**
     * Only stores references, so tokenTypesDeclared is the caller's map and entries added to it in
     * inferTypes are visible to the caller.
     */
    public VerifyValueNodeTypes(Parser parser, HashMap<String, Integer> tokenInt, Parser.Tuple[] sortedRules, DispatchInfo[] dispatch, HashMap<Integer, ValueType> tokenTypesDeclared) {
        this.parser = parser;
        this.tokenInt = tokenInt;
        this.sortedRules = sortedRules;
        this.dispatch = dispatch;
        this.tokenTypesDeclared = tokenTypesDeclared;

        // Both maps are sized to the symbol count, since at most one entry per symbol is stored.
        tokenTypesInferred = new HashMap<Integer, ValueType>(parser.allSymbols.length);
        tokenTypeSource = new HashMap<Integer, String>(parser.allSymbols.length);
        plsqlTokens = new HashSet<Integer>();
        plsqlTokensToInfer = new ArrayDeque<Integer>();
        // compilation_unit is the sole root of reachability; its name must be in tokenInt,
        // otherwise unboxing the null lookup throws NullPointerException.
        for (String token: new String[] {"compilation_unit"}) {
            int tok = tokenInt.get(token);
            plsqlTokens.add(tok);
            plsqlTokensToInfer.addLast(tok);
        }
        // Every symbol starts out bogus; inferTypes removes those that have a usable production or
        // are handled as literals.
        bogusSymbols = new HashSet(Arrays.asList(parser.allSymbols));

    }
    
    /**
     * Must be called once after construction, because it consumes the worklist and fills the
     * shared maps. Returns the inferred map, with every declared type written over it.
     */
    HashMap<Integer, ValueType> inferTypes() throws IllegalStateException {
        for (Parser.Tuple rule: sortedRules) {
            String head = parser.allSymbols[rule.head];
            // A head with at least one non-empty production is usable. An empty production is
            // usable only when the head contains a quote; other empty-only heads stay bogus.
            if (rule.rhs.length > 0) {
                bogusSymbols.remove(head);
            }
            else if (head.contains("'")) {
                // String literal, to which tokenizer will assign TOKENNODE type.
                bogusSymbols.remove(head);
                // Quoted literal heads also receive a declared TOKENNODE type here, which makes
                // the later consistency checks treat them as declared.
                tokenTypesDeclared.put(rule.head, ValueType.TOKENNODE);
            }
        }   
        
        // Literal-like symbols are typed up front so that inference never recurses into them. Each
        // name must exist in tokenInt, or unboxing the lookup throws NullPointerException.
        for (String symbol: new String[] {"digits", "identifier", "alternatively_quoted_nonnative_string_literal", "alternatively_quoted_string_literal", "COMMENT_literal_opt", "datetime_literal", "ext_tbl_string_literal", "interval_literal", "interval_literal_qualifier", "level_member_literal", "literal", "literal_list", "number_literal", "nonnative_string_literal", "static_or_string_literal", "string_literal"}) {
            bogusSymbols.remove(symbol);
            int tok = tokenInt.get(symbol);
            ValueType declType = tokenTypesDeclared.get(tok);
            if (declType == null) {
                // Terminal tokens returned by the tokenizer
                tokenTypesInferred.put(tok, ValueType.TOKENNODE);
                tokenTypeSource.put(tok, "returned by tokenizer");
            }
            else {
                tokenTypesInferred.put(tok, declType);
                tokenTypeSource.put(tok, "explicitly declared");
            }
        }

        /* Symbols which were declared in the grammar but appear in no
         * productions.  */
        for (String bogus: bogusSymbols) {
            // Pre-typing bogus symbols as BOGUS_SYMBOL means the worklist skips them and recursive
            // lookups find a type immediately.
            tokenTypesInferred.put(tokenInt.get(bogus), ValueType.BOGUS_SYMBOL);
            tokenTypeSource.put(tokenInt.get(bogus), "bogus symbol");
        }

        System.out.println("Propagating types...");

        /* Scan over terminal and non-terminal symbols of the grammar,
         * inferring types for each symbol. Successively discovered
         * non-terminals are added to plsqlTokens.
         */
        while (!plsqlTokensToInfer.isEmpty()) {
            // pollFirst takes the newest entries, because inferTokenType pushes newly reached
            // symbols with addFirst, so the order is roughly depth-first.
            int token = plsqlTokensToInfer.pollFirst();
            assert plsqlTokens.contains(token);
            
            // Skip tokens whose type is already known
            if ((tokenTypesInferred.get(token) != null) ) {
                continue;
            }
            
            inferTokenType(token);
        }

        // Sanity check inferred token types
        for (int tok: tokenTypesDeclared.keySet()) {
            ValueType declType = tokenTypesDeclared.get(tok);
            // put returns the previous inferred value, so a single call both overwrites it with
            // the declared type and yields the value to compare.
            ValueType prevInferred = tokenTypesInferred.put(tok, declType);
            if (prevInferred != null) {
                if (prevInferred != declType) {
                    throw new IllegalStateException("token " +
                            parser.allSymbols[tok] + " inferred " +
                            prevInferred + " but declared " +
                            declType + " source " + tokenTypeSource.get(tok));
                }
            }
        }

        // Counts inferred types over all symbol indices; symbols never reached or never typed land
        // in the Null count.
        if (Debug.STATS.debug) {
            int nullCount = 0;
            int[] typeCounts = new int[ValueType.values().length];
            for (int tok = 0; tok < parser.allSymbols.length; ++tok) {
                ValueType tokType = tokenTypesInferred.get(tok);
                if (tokType == null) {
                    ++nullCount;
                } else {
                    ++typeCounts[tokType.ordinal()];
                }
            }
            System.out.println("Token type stats:");
            for (ValueType type: ValueType.values()) {
                // The format prints the count right-aligned in five columns first, then the label,
                // by swapping the argument order.
                System.out.println(String.format("%2$5d %1s", type, typeCounts[type.ordinal()]));
            }
            System.out.println(String.format("%2$5d %1s", "Null", nullCount));
            System.out.println(String.format("%2$5d %1s", "Plsql tokens",
                    plsqlTokens.size()));
        }
        return tokenTypesInferred;
    }

    /** Infer type for token from rules, pushing successively discovered
     * non-terminal rules onto plsqlTokensToInfer. Returns the type
     * inferred, which may come from the declared type.
     */
    private ValueType inferTokenType(int token) {
        // Resolves a symbol's type from all its productions, recursing into right-hand-side
        // symbols that have no type yet. Returns null when the symbol is already on the recursion
        // stack.
        if (Debug.TYPE_INFERENCE.debug ||
            (Debug.INTERESTING_TOKENS.debug && interestingToken(token))) {
            final String tokStr = parser.allSymbols[token];
            System.out.print("Inferring " + tokStr);
            System.out.println();
        }
        ValueType declType = tokenTypesDeclared.get(token);
        
        // A cycle such as a rule for A whose right-hand side reaches A again returns null here;
        // the caller then stores null in its types array, and parseMergeValueTypes ignores null
        // entries.
        if (recursiveInfer.contains(token)) {
            if (Debug.TYPE_INFERENCE.debug)
                System.out.println("Loop on " + parser.allSymbols[token]);
            return null;
        }
        recursiveInfer.add(token);

        ValueType inferredType = null;
        boolean hasConflictedRule = false;
        int rulesInferred = 0;
        // Records for each type the index of a rule that produced or led to it; it is used only in
        // error and debug output.
        HashMap<ValueType, Integer> typeSource = new HashMap<ValueType, Integer>();
        int rulesDispatched = 0;
        int rulesNonBogus = 0;
        
        /* Start at the first instance of a token in sorted rules, to allow
         * more than one production rule per token.
         */
        int ruleIdx = Arrays.binarySearch(sortedRules,
                parser.new Tuple(token, new int[0]));
        // A miss returns -(insertionPoint + 1); for example -4 becomes 3, the position where the
        // probe tuple would sit. The assert requires that position to hold a rule for this head.
        ruleIdx = (ruleIdx >= 0) ? ruleIdx : -(ruleIdx + 1);
        assert sortedRules[ruleIdx].head == token;

        // Scan over all production rules for token
        for (; ruleIdx < sortedRules.length; ++ruleIdx) {
            final Parser.Tuple rule = sortedRules[ruleIdx];
            if (rule.head != token) {
                break;
            }
            
            boolean hasBogusSymbol = false;
            for (int tok: rule.rhs) {
                if (bogusSymbols.contains(parser.allSymbols[tok])) {
                    // Rules containing a bogus symbol are skipped
                    hasBogusSymbol = true;
                    break;
                }
                // Reaching a symbol through any production, even one later skipped for a conflict,
                // makes it a PL/SQL token and queues it for inference.
                if (plsqlTokens.add(tok)) {
                    plsqlTokensToInfer.addFirst(tok);
                }
            }
            if (hasBogusSymbol) {
                continue; // to next rule, if any for this token
            }
            
            // we will eventually count all rules which do not contain
            // illegal (BOGUS) terminals.
            ++rulesNonBogus;

            // A dispatched rule counts as non-bogus but contributes no type, and its head must
            // have a declared type to stand in for it.
            if (dispatch[ruleIdx] != null) {
                // Since this production rule is handled by a dispatch function,
                // no need to use it to infer a type, but there must be a
                // declared type for its parent token.
                ++rulesDispatched;
                if (declType == null)
                    throw new IllegalStateException(rule + " has dispatch but not declared type");
                continue; // to next rule, if any for tokens
            }

            // Ensure that inferred type is consistent for each rule which
            // does not contain a bogus symbol
            ValueType[] types = new ValueType[rule.rhs.length];
            boolean skipRule = false;
            for (int rhsIdx = 0; rhsIdx < rule.rhs.length; ++rhsIdx) {
                int tok = rule.rhs[rhsIdx];
                
                // Get a declared type, or inferred type
                ValueType tokType = tokenTypesDeclared.get(tok);
                if (tokType == null)
                    tokType = tokenTypesInferred.get(tok);
                // No type known yet for this token, so infer it recursively
                if ((tokType == null) && (tok != rule.head)) {
                    tokType = inferTokenType(tok);
                    if (tokType == ValueType.BOGUS_SYMBOL) {
                        if (Debug.RECURSIVE_BOGUS.debug)
                            System.out.println("Token " +
                                    parser.allSymbols[rule.rhs[rhsIdx]] +
                                    " went BOGUS during rule " + rule);
                        // The sub-symbol turned out to have no usable production, so this rule is
                        // withdrawn from the non-bogus count it was just added to.
                        --rulesNonBogus;
                        skipRule = true;
                        break;  // from this rule
                    }
                    if (tokType == null) {
                        if (Debug.TYPE_INFERENCE.debug)
                            System.out.println("Null type for " + parser.allSymbols[tok] + " in rule " + rule);
                    }
                }
                if (tokType == ValueType.CONFLICTED) {
                    if (Debug.TYPE_INFERENCE.debug ||
                        Debug.SHOW_CONFLICTED.debug)
                        System.out.println(">< " + parser.allSymbols[tok] + " CONFLICTED rule " + rule);
                    hasConflictedRule = true;
                    // The rule's dispatch entry is replaced with a conflicted dispatch carrying
                    // the offending symbol and rule, and the rule adds nothing to the inferred
                    // type.
                    dispatch[ruleIdx] = SqlInjectionGraph.conflictedDispatch(
                            dispatch[ruleIdx],
                            "Token " + parser.allSymbols[tok] + " in " + rule.toString());
                    skipRule = true;
                    break;
                }
                types[rhsIdx] = tokType;
            }
            
            if (skipRule) {
                continue; // to next rule, if any for this token
            }

            ValueType inferredFromRule;
            // An empty production only survives the bogus filter for quoted literal heads, so it
            // yields TOKENNODE, as the assert states.
            if (rule.rhs.length == 0) {
                inferredFromRule = ValueType.TOKENNODE;
                // terminal symbol string literal
                assert parser.allSymbols[token].contains("'") ||
                        (tokenTypesDeclared.get(token) == ValueType.TOKENNODE);
            } else if (rule.rhs.length == 1) {
                inferredFromRule = types[0];
            } else try {

                // With two or more right-hand-side symbols the merge decides the type; an
                // IllegalStateException from it is rethrown with the rule attached.
                inferredFromRule = parseMergeValueTypes(types);
                if (Debug.INFERENCE_TREE.debug || Debug.SHOW_CONFLICTED.debug) {
                    if (inferredFromRule == ValueType.CONFLICTED) {
                        if (Debug.INFERENCE_TREE.debug) printInferenceTree(rule.head, 1);
                        System.out.println("CONFLICTED from #" + ruleIdx + " " + rule);
                        System.out.print("types=[");
                        for (ValueType type : types) System.out.print(type + ", ");
                        System.out.println("]");
                    }
                }
            } catch (IllegalStateException e) {
                if (Debug.INFERENCE_TREE.debug)
                    printInferenceTree(rule.head, 1);
                throw new IllegalStateException("Inconsistent types from " +
                        rule, e);
            }
            ++rulesInferred;
            // Update inferred type
            typeSource.put(inferredFromRule, ruleIdx);
            if (interestingToken(token)) {
                System.out.println("  " + rule);
                System.out.print("  types=[");
                for (ValueType type : types)
                    System.out.print(type + ", ");
                System.out.print("] ==> " + inferredFromRule);
                System.out.println();
            }
            // The first surviving rule sets the type and later rules are combined into it; a null
            // result from inferCompatibleType means the rules disagree and aborts the run.
            if (inferredType == null) {
                inferredType = inferredFromRule;
            } else {
                ValueType prev_inferred_type = inferredType;
                inferredType = ValueType.inferCompatibleType(true, inferredType, inferredFromRule);
                if (interestingToken(token)) {
                    System.out.print("  " + prev_inferred_type + " + " + inferredFromRule + " = " + inferredType);
                    System.out.println();
                }
                if (inferredType == null) {
                    if (Debug.INFERENCE_TREE.debug)
                        printInferenceTree(rule.head, 1);
                    throw new IllegalStateException("Inconsistent: (" +
                            prev_inferred_type + ", " + inferredFromRule +
                            ") = null for " + rule);
                } else if (inferredType != prev_inferred_type) {
                    typeSource.put(prev_inferred_type, ruleIdx);
                }
            }
            typeSource.put(inferredType, ruleIdx);
        }
        // No production survived the bogus filtering, so the head itself becomes bogus, and rules
        // containing it are later skipped by the bogus check in the rule loop.
        if (rulesNonBogus == 0) {
            assert inferredType == null;
            if (Debug.RECURSIVE_BOGUS.debug)
                System.out.println("Recursively BOGUS non-terminal: " +
                    parser.allSymbols[token]);
            bogusSymbols.add(parser.allSymbols[token]);
            inferredType = ValueType.BOGUS_SYMBOL;
        }
        // Every non-bogus rule was either conflicted or dispatched, so a conflicted rule makes the
        // head CONFLICTED.
        if ((inferredType == null) && (hasConflictedRule)) {
            inferredType = ValueType.CONFLICTED;
        }
        // An undeclared head that looked like a plain TOKENNODE but also had a conflicted rule is
        // treated as CONFLICTED.
        if ((inferredType == ValueType.TOKENNODE) && (declType == null) && hasConflictedRule) {
            inferredType = ValueType.CONFLICTED;
        }
        if ((declType == null)) {
            if (Debug.TYPE_INFERENCE.debug)
                System.out.println(">" + inferredType + " " +
                        parser.allSymbols[token]);
        }
        if (declType == null) {
            if (inferredType == null) {
                System.out.println("rulesDispatched=" + rulesDispatched +
                        " rulesInferred=" + rulesInferred + " rulesNonBogus=" + rulesNonBogus);
            }
            // Without a declared type, the rules must have yielded some type; the print above
            // gives the counts when they did not.
            assert inferredType != null;
        }
        else {
            // The declared type wins only when merging it with the inferred type gives back the
            // declared type; otherwise the error lists the rules recorded in typeSource.
            ValueType overlap =
                    ValueType.inferCompatibleType(true, inferredType, declType);
            if (overlap == declType) {
                inferredType = declType;
            } else {
                String msg = "Non-dispatched symbol " + parser.allSymbols[token]
                        + " declared:" + declType + " inferred:" + inferredType;
                typeSource.put(inferredType, ruleIdx);
                for (Map.Entry<ValueType, Integer> entry: typeSource.entrySet()) {
                    msg += System.lineSeparator() + entry.getKey() + " <- " + SqlInjectionGraph.tupleToString(sortedRules[entry.getValue()], parser);
                }
                throw new IllegalStateException(msg);
            }
        }
        // The result is cached before the token leaves the recursion stack, so later lookups use
        // the stored type instead of recursing again.
        tokenTypesInferred.put(token, inferredType);
        tokenTypeSource.put(token, "inferTokenType(" + token + ") succeeded");
        recursiveInfer.remove(token);
        if (Debug.INTERESTING_TOKENS.debug && interestingToken(token)) {
            for (Map.Entry<ValueType, Integer> entry: typeSource.entrySet()) {
                System.out.println(entry.getKey() + " <- " + SqlInjectionGraph.tupleToString(sortedRules[entry.getValue()], parser));
            }
            System.out.println("Token " + parser.allSymbols[token] + " inferred as " + inferredType);
        }
        return inferredType;
    }

    /**
     * Merges the types of a rule's right-hand side. Null and NULLNODE entries are ignored, and
     * TOKENNODE is used only when nothing else is present; for example [TOKENNODE, NULLNODE] gives
     * TOKENNODE, while [null, NULLNODE] gives null.
     */
    private ValueType parseMergeValueTypes(ValueNode.ValueType[] types) throws IllegalStateException {
        boolean inconsistent = false;
        int count = 0;
        ValueType retType = null;
        ValueType fallback = null;
        for (ValueNode.ValueType type : types) {
            if (type == null) {
            } else if (type == ValueType.NULLNODE) {
            } else if (type == ValueType.TOKENNODE) {
                fallback = type;
            } else {
                count++;
                if (count == 1) {
                    retType = type;
                } else {
                    assert type != null;
                    assert retType != null;
                    retType = ValueType.inferCompatibleType(false, type, retType);
                    if (inconsistent) {
                        String error = "Inconsistent types for parseMergeValueNodes:";
                        for (ValueNode.ValueType t : types) {
                            error += " " + t;
                        }
                        return ValueType.CONFLICTED;
                    }
                }
            }
        }
        // No entry other than null, NULLNODE or TOKENNODE was seen, so the result is TOKENNODE if
        // one appeared, otherwise null.
        if (count == 0) {
            retType = fallback;
        }
        return retType;
    }

    /**
     * Prints a symbol's rules depth-first, indented one step per level, and stops past maxdepth.
     * The shared printed set keeps each symbol from being expanded twice, which also stops
     * recursion through cyclic rules.
     */
    void printInferenceTree(EnumSet<ValueType> types, int tok, int depth, int maxdepth, Set<Integer> printed) {
        if (depth > maxdepth)
            return;
        if (types == null)
            types = EnumSet.allOf(ValueType.class);
        if (printed == null)
            printed = new HashSet<Integer>();
        printed.add(tok);
        String indent = String.join("", Collections.nCopies(depth , ": "));
        for (final Parser.Tuple rule: sortedRules) {
            if (rule.head == tok) {
                String declared = "(declared)";
                ValueType tokType = tokenTypesDeclared.get(tok);
                if (tokType == null) {
                    tokType = tokenTypesInferred.get(tok);
                    declared = "";
                }
                // The types filter decides which symbols get printed, and symbols with no type yet
                // are always printed.
                if (types.contains(tokType) || tokType == null) {
                    // Collapses runs of spaces in the rule's text to single spaces.
                    System.out.println(indent + tokType + declared + " " + rule.toString().replaceAll("  *", " "));
                    for (int subtok: rule.rhs)
                        if (!printed.contains(subtok))
                            printInferenceTree(types, subtok, depth + 1, maxdepth, printed);
                }
            }
        }
        System.out.flush();
    }
    void printInferenceTree(int tok, int maxdepth) {
        // Starts at depth 0, which has no indent, with no type filter and a fresh printed set.
        printInferenceTree(null, tok, 0, maxdepth, null);
    }
    
    private boolean interestingToken(int tok) {
        // Always false while INTERESTING_TOKENS is off, which also silences the per-rule output in
        // inferTokenType that is guarded only by this call.
        if (!Debug.INTERESTING_TOKENS.debug) return false;
        for (Object interesting: Debug.INTERESTING_TOKENS.parms) {
            if (parser.allSymbols[tok].equals(interesting)) {
                return true;
            }
        }
        return false;
    }

}
