/*
 * Offers every user name in all_users on the current connection as a USER completion item;
 * statement and result set are closed by try-with-resources.
 */
package oracle.dbtools.raptor.newscriptrunner.util.completer;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Completer for all user names.
 *
 */
public class SchemaCompleter implements SemanticCompleter {

    @Override
    public List<CompletionItem> complete(final String prefix, final ScriptRunnerContext ctx,
            final Map<String, Object> transformedOptionsMap) {
        final LinkedList<CompletionItem> ret = new LinkedList<>();
        try (Statement stmt = ctx.getCurrentConnection().createStatement();
                ResultSet rs = stmt.executeQuery("select username from all_users")) {
            while (rs.next()) {
                ret.add(new CompletionItem(rs.getString(1), CompletionItem.Type.USER));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

}
