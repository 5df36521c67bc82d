/*
 * One implementation serves every handler of its source type: it gets the handler's metadata with
 * each request and writes the whole answer to the response.
 */
package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests of the handlers of one source type, e.g. JavaScript run in the database.
 */
public interface ResourceGenerator {
	void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
