/*
 * Callback that ResultsFormatter.format calls on a formatter implementing it, handing over the
 * script context before start() writes anything.
 */
package oracle.dbtools.raptor.format;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A formatter that needs the script context before it prints.
 */
public interface IContextAwareFormatter {
	void setContext(ScriptRunnerContext ctx);
}
