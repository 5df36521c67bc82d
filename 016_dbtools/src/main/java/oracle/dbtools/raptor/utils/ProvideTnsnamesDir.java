/*
 * A single-method callback returning the folder that holds tnsnames.ora.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;

/**
 * Set by a client of TNSHelper to name the folder holding tnsnames.ora.
 */
public interface ProvideTnsnamesDir {
	File getTnsnamesDir();
}
