/*
 * Abstract base of the Scheduler handlers: each holds the shared DBMExtractionHandlerScheduling
 * and turns a selection into SchedulerObjects through generate.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Base of the Scheduler metadata handlers; they share one extraction handler for the DBA test.
 */
public abstract class MOHSchedHandler {

	/**
	 * Shared across handlers, so its cached DBA answer applies to all of them.
	 */
	protected DBMExtractionHandlerScheduling dbmeHandler;

	public MOHSchedHandler(DBMExtractionHandlerScheduling dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	public abstract List<SchedulerObject> generate(Connection sqlConnection, List<DBObject> selectedObjects) throws Exception;
}
