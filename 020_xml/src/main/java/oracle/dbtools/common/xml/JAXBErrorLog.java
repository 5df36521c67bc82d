/*
 * Validation event handler that logs each JAXB event, adding the line and column when known. Its
 * return value tells JAXB whether to go on.
 */
package oracle.dbtools.common.xml;

import jakarta.xml.bind.ValidationEvent;
import jakarta.xml.bind.ValidationEventHandler;
import jakarta.xml.bind.ValidationEventLocator;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Logs the problems JAXB meets; warnings let the work go on, errors stop it.
 */
public class JAXBErrorLog implements ValidationEventHandler {
	private final Log log;

	public JAXBErrorLog(Log log) {
		this.log = log;
	}

	@Override
	public boolean handleEvent(ValidationEvent event) {
		StringBuilder message = new StringBuilder(String.valueOf(event.getMessage()));
		ValidationEventLocator at = event.getLocator();
		// A negative line number means the position is unknown, so no location is added.
		if (at != null && at.getLineNumber() >= 0) {
			message.append(" (line ").append(at.getLineNumber()).append(", column ").append(at.getColumnNumber())
					.append(')');
		}
		// Only WARNING goes on; ERROR and FATAL_ERROR are logged as severe and stop the work.
		if (event.getSeverity() == ValidationEvent.WARNING) {
			log.warning(message.toString());
			return true;
		}
		log.severe(message.toString());
		return false;
	}
}
