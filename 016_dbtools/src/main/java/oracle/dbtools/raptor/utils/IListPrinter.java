/*
 * Prints a list of rows for script output. A context can be set beforehand to change the printer's
 * behaviour.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints rows (the first row holds the column names) as a table.
 */
public interface IListPrinter {
	void print(OutputStream out, Connection conn, List<List<?>> data, int pagesize, String nullDisplay,
			List<Boolean> numberColumns) throws IOException;

	/**
	 * Call before print for the context to take effect.
	 */
	void setScriptContext(ScriptRunnerContext ctx);
}
