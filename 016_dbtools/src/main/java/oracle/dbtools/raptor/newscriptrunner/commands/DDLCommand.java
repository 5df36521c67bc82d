/*
 * Implements the DDL command, which obtains a database object's DDL through
 * DbmsMetadataDDLGenerator and can save it to a file. handleEvent checks that the connection is
 * valid and stores the context for writeToCtx. It then parses the text against the Type from
 * createTypeofCommand and passes the object, type and file name to processDDL. The same Type feeds
 * createHelpPages, so the parameter definitions drive both parsing and help. A failed parse or a
 * missing object name ends with the DDL_PARSE_ERROR message.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.ddl.DbmsMetadataDDLGenerator;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpBundleBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * <pre>
 * The declaration and implementation of the well known DDL command.
 * Command DDL is using 'DBMS_METADATA' to get DDL code for objects in the database.
 * </pre>
 *
 */
public class DDLCommand extends CommandListener implements IHelp, Connected  {

	protected static final String CMD = "ddl";
	protected static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_DDL;

	/**
	 * Built once per instance and shared by parsing in handleEvent and by help generation.
	 */
	private final Type _typeCommand = createTypeofCommand();

	/**
	 * Set in handleEvent once the connection checks out; writeToCtx without a writer depends on
	 * it, so it must be set before that call.
	 */
	private ScriptRunnerContext _ctx = null;

	public DDLCommand() {
	}


	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return;
	}	

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		DbmsMetadataDDLGenerator ddlGen = new DbmsMetadataDDLGenerator(conn, ctx);

		try {
			// isValid waits at most 10 seconds; a null or invalid connection writes DDLCommand.71,
			// a SQLException writes DDLCommand.72, and both end the command.
			if ( conn == null || !conn.isValid(10)) {
				ctx.write(Messages.getString("DDLCommand.71"));
				return true;
			} else {
				setContext (ctx);
			}
		} catch (SQLException e) {
			ctx.write(Messages.getString("DDLCommand.72"));
			return true;
		}

		// Parse the command, reporting any syntax errors
		Parser parser = new Parser(_typeCommand, ctx.getEnvironment());
		// Syntax errors are written to the context as the parser reports them, and an empty
		// Optional marks a failed parse.
		Optional<ParsedCommand> parsedCommand = parser.parse(cmd.getSql(), error -> ctx.write(error + "\n")); 
		boolean correctlyParsed = parsedCommand.isPresent();

		if (correctlyParsed) {
			ParsedCommand command = parsedCommand.get();

			int keywords = command.getCommand().split(" ").length;
			String object       = (String)command.getParameterValue(TypeId.OBJECT);
			String objectType   = (String)command.getParameterValue(TypeId.OBJECT_TYPE);
			// The single-token form "package_body" is turned into the two-word type name "package
			// body".
			if( objectType != null &&  objectType.equalsIgnoreCase("package_body") ){
				objectType = "package body";
			}
			String save         = (String)command.getParameterValue(TypeId.SAVE);
			String filename     = (String)command.getParameterValue(TypeId.FILENAME);

			if (object != null) {
				// Handles an object followed directly by SAVE: objectType "SAVE" and save "f.sql"
				// become filename "f.sql", save "SAVE" and objectType null.
				if (objectType != null && objectType.equalsIgnoreCase("SAVE")) {
					filename = save;
					save = objectType;
					objectType = null;
				}

				// SAVE given without a following file name is rejected before any DDL is
				// generated.
				if (save != null && filename == null) {
					ctx.write("No file name specified for SAVE option.\n");
					return true;
				}
				ddlGen.processDDL(object, objectType, filename,  false);
				ctx.write("Operation completed successfully\n");
				return true;
			}
		}

		// Reached when parsing failed or no object was named.
		writeToCtx( MessageFormat.format(Messages.getString("DDL_PARSE_ERROR"), new Object[] { } ));
		return true;
	}

	protected void setContext (ScriptRunnerContext ctx) {
		_ctx = ctx;
	}

	/**
	 * With no writer, the IOException path cannot be taken; the message goes to the stored context
	 * followed by a newline.
	 */
	protected void writeToCtx( String message ) {

		try {
			writeToCtx(message, null);
		} catch (IOException ignore) {}

	}

	/**
	 * A null message writes nothing; a null writer sends the text to the context, otherwise it
	 * goes to the writer followed by a line separator.
	 */
	protected void writeToCtx( String message, BufferedWriter bw ) throws IOException {

		if ( null != message && null == bw) {
			_ctx.write(message);
			_ctx.write("\n");
		}

		if ( null != message && null != bw) {
			bw.write(message);
			bw.newLine();
		}
	}


	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return;
	}

	@Override
	public String getCommand() {
		return "DDL";
	}

	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// Help pages are rebuilt on each call, and the lookup for pagePath is returned as is, so
		// an unknown page gives whatever Optional HelpPages returns.
		return createHelpPages(ctx, _typeCommand).get(pagePath);
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean needsConnection() {
		return true; // Connect the command to the database
	}

	/**
	 * Create the command type with its options (or parameters)
	 * @return type of command
	 */
	private Type createTypeofCommand() {
		// Declares the four String parameters the parser fills, each keyed by its TypeId constant
		// and shown to users by the given name.
		return Factory.type(TypeId.DDL).name("DDL")
				.add(Factory.parameter(TypeId.OBJECT             ).name("object"             ).dataType(String.class).build())
				.add(Factory.parameter(TypeId.OBJECT_TYPE        ).name("objectType"         ).dataType(String.class).build())
				.add(Factory.parameter(TypeId.SAVE               ).name("save"               ).dataType(String.class).build())
				.add(Factory.parameter(TypeId.FILENAME           ).name("filename"           ).dataType(String.class).build())
				.build();
	}

	/**
	 * Defines the identifier used for users interaction
	 */
	public enum TypeId implements Id {
		/**
		 * DDL identifies the command type itself; the remaining constants identify its parameters.
		 */
		DDL,
		OBJECT,
		OBJECT_TYPE,
		SAVE,
		FILENAME;
	}

	// -------------------------------------------- Manage help --------------------------------------------

	/**
	 * Creates the help page for current command
	 * @param ctx SQLcl context
	 * @param type type of command to display the help page
	 * @return help pages 
	 */
	private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
		// Help text is wrapped to the current SET LINESIZE value stored under this property.
		int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
		
		return new HelpPagesBuilder(ctx.getEnvironment())
				.lineSize(lineSize)
				.addHelpContainer(new HelpBundleBuilder("oracle.dbtools.raptor.newscriptrunner.commands.help.DDLHelp").build())
				.addPages(new CommandPageAssemblers(type)).build();
	}	


}
