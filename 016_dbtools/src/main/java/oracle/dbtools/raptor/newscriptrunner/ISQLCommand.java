/*
 * Lets listeners read and rewrite a command's text, while the original text, start line and kind
 * stay available for error reports.
 */
package oracle.dbtools.raptor.newscriptrunner;

/**
 * One command of a script as the runner hands it to the command listeners.
 */
public interface ISQLCommand {
	/** The command text (commands may rewrite it, e.g. to join continuation lines). */
	String getSql();

	void setSql(String sql);

	/** The text as read from the script. */
	String getSQLOrig();

	/** getSql trimmed and in lower case. */
	String getLoweredTrimmedSQL();

	/** getSql in lower case without any whitespace. */
	String getLoweredTrimmedNoWhitespaceSQL();

	SQLCommand.StmtSubType getStmtSubType();

	/** Line of the script the command starts on (0 based). */
	int getStartLine();

	/**
	 * Free-form per-command attributes that listeners can use to pass data between their events.
	 */
	Object getProperty(String key);

	void setProperty(String key, Object value);
}
