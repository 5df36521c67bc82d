/*
 * Completes object names by putting the prefix after "desc " and asking SqlCompleter for
 * candidates at the end of that text, then reshaping each candidate so it begins with the user's
 * own prefix.
 */
package oracle.dbtools.raptor.newscriptrunner.util.completer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Completer for all objects (tables, views, functions, procedures, etc.).
 *
 */
public class ObjectCompleter implements SemanticCompleter {

    @Override
    public List<CompletionItem> complete(final String prefix, final ScriptRunnerContext ctx,
            final Map<String, Object> transformedOptionsMap) {
        final String desc = "desc " + prefix;
        final CompletionList tmp = new SqlCompleter(ctx.getCurrentConnection()).complete(desc, desc.length());
        final List<CompletionItem> ret = new LinkedList<>();
        int subtractLen = 0;
        if (tmp.prefix != null) {
            // With no reported prefix, subtractLen stays 0 and nothing is cut from a candidate.
            subtractLen = tmp.prefix.content.length();
        }
        for (final CompletionItem candidate : tmp.entries) {
            String name = candidate.entry;
            // Candidates already starting with the upper-cased prefix are kept as they are; others
            // lose the reported prefix's length. With prefix hr.emp, a reported prefix of length 3
            // and entry EMPLOYEES, the result is hr.emp plus LOYEES.
            if (!name.startsWith(prefix.toUpperCase())) {
                name = prefix + name.substring(subtractLen);
            }
            ret.add(new CompletionItem(name, candidate.type));
        }
        return ret;
    }

}
