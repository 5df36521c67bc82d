/*
 * Holds a privilege name and an upper-case method set, where an empty string or an empty set
 * stands for undeclared. allows checks a method against the set, and merge fills undeclared parts
 * from a wider declaration.
 */
package oracle.dbtools.http.dispatch;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What a path template or a whole servlet declares: the privilege needed and the HTTP methods served
 * (none declared means all).
 */
public final class CommonMetaData {
	static final CommonMetaData NONE = new CommonMetaData("", Collections.emptySet());

	private final String requiresPrivilege;
	private final Set<String> methods;

	CommonMetaData(String requiresPrivilege, Set<String> methods) {
		// Null becomes empty, so requiresPrivilege never returns null and merge can test isEmpty.
		this.requiresPrivilege = requiresPrivilege == null ? "" : requiresPrivilege;
		this.methods = methods;
	}

	static CommonMetaData of(String requiresPrivilege, String[] methods) {
		Set<String> upper = new LinkedHashSet<>();
		// Upper-casing in the root locale and using a LinkedHashSet drop duplicates that differ
		// only in case and keep the order: get, GET, post gives [GET, POST].
		Arrays.stream(methods).map(m -> m.toUpperCase(Locale.ROOT)).forEach(upper::add);
		return new CommonMetaData(requiresPrivilege, Collections.unmodifiableSet(upper));
	}

	/**
	 * @return the privilege a user must hold, empty when none
	 */
	public String requiresPrivilege() {
		return requiresPrivilege;
	}

	public Set<String> methods() {
		return methods;
	}

	/**
	 * @return whether the method is served
	 */
	public boolean allows(String method) {
		// An empty set allows every method, even null. Otherwise null is refused and the method is
		// upper-cased, so patch matches PATCH.
		return methods.isEmpty() || (method != null && methods.contains(method.toUpperCase(Locale.ROOT)));
	}

	/**
	 * @return these values, with what is not declared here taken from <code>other</code>
	 */
	public CommonMetaData merge(CommonMetaData other) {
		return new CommonMetaData(requiresPrivilege.isEmpty() ? other.requiresPrivilege : requiresPrivilege,
				methods.isEmpty() ? other.methods : methods);
	}

	@Override
	public String toString() {
		return "CommonMetaData [requiresPrivilege=" + requiresPrivilege + ", methods=" + methods + "]";
	}
}
