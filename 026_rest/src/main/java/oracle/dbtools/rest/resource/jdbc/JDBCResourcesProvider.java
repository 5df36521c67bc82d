/*
 * call prepares the handler's source on the injected connection and returns the statement to the
 * caller, who runs it and must close it. outboundParameters then reads the out values from that
 * call's results. Both steps match parameters by name ignoring case, and the results map is keyed
 * by the lower-cased name.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Runs a handler's PL/SQL block on the request's connection. Each bind of the block is a handler
 * parameter (by name, not case sensitive) or, when none is declared, an in parameter of that name.
 * An in bind takes the request parameter named by the parameter's aliasing; an out bind is
 * registered by the parameter's type (a Reader is a CLOB).
 */
@Provides
public class JDBCResourcesProvider implements JDBCResources {
	private final Connection conn;

	@Inject
	public JDBCResourcesProvider(Connection conn) {
		this.conn = conn;
	}

	@Override
	public BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException {
		// A handler without source is prepared as an empty string rather than failing here.
		BindableCall call = new BindableCall(conn, metadata.content() == null ? "" : metadata.content().text());
		try {
			// Bind i is JDBC position i + 1: with binds ["id", "total"], :id is position 1 and
			// :total is position 2.
			for (int i = 0; i < call.binds().size(); i++) {
				ResourceGeneratorParameter parameter = parameter(metadata, call.binds().get(i));
				ParameterAccess access = parameter == null ? ParameterAccess.IN : parameter.access();
				if (access != ParameterAccess.OUT) {
					String name = parameter == null ? call.binds().get(i) : parameter.aliasing();
					call.statement().setString(i + 1, request.getParameter(name));
				}
				// Every access other than IN is registered. parameter cannot be null here, because
				// a missing declaration yields IN.
				if (access != ParameterAccess.IN) {
					call.statement().registerOutParameter(i + 1, sqlType(parameter.type()));
				}
			}
		} catch (SQLException | RuntimeException e) {
			// Closes the call on any failure while binding, so the prepared statement is not left
			// open; on success, ownership passes to the caller.
			call.close();
			throw e;
		}
		return call;
	}

	@Override
	public CallResults outboundParameters(ResourceGeneratorMetadata metadata, BindableCallResults results)
			throws SQLException {
		Map<String, Object> values = new LinkedHashMap<>();
		for (ResourceGeneratorParameter parameter : metadata.parameters()) {
			// Only declared parameters are read; undeclared binds are always IN and so never
			// appear here.
			if (parameter.access() == ParameterAccess.IN) {
				continue;
			}
			// Lower-cased with the root locale, so "Total" is read and stored as "total".
			String name = parameter.name().toLowerCase(Locale.ROOT);
			// Integer parameters are read with intValue. Any other value is taken as is, but a
			// CLOB is wrapped in a ClobReader so callers get a reader.
			if (Integer.class.equals(parameter.type())) {
				values.put(name, results.intValue(name));
			} else {
				Object value = results.value(name);
				values.put(name, value instanceof Clob ? new ClobReader((Clob) value) : value);
			}
		}
		return new CallResults(values);
	}

	private static ResourceGeneratorParameter parameter(ResourceGeneratorMetadata metadata, String bind) {
		for (ResourceGeneratorParameter parameter : metadata.parameters()) {
			if (parameter.name().equalsIgnoreCase(bind)) {
				return parameter;
			}
		}
		return null;
	}

	private static int sqlType(Class<?> type) {
		// Reader maps to CLOB, Integer to INTEGER, Long to BIGINT, BigDecimal and Double to
		// NUMERIC, and Boolean to BOOLEAN; every other class, String included, is registered as
		// VARCHAR.
		if (Reader.class.equals(type)) {
			return Types.CLOB;
		}
		if (Integer.class.equals(type)) {
			return Types.INTEGER;
		}
		if (Long.class.equals(type)) {
			return Types.BIGINT;
		}
		if (BigDecimal.class.equals(type) || Double.class.equals(type)) {
			return Types.NUMERIC;
		}
		if (Boolean.class.equals(type)) {
			return Types.BOOLEAN;
		}
		return Types.VARCHAR;
	}

	/**
	 * The values of a call's out parameters, by parameter name in lower case.
	 */
	public static final class CallResults {
		private final Map<String, Object> parameters;

		CallResults(Map<String, Object> parameters) {
			this.parameters = Collections.unmodifiableMap(parameters);
		}

		public Map<String, Object> parameters() {
			return parameters;
		}
	}
}
