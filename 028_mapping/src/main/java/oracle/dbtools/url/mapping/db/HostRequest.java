/*
 * Turns a bare host name into a ServletRequest so that code which resolves tenants from a request
 * can be given a host alone; the data source cache builds one per loader lookup. Only
 * getServerName, getServerPort and toString answer, while every other method throws
 * UnsupportedOperationException, so a consumer may read nothing but the server name and port.
 */
package oracle.dbtools.url.mapping.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Minimal {@link ServletRequest} that only carries a host name.
 * 
 */
class HostRequest implements ServletRequest {

	/**
	 * The only state, set once by the constructor; it is never null-checked, so a null host is
	 * passed through unchanged to getServerName and toString.
	 */
	private final String host;

	/**
	 * Static factory, and the only way to build an instance from outside because the constructor
	 * is private.
	 */
	static HostRequest from(String host) {
		return new HostRequest(host);
	}
	private HostRequest(String host) {
		this.host = host;
	}

	/**
	 * Shared by every unsupported method and always throws, so the return statements that follow
	 * its calls are never reached and exist only to satisfy the compiler.
	 */
	private static void unimplemented() {
		throw new UnsupportedOperationException();
	}
	
	public Object getAttribute(String name) {
		unimplemented();
		return null;
	}

	public Enumeration<String> getAttributeNames() {
		unimplemented();
		return null;
	}

	public String getCharacterEncoding() {
		unimplemented();
		return null;
	}

	public void setCharacterEncoding(String env)
			throws UnsupportedEncodingException {
		unimplemented();
	}

	public int getContentLength() {
		unimplemented();
		return 0;
	}

	public long getContentLengthLong() {
		unimplemented();
		return 0;
	}

	public String getContentType() {
		unimplemented();
		return null;
	}

	public ServletInputStream getInputStream() throws IOException {
		unimplemented();
		return null;
	}

	public String getParameter(String name) {
		unimplemented();
		return null;
	}

	public Enumeration<String> getParameterNames() {
		unimplemented();
		return null;
	}

	public String[] getParameterValues(String name) {
		unimplemented();
		return null;
	}

	public Map<String, String[]> getParameterMap() {
		unimplemented();
		return null;
	}

	public String getProtocol() {
		unimplemented();
		return null;
	}

	public String getScheme() {
		unimplemented();
		return null;
	}

	/**
	 * The one real answer: a request built with from(h) reports h as its server name, which is
	 * what the tenant mapping code reads.
	 */
	public String getServerName() {
		return host;
	}

	/**
	 * Returns -1 instead of throwing, so a caller that reads the port next to the name does not
	 * fail even though no port is known.
	 */
	public int getServerPort() {
		return -1;
	}

	public BufferedReader getReader() throws IOException {
		unimplemented();
		return null;
	}

	public String getRemoteAddr() {
		unimplemented();
		return null;
	}

	public String getRemoteHost() {
		unimplemented();
		return null;
	}

	public void setAttribute(String name, Object o) {
		unimplemented();
	}

	public void removeAttribute(String name) {
		unimplemented();
	}

	public Locale getLocale() {
		unimplemented();
		return null;
	}

	public Enumeration<Locale> getLocales() {
		unimplemented();
		return null;
	}

	public boolean isSecure() {
		unimplemented();
		return false;
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		unimplemented();
		return null;
	}

	public String getRealPath(String path) {
		unimplemented();
		return null;
	}

	public int getRemotePort() {
		unimplemented();
		return 0;
	}

	public String getLocalName() {
		unimplemented();
		return null;
	}

	public String getLocalAddr() {
		unimplemented();
		return null;
	}

	public int getLocalPort() {
		unimplemented();
		return 0;
	}

	public ServletContext getServletContext() {
		unimplemented();
		return null;
	}

	public AsyncContext startAsync() throws IllegalStateException {
		unimplemented();
		return null;
	}

	public AsyncContext startAsync(ServletRequest servletRequest,
			ServletResponse servletResponse) throws IllegalStateException {
		unimplemented();
		return null;
	}

	public boolean isAsyncStarted() {
		unimplemented();
		return false;
	}

	public boolean isAsyncSupported() {
		unimplemented();
		return false;
	}

	public AsyncContext getAsyncContext() {
		unimplemented();
		return null;
	}

	public DispatcherType getDispatcherType() {
		unimplemented();
		return null;
	}
	
	/**
	 * Shows only the host, the single field, for log and debug output.
	 */
	public String toString() {
		return "HostRequest [host=" + host + "]";
	}

}
