/*
 * Mutable holder passed between CONNECT parsing, the prompting providers and the code that opens
 * the session. Every part comes in through the constructor except callUsage, which starts false
 * and can only be set from this package. cloneFrom overwrites every field, callUsage included,
 * with another instance's values.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * A CONNECT request read from its text "[user[/password]][@db] [AS role] [EDITION=e]": the parts,
 * where the '@' and '/' were (-1 when absent), whether the user is to be asked (no user given),
 * whether the syntax was invalid (usage to be shown), and the connection made for it.
 */
public class ConnectionDetails {
	/**
	 * The raw CONNECT text, returned unchanged by toString.
	 */
	private String text;
	private boolean callDialog;
	private String connectName;
	private TextSecret connectPassword;
	private String connectDB;
	private String role;
	private boolean roleBad;
	/**
	 * Taken as given by the caller and never recomputed from text here.
	 */
	private int at;
	private int slash;
	private Connection connection;
	private String edition;
	private boolean callUsage;

	public ConnectionDetails(String text, boolean callDialog, String connectName, TextSecret connectPassword,
			String connectDB, String role, boolean roleBad, int at, int slash, Connection connection, String edition) {
		this.text = text;
		this.callDialog = callDialog;
		this.connectName = connectName;
		this.connectPassword = connectPassword;
		this.connectDB = connectDB;
		this.role = role;
		this.roleBad = roleBad;
		this.at = at;
		this.slash = slash;
		this.connection = connection;
		this.edition = edition;
	}

	/** Takes over all parts of other. */
	public void cloneFrom(ConnectionDetails other) {
		// Fields are assigned, not duplicated: afterwards both instances share the same TextSecret
		// and Connection objects, so closing the connection through one affects the other.
		this.text = other.text;
		this.callDialog = other.callDialog;
		this.connectName = other.connectName;
		this.connectPassword = other.connectPassword;
		this.connectDB = other.connectDB;
		this.role = other.role;
		this.roleBad = other.roleBad;
		this.at = other.at;
		this.slash = other.slash;
		this.connection = other.connection;
		this.edition = other.edition;
		this.callUsage = other.callUsage;
	}

	public String getConnectName() {
		return connectName;
	}

	public void setConnectName(String connectName) {
		this.connectName = connectName;
	}

	public TextSecret getConnectPassword() {
		return connectPassword;
	}

	public void setConnectPassword(TextSecret connectPassword) {
		this.connectPassword = connectPassword;
	}

	public String getConnectDB() {
		return connectDB;
	}

	public void setConnectDB(String connectDB) {
		this.connectDB = connectDB;
	}

	public String getRole() {
		return role;
	}

	public boolean getRoleBad() {
		return roleBad;
	}

	public String getEdition() {
		return edition;
	}

	public int getAt() {
		return at;
	}

	public int getSlash() {
		return slash;
	}

	public boolean isCallDialog() {
		return callDialog;
	}

	public boolean getCallUsage() {
		return callUsage;
	}

	/**
	 * Package-private, so only code in newscriptrunner can ask for the usage message to be shown.
	 */
	void setCallUsage(boolean callUsage) {
		this.callUsage = callUsage;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Replaces the stored reference without closing the previous connection.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	@Override
	public String toString() {
		return text;
	}
}
