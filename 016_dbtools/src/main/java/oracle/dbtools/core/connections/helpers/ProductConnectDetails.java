/*
 * Mutable holder a tool passes to ConnectionHelper.completeConnectionDetails, which reads and
 * fills in its user and URL.
 */
package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * The connect details a tool holds for a connection being made: user, password and connect URL.
 */
public interface ProductConnectDetails {
	String getUsername();

	void setUsername(String user);

	TextSecret getPassword();

	void setPassword(TextSecret password);

	String getConnectURL();

	void setConnectURL(String url);
}
