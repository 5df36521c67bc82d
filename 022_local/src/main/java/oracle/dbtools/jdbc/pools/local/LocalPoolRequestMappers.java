/*
 * Builds, for one pool folder, a mapper that takes requests whose path starts with the folder's
 * name, e.g. folder databases/hr gives the prefix "hr", and logs that route at the finest level.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Maps the requests whose first path segment is a pool folder's name to that pool.
 */
class LocalPoolRequestMappers {
	private final Log log;
	private final RequestMappers mappers;

	LocalPoolRequestMappers(Log log, RequestMappers mappers) {
		this.log = log;
		this.mappers = mappers;
	}

	RequestMapper mapper(Path poolFolder) {
		String name = poolFolder.getFileName().toString();
		log.finest("Requests to /" + name + "/ go to the pool " + poolFolder);
		return mappers.pathPrefix(name);
	}
}
