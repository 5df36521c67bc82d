/*
 * Runs a command as a background task with no GUI, giving it its own copy of the session context
 * whose output goes to a per-task log file. setCtx clones the caller's context, opens the log and
 * keeps the caller's ConnectionContext. getConn later opens a private clone of the CLI connection
 * from those settings and registers it under a random name. tearDown flushes and closes the log,
 * then unregisters and closes that connection. setCtx has to run before getConn and tearDown,
 * which both use the context it stores.
 */
package oracle.dbtools.raptor.backgroundTask.command;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public abstract class CommandTask extends RaptorTask<Void> {
	
	private Connection conn;
	private String connUrl;//url
	private String connUser;//username
	private ScriptRunnerContext ctx;
	private String cmd;
	private ParsedCommand parsedCmd;
	private File log;
	private FileOutputStream ous;
	private ConnectionContext origConnectionContext;
	private String connName;
	
	public CommandTask(String name, boolean isInDeterminate) {
		super(name, isInDeterminate, IRaptorTaskRunMode.NO_GUI);
	}
	
	/**
	 * Opens the connection only on the first call, and only when the original session had a
	 * current connection spec; otherwise it returns whatever conn already holds, possibly null. An
	 * SQLException is written to the task output instead of being thrown.
	 */
	public Connection getConn() {
		if (conn == null && origConnectionContext.getCurrentConnectionSpec() != null) {
			try {
				// Copies the original session's connector type, spec, property values and command
				// into the task context's ConnectionContext ahead of cloneCLIConnection.
				ConnectionContext clonedConnectionContext = ctx.getService(ConnectionContext.class);
				clonedConnectionContext.setCurrentConnectorType(origConnectionContext.getCurrentConnectorType());
				clonedConnectionContext.setCurrentConnectionSpec(origConnectionContext.getCurrentConnectionSpec());
				clonedConnectionContext.setCurrentPropertyValues(origConnectionContext.getCurrentPropertyValues());
				clonedConnectionContext.setCurrentCommand(origConnectionContext.getCurrentCommand());
				conn = ctx.cloneCLIConnection(); //new connection, ctx for task.
				ctx.setCurrentConnection(conn);
				// The random UUID name is kept in connName so tearDown can remove exactly this
				// registration from the store.
				ConnectionDetails cdFinal = new ConnectionDetails(UUID.randomUUID().toString(), conn.getMetaData().getURL());
				cdFinal.setConn(conn);
				ConnectionStoreBridge connResolver = ConnectionStoreBridge.getBridge(ctx);
				connResolver.addConnection(cdFinal);
				connName = cdFinal.getName();
				ctx.putProperty("cli.conn.name", cdFinal.getUrl());

			} catch (SQLException e) {
				ctx.writeln(e.getMessage());
			}
		}
		return conn;
	}

	/**
	 * Records only the URL and user name from the given connection's metadata; a null argument
	 * changes nothing.
	 */
	public void setConn(Connection conn) {
		try {
			if (conn != null) {
				connUrl = conn.getMetaData().getURL();
				connUser = conn.getMetaData().getUserName();
			}
		} catch (SQLException e) {
			ctx.writeln(e.getMessage());
		}
	}

	public String getConnUrl() {
		return connUrl;
	}
	public String getConnUser() {
		return connUser;
	}
	public ScriptRunnerContext getCtx() {
		return ctx;
	}

	/**
	 * @param ctx
	 *            the context to set
	 */
	public void setCtx(ScriptRunnerContext ctx) {
		// A null context leaves the task unchanged, so origConnectionContext stays null.
		if (ctx != null) {
			this.ctx = ctx.clone();
			this.ctx.consumerRuning(true);
			this.ctx.getProperties().remove("output_stream_wrapper");
			try {
				String logPath = getLogPath();
				File logFolder = new File(logPath);
				Files.createDirectories(logFolder.toPath());
				boolean created = false;
				// Non-alphanumeric runs are stripped and a postfix is added when the file exists,
				// e.g. "My Job #1" tries MyJob1.log, then MyJob11.log, MyJob12.log, up to 10000
				// attempts.
				for (int postfix = 0; !created && postfix < 10000; postfix++) {
					String fname = getDescriptor().getName().replaceAll("[^a-zA-Z0-9]+", "") + (postfix == 0 ? "" : postfix) + ".log";
					log = new File(logPath + File.separator + fname); 
					try {
						Files.createFile(log.toPath());
						created = true;
					} catch (IOException e) {
						continue;
					}
				}
				ous = new FileOutputStream(log);
				this.ctx.setOutputStreamWrapper(new BufferedOutputStream(ous));
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.ctx.setSQLPlusBuffer(ctx.getSQLPlusBuffer());
	        // Read from the caller's context rather than the clone, so getConn copies the
	        // session's live connection settings.
	        origConnectionContext = ctx.getService(ConnectionContext.class);
		}
	}

	public String getCmd() {
		return cmd;
	}

	/**
	 * @param cmd
	 *            the cmd to set
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * @return the parsedCmd
	 */
	public ParsedCommand getParsedCmd() {
		return parsedCmd;
	}

	/**
	 * @param parsedCmd
	 *            the parsedCmd to set
	 */
	public void setParsedCmd(ParsedCommand parsedCmd) {
		this.parsedCmd = parsedCmd;
	}

	public File getLog() {
		return log;
	}
	
	public static String getLogPath() {
		// With user.home set to /home/u this gives /home/u/.sqlcl/jobslogs.
		return System.getProperty("user.home") + File.separator + ".sqlcl" + File.separator + "jobslogs";
	}
	

	@Override
	protected void tearDown() {
		super.tearDown();
		try {
			// Flushes before closing so buffered output reaches the log file. ous is null when
			// setCtx could not open the log.
			getCtx().getOutputStream().flush();
			if (ous != null) {
				ous.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unregisters the connection from the store before closing it; connName is null when
		// registration never happened.
		if (conn != null) {
			if (connName != null) {
				ConnectionStoreBridge.getBridge(ctx).removeConnection(connName);
			}
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
