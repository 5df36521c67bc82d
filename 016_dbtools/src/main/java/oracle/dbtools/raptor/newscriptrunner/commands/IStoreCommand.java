/*
 * Lets a setting supply the SET command that STORE SET writes to restore its current value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A setting STORE SET writes: the SET command that restores its current value.
 */
public interface IStoreCommand {
	String getStoreCommand(ScriptRunnerContext ctx);
}
