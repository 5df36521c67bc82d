/*
 * Records a replacement method, parameter edits and a flag to empty the body. build then wraps the
 * original request so that only those aspects differ and everything else delegates to it. The
 * parameter map is copied at construction, so edits never touch the original request's map.
 */
package oracle.dbtools.http.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Builds a copy of a request with another method, parameters or no body.
 */
public final class HttpServletRequestBuilder {
	private final HttpServletRequest request;
	private String method;
	private boolean removeBody;
	private final Map<String, String[]> parameters;

	HttpServletRequestBuilder(HttpServletRequest request) {
		this.request = request;
		// The copy keeps the original's iteration order; the value arrays are the same objects
		// until addParameter replaces one.
		this.parameters = new LinkedHashMap<>(request.getParameterMap());
	}

	public HttpServletRequestBuilder method(String method) {
		this.method = method;
		return this;
	}

	/**
	 * The copy has an empty body.
	 */
	public HttpServletRequestBuilder removeBody() {
		this.removeBody = true;
		return this;
	}

	/**
	 * Sets a parameter's single value; a null value removes it.
	 */
	public HttpServletRequestBuilder addParameter(String name, Object value) {
		if (value == null) {
			parameters.remove(name);
		} else {
			// Replaces every existing value with a single one, e.g. adding page=2 to a request
			// with page=[1, 3] leaves page=[2].
			parameters.put(name, new String[] { value.toString() });
		}
		return this;
	}

	public HttpServletRequestBuilder removeParameter(String name) {
		parameters.remove(name);
		return this;
	}

	public HttpServletRequest build() {
		String method = this.method;
		boolean removeBody = this.removeBody;
		// Snapshots the builder's state into locals and an unmodifiable copy, so later calls on
		// the builder do not alter a request already built, and each build is independent.
		Map<String, String[]> parameters = Collections.unmodifiableMap(new LinkedHashMap<>(this.parameters));
		return new HttpServletRequestWrapper(request) {
			@Override
			public String getMethod() {
				// Null means no method was set, so the original's method shows through.
				return method == null ? super.getMethod() : method;
			}

			@Override
			public String getParameter(String name) {
				String[] values = parameters.get(name);
				// Returns the first value, and null for a missing name or an empty array.
				return values == null || values.length == 0 ? null : values[0];
			}

			@Override
			public Map<String, String[]> getParameterMap() {
				return parameters;
			}

			@Override
			public Enumeration<String> getParameterNames() {
				return Collections.enumeration(parameters.keySet());
			}

			@Override
			public String[] getParameterValues(String name) {
				return parameters.get(name);
			}

			@Override
			public int getContentLength() {
				// An emptied body reports length 0 in both the int and long forms.
				return removeBody ? 0 : super.getContentLength();
			}

			@Override
			public long getContentLengthLong() {
				return removeBody ? 0 : super.getContentLengthLong();
			}

			@Override
			public ServletInputStream getInputStream() throws java.io.IOException {
				if (!removeBody) {
					return super.getInputStream();
				}
				// The stream reads -1 at once and always reports finished and ready; asynchronous
				// reading is refused with IllegalStateException.
				ByteArrayInputStream empty = new ByteArrayInputStream(new byte[0]);
				return new ServletInputStream() {
					@Override
					public int read() {
						return empty.read();
					}

					@Override
					public boolean isFinished() {
						return true;
					}

					@Override
					public boolean isReady() {
						return true;
					}

					@Override
					public void setReadListener(ReadListener listener) {
						throw new IllegalStateException("Not asynchronous");
					}
				};
			}

			@Override
			public BufferedReader getReader() throws java.io.IOException {
				return removeBody ? new BufferedReader(new StringReader("")) : super.getReader();
			}
		};
	}
}
