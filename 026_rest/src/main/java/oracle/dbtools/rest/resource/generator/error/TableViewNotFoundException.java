/*
 * Takes the first reason the resource.generator key yields for the SQLException and reports it,
 * with the exception as cause, as an error of the user-defined resource.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UserDefinedResourceException;

/**
 * The SQL of a handler failed (table view not found); answered as an error of the user-defined resource.
 */
public class TableViewNotFoundException extends UserDefinedResourceException {
	private static final long serialVersionUID = 1L;

	public TableViewNotFoundException(SQLException cause) {
		super(cause, Reason.reasons("resource.generator", cause).iterator().next());
	}
}
