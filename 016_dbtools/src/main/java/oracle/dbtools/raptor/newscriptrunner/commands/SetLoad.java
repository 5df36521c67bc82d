/*
 * Declares the SET LOAD parameters with their defaults and allowed values, and offers static show
 * and restore access through one shared instance.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * SET LOAD: how the loader inserts rows (batch size, commits, errors allowed, how new tables and
 * columns are named and sized, date formats). SHOW LOAD lists the values.
 */
@Restricted(level = Restricted.Level.NONE)
public class SetLoad extends LoadParameters {

	/**
	 * Any instance works for the static methods, because the values live in the per-context
	 * property script.runner.set.load rather than in the object.
	 */
	private static final SetLoad PARAMETERS = new SetLoad();

	public SetLoad() {
		// In each Parameter the first string is the name, the second is the default, and any
		// further strings are the allowed values. date_format defaults to empty, so SHOW LOAD
		// prints its name alone. method accepts only INSERT, and batch_rows takes any value.
		super("load",
				new Parameter("batch_rows", "50"),
				new Parameter("batches_per_commit", "10"),
				new Parameter("clean_names", "TRANSFORM", "TRANSFORM", "TRANSFORM128", "QUOTE", "QUOTE128", "UNIQUE"),
				new Parameter("column_size", "ROUND", "ACTUAL", "ROUND", "ROUNDED", "MAX", "MAXIMUM"),
				new Parameter("commit", "ON", "ON", "OFF"),
				new Parameter("date_format", ""),
				new Parameter("errors", "50"),
				new Parameter("map_column_names", "OFF", "ON", "OFF"),
				new Parameter("method", "INSERT", "INSERT"),
				new Parameter("scan_rows", "100"),
				new Parameter("timestamp_format", ""),
				new Parameter("timestamptz_format", ""),
				new Parameter("truncate", "OFF", "ON", "OFF"),
				new Parameter("unknown_columns_as_varchar", "OFF", "ON", "OFF"));
	}

	/** Writes the current load parameters. */
	public static void showParms(ScriptRunnerContext ctx) {
		PARAMETERS.show(ctx);
	}

	/** The SET LOAD command that restores the current load parameters. */
	public static String getParmsAsSet(ScriptRunnerContext ctx) {
		return PARAMETERS.asSet(ctx);
	}
}
