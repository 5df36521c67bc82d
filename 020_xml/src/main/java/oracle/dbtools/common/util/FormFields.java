/*
 * Reads request parameters by name through the servlet API and turns a missing required field into
 * an HTTP 400 error.
 */
package oracle.dbtools.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields of a form request (query string and <code>application/x-www-form-urlencoded</code> body).
 */
public class FormFields {
	private final HttpServletRequest request;

	public FormFields(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the field's first value, or <code>null</code>
	 */
	public String get(String name) {
		// The container merges query string and body parameters; when a name has several values
		// the first is returned.
		return request.getParameter(name);
	}

	/**
	 * @throws MissingFormFieldException when the field is missing or empty
	 */
	public String getRequiredField(String name) {
		String value = get(name);
		// An empty value, as sent for a= in a form, is treated the same as an absent one.
		if (value == null || value.isEmpty()) {
			throw new MissingFormFieldException(name);
		}
		return value;
	}
}
