/*
 * Declares the SET LOADFORMAT parameters and their defaults, and offers static show and restore
 * access through one shared instance; the values are kept per context under
 * script.runner.set.loadformat.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * SET LOADFORMAT: the layout of the files the loader reads (delimited text: delimiter,
 * enclosures, header line, rows to skip, encoding). SHOW LOADFORMAT lists the values.
 */
@Restricted(level = Restricted.Level.NONE)
public class SetLoadFormat extends LoadParameters {

	private static final SetLoadFormat PARAMETERS = new SetLoadFormat();

	public SetLoadFormat() {
		super("loadformat",
				new Parameter("column_names", "ON", "ON", "OFF"),
				new Parameter("delimiter", ","),
				new Parameter("encoding", "UTF8"),
				new Parameter("enclosures", "\""),
				new Parameter("row_limit", "OFF"),
				new Parameter("row_terminator", "DEFAULT"),
				new Parameter("skip_rows", "0"),
				new Parameter("skip_after_names", "OFF", "ON", "OFF"),
				new Parameter("type", "DELIMITED", "DELIMITED", "CSV"));
	}

	/** Writes the current load format. */
	public static void showParms(ScriptRunnerContext ctx) {
		PARAMETERS.show(ctx);
	}

	/** The SET LOADFORMAT command that restores the current load format. */
	public static String getParmsAsSet(ScriptRunnerContext ctx) {
		return PARAMETERS.asSet(ctx);
	}
}
