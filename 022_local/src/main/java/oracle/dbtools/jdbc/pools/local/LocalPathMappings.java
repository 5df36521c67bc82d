/*
 * Reads the pool mappings once through PoolConfigs and turns each entry into a RequestMapper
 * paired with a LocalPoolLocator for the pool folder it names. Entries keep their file order, and
 * map returns the first entry that accepts a request. An entry whose folder holds no pool.xml, or
 * whose regular expression does not compile, goes into the invalid set instead.
 * hasLocalPathMappings tells callers whether a pool is reached through these mappings. No method
 * here changes either collection after from builds them.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.file.PoolConfigs;
import oracle.dbtools.url.mapping.file.PoolMapping;

/**
 * The request mappings of <code>url-mapping.xml</code>: a request whose path starts with a base
 * path, whose URL starts with a base URL, or whose URL matches a pattern goes to the mapping's pool;
 * the pool's handlers see the path after a base path or base URL.
 * A mapping naming a pool that does not exist is left out and its pool reported invalid.
 */
public final class LocalPathMappings {
	/**
	 * File order matters: when patterns overlap, map returns the earliest entry that matches.
	 */
	private final List<LocalPathMapping> mappings;
	/**
	 * LocalPoolLocator equality is by folder, so two rejected entries for the same pool give one
	 * element.
	 */
	private final Set<JDBCPoolLocator> invalid;

	private LocalPathMappings(List<LocalPathMapping> mappings, Set<JDBCPoolLocator> invalid) {
		this.mappings = mappings;
		this.invalid = invalid;
	}

	static LocalPathMappings from(LocalDependencies deps, RequestMappers requestMappers) throws IOException {
		PoolConfigs configs = new PoolConfigs(deps.log(), deps.configurationContext().folder(), deps.xml());
		List<LocalPathMapping> mappings = new ArrayList<>();
		Set<JDBCPoolLocator> invalid = new HashSet<>();
		// When there is no mappings file, both collections stay empty and map finds nothing for
		// any request.
		if (configs.exists()) {
			for (PoolMapping mapping : configs.read()) {
				// The pool name is resolved under poolsFolder, e.g. "hr" gives poolsFolder/hr;
				// that folder counts as a pool only if it holds pool.xml.
				LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), deps.wallets(),
						deps.localModules(), deps.poolsFolder().resolve(mapping.poolName()));
				RequestMapper mapper = mapper(mapping);
				// One check covers both failures, so the warning cannot tell which of the two
				// happened.
				if (!locator.isPoolFolder() || mapper == null) {
					deps.log().warning("The URL mapping " + mapping + " is ignored: no such pool, or a bad pattern");
					invalid.add(locator);
				} else {
					mappings.add(new LocalPathMapping(mapper, locator));
				}
			}
		}
		return new LocalPathMappings(mappings, Collections.unmodifiableSet(invalid));
	}

	private static RequestMapper mapper(PoolMapping mapping) {
		String pattern = mapping.pattern();
		switch (mapping.type()) {
		case BASE_PATH:
			// The trailing slash is dropped so that "/hr/" and "/hr" act alike: base "/hr" takes
			// "/hr" and "/hr/emp" but not "/hrx".
			String base = pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;
			return new RequestMapper() {
				@Override
				public boolean matches(HttpServletRequest request) {
					// The context path is cut off so the base is compared with the path inside the
					// application, e.g. URI "/ords/hr/emp" under context "/ords" gives "/hr/emp".
					String path = request.getRequestURI().substring(request.getContextPath().length());
					return path.equals(base) || path.startsWith(base + "/");
				}

				@Override
				public HttpServletRequest mapped(HttpServletRequest request) {
					return RequestMappers.prefixed(request, base);
				}
			};
		case BASE_URL:
			return new RequestMapper() {
				@Override
				public boolean matches(HttpServletRequest request) {
					String url = request.getRequestURL().toString();
					return pattern.endsWith("/") ? url.startsWith(pattern)
							: url.equals(pattern) || url.startsWith(pattern + "/");
				}

				@Override
				public HttpServletRequest mapped(HttpServletRequest request) {
					String rest = request.getRequestURL().substring(pattern.length() - (pattern.endsWith("/") ? 1 : 0));
					String path = request.getRequestURI().substring(request.getContextPath().length());
					// The same number of characters is cut from the end of the in-application
					// path, and what remains becomes the prefix, e.g. "/a/emp" less "/emp" leaves
					// "/a"; Math.max keeps the end index from going below zero.
					return RequestMappers.prefixed(request, path.substring(0, Math.max(0, path.length() - rest.length())));
				}
			};
		// Any other type is a regular expression searched anywhere in the full URL with find, so
		// it needs anchors to match the whole URL; a pattern that does not compile yields null,
		// which from counts as invalid.
		default:
			try {
				Pattern regex = Pattern.compile(pattern);
				return request -> regex.matcher(request.getRequestURL()).find();
			} catch (PatternSyntaxException e) {
				return null;
			}
		}
	}

	/**
	 * @return the first mapping taking the request
	 */
	Optional<LocalPathMapping> map(HttpServletRequest request) {
		for (LocalPathMapping mapping : mappings) {
			if (mapping.getMapper().matches(request)) {
				return Optional.of(mapping);
			}
		}
		return Optional.empty();
	}

	boolean hasLocalPathMappings(JDBCPoolLocator locator) {
		// Compares with LocalPoolLocator.equals, so it means the same pool folder.
		return mappings.stream().anyMatch(m -> m.getPoolLocator().equals(locator));
	}

	Set<JDBCPoolLocator> getInvalidPoolLocators() {
		return invalid;
	}
}
