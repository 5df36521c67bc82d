/*
 * Implements HttpServletResponse entirely in memory for requests served internally. Status,
 * headers and body bytes are recorded rather than sent, and can be read back afterwards. Bytes
 * from the output stream go straight into one buffer, while the writer holds text until it is
 * flushed, so getBodyStream and flushBuffer flush the writer first.
 */
package oracle.dbtools.http.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.ords.embed.http.HeaderName;

/**
 * A response kept in memory: its status, headers and body can be read once the servlet has written it.
 */
public final class SyntheticHttpResponse implements HttpServletResponse {
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * A list rather than a map, so repeated names and their insertion order are kept; names are
	 * compared as HeaderName values.
	 */
	private final List<Map.Entry<HeaderName, String>> headers = new ArrayList<>();
	private int status = SC_OK;
	private String characterEncoding;
	private Locale locale = Locale.getDefault();
	private PrintWriter writer;
	/**
	 * Set only by sendError, sendRedirect and flushBuffer.
	 */
	private boolean committed;

	SyntheticHttpResponse(String characterEncoding) {
		this.characterEncoding = characterEncoding == null ? StandardCharsets.UTF_8.name() : characterEncoding;
	}

	/**
	 * @return the body written so far
	 */
	public InputStream getBodyStream() {
		if (writer != null) {
			// The writer holds text in its own buffer, so it is flushed before the bytes are
			// copied; the returned stream is a snapshot that later writes do not affect.
			writer.flush();
		}
		return new ByteArrayInputStream(body.toByteArray());
	}

	/**
	 * @return each header and value, in the order set
	 */
	@SuppressWarnings("unchecked")
	public ImmutableMultiMap<HeaderName, String> getHeaders() {
		ImmutableMultiMap.Builder<HeaderName, String> all = Immutables.multiMaps().builder();
		for (Map.Entry<HeaderName, String> header : headers) {
			all.add(header.getKey(), header.getValue());
		}
		return all.build();
	}

	@Override
	public String getHeader(String name) {
		HeaderName key = HeaderName.of(name);
		for (Map.Entry<HeaderName, String> header : headers) {
			// Returns the first value added under the name, or null when there is none.
			if (header.getKey().equals(key)) {
				return header.getValue();
			}
		}
		return null;
	}

	@Override
	public Collection<String> getHeaders(String name) {
		HeaderName key = HeaderName.of(name);
		List<String> values = new ArrayList<>();
		for (Map.Entry<HeaderName, String> header : headers) {
			if (header.getKey().equals(key)) {
				values.add(header.getValue());
			}
		}
		return values;
	}

	@Override
	public Collection<String> getHeaderNames() {
		List<String> names = new ArrayList<>();
		for (Map.Entry<HeaderName, String> header : headers) {
			// Each name appears once, in the order it was first added.
			if (!names.contains(header.getKey().toString())) {
				names.add(header.getKey().toString());
			}
		}
		return names;
	}

	@Override
	public boolean containsHeader(String name) {
		return getHeader(name) != null;
	}

	@Override
	public void setHeader(String name, String value) {
		HeaderName key = HeaderName.of(name);
		// Drops every existing value for the name first, so a null value just removes the header.
		headers.removeIf(h -> h.getKey().equals(key));
		if (value != null) {
			addHeader(name, value);
		}
	}

	@Override
	public void addHeader(String name, String value) {
		headers.add(new java.util.AbstractMap.SimpleImmutableEntry<>(HeaderName.of(name), value));
	}

	@Override
	public void setDateHeader(String name, long date) {
		setHeader(name, httpDate(date));
	}

	@Override
	public void addDateHeader(String name, long date) {
		addHeader(name, httpDate(date));
	}

	private static String httpDate(long date) {
		// Formats milliseconds since the epoch as an RFC 1123 date in UTC, e.g. 0 becomes "Thu, 1
		// Jan 1970 00:00:00 GMT".
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(date).atOffset(ZoneOffset.UTC));
	}

	@Override
	public void setIntHeader(String name, int value) {
		setHeader(name, Integer.toString(value));
	}

	@Override
	public void addIntHeader(String name, int value) {
		addHeader(name, Integer.toString(value));
	}

	@Override
	public void addCookie(Cookie cookie) {
		addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue());
	}

	@Override
	public String encodeURL(String url) {
		return url;
	}

	@Override
	public String encodeRedirectURL(String url) {
		return url;
	}

	@Override
	@Deprecated
	public String encodeUrl(String url) {
		return url;
	}

	@Override
	@Deprecated
	public String encodeRedirectUrl(String url) {
		return url;
	}

	@Override
	public void sendError(int sc, String msg) {
		// Records the status and marks the response committed; the body written so far stays in
		// place.
		status = sc;
		committed = true;
	}

	@Override
	public void sendError(int sc) {
		sendError(sc, null);
	}

	@Override
	public void sendRedirect(String location) {
		// A redirect is status 302 with the location as the single Location header.
		status = SC_FOUND;
		setHeader("Location", location);
		committed = true;
	}

	@Override
	public void setStatus(int sc) {
		status = sc;
	}

	@Override
	@Deprecated
	public void setStatus(int sc, String sm) {
		status = sc;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	@Override
	public ServletOutputStream getOutputStream() {
		// Each call returns a new stream, but all of them write directly into the same body
		// buffer; asynchronous writing is refused.
		return new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				body.write(b, off, len);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
				throw new IllegalStateException("Not asynchronous");
			}
		};
	}

	@Override
	public PrintWriter getWriter() {
		if (writer == null) {
			// Created once with the encoding current at that moment, so a later
			// setCharacterEncoding does not change an existing writer; Charset.forName throws for
			// an unknown name.
			writer = new PrintWriter(new OutputStreamWriter(body, Charset.forName(characterEncoding)));
		}
		return writer;
	}

	@Override
	public void setCharacterEncoding(String charset) {
		characterEncoding = charset;
	}

	@Override
	public void setContentLength(int len) {
		setIntHeader("Content-Length", len);
	}

	@Override
	public void setContentLengthLong(long len) {
		setHeader("Content-Length", Long.toString(len));
	}

	@Override
	public void setContentType(String type) {
		setHeader("Content-Type", type);
	}

	@Override
	public void setBufferSize(int size) {
	}

	@Override
	public int getBufferSize() {
		// Reports the number of body bytes held so far.
		return body.size();
	}

	@Override
	public void flushBuffer() {
		if (writer != null) {
			writer.flush();
		}
		committed = true;
	}

	@Override
	public void resetBuffer() {
		// Clears only the body; reset also clears the headers and restores status 200.
		body.reset();
	}

	@Override
	public boolean isCommitted() {
		return committed;
	}

	@Override
	public void reset() {
		body.reset();
		headers.clear();
		status = SC_OK;
	}

	@Override
	public void setLocale(Locale loc) {
		locale = loc;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}
}
