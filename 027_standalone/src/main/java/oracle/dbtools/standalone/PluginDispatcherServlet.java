/*
 * Each request flows from service to throughPool to dispatch, and dispatch chooses the servlet,
 * finds its constraint, authorizes, then hands over to the entity tag check and the servlet. The
 * per-request container and the list of opened connections are made in service and passed down
 * every step, so a connection supplied at any depth is closed in service's finally block. A
 * ServletResponseException thrown at any depth is turned into a response by error, which authorize
 * also uses for 401 and 403.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase.AccessTokenCallback;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.ScopeBasedPrincipal;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.dispatch.DispatchableServletsChooser;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.NotModifiedException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletAdaptor;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMapping;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.db.PoolInjector;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Serves each request with the plug-in servlet the {@link DispatchableServletsChooser} chooses for
 * it. Each request gets its own service container (the request's {@link InstanceLocator}), and first
 * goes through the tenant mapping of its host: a request mapped to a database pool gets a connection
 * of that pool, opened when a servlet needs one and closed after the request. When the
 * chosen servlet, or the privilege of its path template, asks for authorization, the request's
 * credentials (HTTP basic or a bearer token) go through the {@link Authenticators}: without valid
 * credentials the answer is 401 with the constraint's challenge, with credentials lacking the
 * privilege 403. Reads are answered with an entity tag and writes checked against their
 * precondition ({@link EntityTags}). A {@link ServletResponseException} becomes an error response of its status.
 */
class PluginDispatcherServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * The application container; each request gets a child of it, while the
	 * DispatchableServletsChooser is looked up here rather than in the child.
	 */
	private final transient ServiceContainer container;
	private final transient Log log;

	PluginDispatcherServlet(ServiceContainer container, Log log) {
		this.container = container;
		this.log = log;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The child binds this request and response for services resolved during the request, and
		// is stored under INSTANCE_LOCATOR_ATTRIBUTE so code that only sees the request can find
		// it.
		ServiceContainer requestContainer = container.child().instance(HttpServletRequest.class, request)
				.instance(HttpServletResponse.class, response);
		request.setAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE, requestContainer);
		// Filled by the connection supplier in dispatch with each connection it takes; stays empty
		// when nothing asked for a Connection or the request had no database mapping.
		List<Connection> opened = new ArrayList<>();
		try {
			// When throughPool did not dispatch, for lack of a loader, a database mapping or a
			// pool, the request is dispatched directly.
			if (!throughPool(request, response, requestContainer, opened)) {
				dispatch(request, response, requestContainer, opened);
			}
		} catch (ServletResponseException e) {
			// A 304 carries the entity tag it refers to; the header is set before error, whose
			// resetBuffer keeps headers, so the client still receives it.
			if (e instanceof NotModifiedException && ((NotModifiedException) e).entityTag() != null) {
				response.setHeader("ETag", ((NotModifiedException) e).entityTag().toString());
			}
			// The exception is attached to the log record only for status 500 and above; other
			// statuses log just the message, at the exception's own level.
			log.log(e.logLevel(), e.getMessage(), e.status() >= 500 ? e : null);
			error(request, response, e.status(), e.reasons());
		} finally {
			// Runs on every outcome, including exceptions that are not ServletResponseException
			// and go on to the container, so each connection taken for the request is passed to
			// Closeables.close.
			for (Connection conn : opened) {
				Closeables.close(conn);
			}
		}
	}

	/**
	 * Passes the request through the tenant mapping of its host, which maps it to a database pool
	 * (the <code>default</code> pool unless a host or path mapping says otherwise).
	 * @return whether the request was dispatched that way; when no pool takes it, it is not
	 */
	private boolean throughPool(HttpServletRequest request, HttpServletResponse response,
			ServiceContainer requestContainer, List<Connection> opened) throws IOException, ServletException {
		// Without a TenantMappingLoader in the container there is no tenant mapping, and the
		// request goes straight to dispatch.
		InstanceProvider<TenantMappingLoader> loaders = requestContainer.select(TenantMappingLoader.class);
		if (!loaders.isAvailable()) {
			return false;
		}
		// The identifiers TenantMappingIdentifiers draws from the request choose the mapping; an
		// empty result, or a mapping not tied to a database, leaves the request to be dispatched
		// without a pool.
		Optional<TenantMapping> mapping = loaders.get().load(requestContainer.select(TenantMappingIdentifiers.class).get().from(request));
		if (!mapping.isPresent() || !(mapping.get() instanceof DatabaseTenantMapping)) {
			return false;
		}
		// A one-element array because the lambda can only capture effectively final locals, yet it
		// must record that the filter called the chain.
		boolean[] dispatched = { false };
		try {
			((DatabaseTenantMapping) mapping.get()).doFilter(request, response, (rq, rs) -> {
				dispatched[0] = true;
				dispatch((HttpServletRequest) rq, (HttpServletResponse) rs, requestContainer, opened);
			});
		} catch (NotFoundException e) {
			// A NotFoundException raised after the chain ran comes from dispatch or the servlet
			// and must reach service to become a 404; one raised before it means the mapping found
			// no pool, which is only logged so the request is dispatched without one.
			if (dispatched[0]) {
				throw e;
			}
			log.finest("No database pool for " + request.getRequestURI());
		}
		// If the filter returns without calling the chain, this is false and service dispatches
		// the request itself.
		return dispatched[0];
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response, ServiceContainer requestContainer,
			List<Connection> opened) throws IOException, ServletException {
		// A DatabaseURLMapping under this attribute makes a pool Connection available to the
		// request's services; without one no Connection supplier is registered.
		Object mapped = request.getAttribute(JDBCTenantMapping.DATABASE_MAPPING_ATTRIBUTE);
		if (mapped instanceof DatabaseURLMapping) {
			JDBCPoolLocator pool = ((DatabaseURLMapping) mapped).locator();
			// a pool that cannot connect is answered as the pool injector answers it (503)
			PoolInjector injector = new PoolInjector(log, (scope, type, constraints) -> DataSourceTarget
					.of(log, pool.name(), pool.conf(), pool.hostContext()).getConnection(), Services.builder());
			// Lazy: a connection is taken from the pool only when something in the request
			// container asks for a Connection, and each one taken is recorded in opened so service
			// closes it.
			Supplier<Connection> connection = () -> {
				Connection conn = injector.inject(ConnectionSchemaType.POOL);
				opened.add(conn);
				return conn;
			};
			// The name ords resolves to the same Connection when one can be supplied, and to null
			// instead of failing when not.
			requestContainer.supplier(Connection.class, connection).namedSupplier("ords",
					() -> requestContainer.select(Connection.class).isAvailable() ? requestContainer.select(Connection.class).get() : null);
		}
		DispatchableServletsChooser chooser = container.select(DispatchableServletsChooser.class).get();
		// Chooses with the per-request container, so the choice can use services bound to this
		// request; no match, or a match without a dispatcher, is a 404.
		ChosenDispatcher<ServletRequest> chosen = chooser.choose(requestContainer, request);
		if (!chosen.score().isMatch() || chosen.dispatcher() == null) {
			throw new NotFoundException();
		}
		// The score is stored on the request, where the chosen servlet can read how it matched.
		request.setAttribute(DispatchableServlet.DISPATCH_SCORE_ATTRIBUTE, chosen.score());
		DispatchableServlet servlet = (DispatchableServlet) chosen.dispatcher();
		AuthorizationConstraint constraint = constraint(servlet, request, requestContainer);
		// A null result means authorize has already sent a 401 or 403, so nothing more is done.
		HttpServletRequest authorized = authorize(constraint, request, response, requestContainer);
		if (authorized != null) {
			EntityTags etags = requestContainer.select(EntityTags.class).get();
			// a read is answered through its entity tag (304 when If-None-Match holds it); a
			// write goes on only when its If-Match precondition holds
			if (etags.etag(authorized, response, (rq, rs) -> servlet.service(rq, rs))) {
				servlet.service(authorized, response);
			}
		}
	}

	private AuthorizationConstraint constraint(DispatchableServlet servlet, HttpServletRequest request,
			ServiceContainer requestContainer) throws ServletException, IOException {
		// A servlet's own constraint, available only when it is an adaptor around an
		// HttpServletBase, takes precedence over the container's mappings.
		if (servlet instanceof DispatchableServletAdaptor
				&& ((DispatchableServletAdaptor) servlet).servlet() instanceof HttpServletBase) {
			AuthorizationConstraint own = ((HttpServletBase) ((DispatchableServletAdaptor) servlet).servlet())
					.getConstraint(request);
			if (own != null) {
				return own;
			}
		}
		// Mappings are tried in the order the container yields them and the first non-null
		// constraint wins; null from all of them means the request needs no authorization.
		for (HasAuthorizationMappings mappings : requestContainer.select(HasAuthorizationMappings.class)) {
			AuthorizationConstraint constraint = mappings.authorizationConstraint(request);
			if (constraint != null) {
				return constraint;
			}
		}
		return null;
	}

	/**
	 * @return the request as the authenticated user makes it, or <code>null</code> when the answer
	 *         (401 or 403) has been sent
	 */
	private HttpServletRequest authorize(AuthorizationConstraint constraint, HttpServletRequest request,
			HttpServletResponse response, ServiceContainer requestContainer) throws IOException {
		// Without a constraint the original request passes on unchanged and carries no principal.
		if (constraint == null) {
			return request;
		}
		// The authenticators pull credentials through callbacks, which credentials fills from the
		// Authorization header.
		AuthenticationResult result = requestContainer.select(Authenticators.class).get()
				.authenticate(callbacks -> credentials(request, callbacks));
		// An invalid result counts as missing credentials and leads to 401, while a valid one that
		// fails the constraint leads to 403.
		Principal principal = result.isValid() ? principal(result, requestContainer) : null;
		if (principal != null && constraint.authorized(principal)) {
			return new AuthenticatedRequest(request, principal);
		}
		if (principal == null) {
			// Each distinct challenge with a header adds its own WWW-Authenticate header, so the
			// client may be offered several schemes.
			for (AuthenticationChallenge challenge : challenges(constraint, result)) {
				if (challenge != null && challenge.authenticateHeader() != null) {
					response.addHeader("WWW-Authenticate", challenge.authenticateHeader());
				}
			}
			// An empty reasons list gives a body that shows only the status.
			error(request, response, 401, new ArrayList<>());
		} else {
			error(request, response, 403, new ArrayList<>());
		}
		return null;
	}

	/**
	 * Collects the authenticator's challenge first and then the constraint's, skipping nulls and
	 * any already present by equals, so order is kept and duplicates are dropped.
	 */
	private static List<AuthenticationChallenge> challenges(AuthorizationConstraint constraint, AuthenticationResult result) {
		List<AuthenticationChallenge> challenges = new ArrayList<>();
		if (result.challenge() != null) {
			challenges.add(result.challenge());
		}
		AuthenticationChallenge[] own = constraint.challenges();
		if (own != null) {
			for (AuthenticationChallenge c : own) {
				if (c != null && !challenges.contains(c)) {
					challenges.add(c);
				}
			}
		}
		return challenges;
	}

	private static Principal principal(AuthenticationResult result, ServiceContainer requestContainer) {
		// A scope-based principal in the result is returned as is; otherwise RoleBasedPrincipals
		// derives one from the whole result.
		for (Principal p : result) {
			if (p instanceof ScopeBasedPrincipal) {
				return p;
			}
		}
		RoleBasedPrincipals principals = requestContainer.select(RoleBasedPrincipals.class).get();
		return principals.principal(result);
	}

	/**
	 * Answers the callbacks from the request's <code>Authorization</code> header.
	 */
	private static void credentials(HttpServletRequest request, Callback[] callbacks) {
		String header = request.getHeader("Authorization");
		String user = null;
		String password = null;
		String token = null;
		// The scheme is matched without regard to case, so basic and BASIC are accepted too; any
		// other scheme, or no header, leaves all three values null.
		if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				// Split at the first colon, so the password may itself hold colons: user:pa:ss
				// gives user user and password pa:ss. A colon at index 0, meaning an empty user,
				// or no colon at all yields no credentials.
				int colon = decoded.indexOf(':');
				if (colon > 0) {
					user = decoded.substring(0, colon);
					password = decoded.substring(colon + 1);
				}
			} catch (IllegalArgumentException e) {
				// not Base64: no credentials
			}
		} else if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
			// Everything after the scheme, trimmed, is the token; it is not checked here.
			token = header.substring(7).trim();
		}
		// Every callback of a known kind is answered, with null when the header gave no such
		// value.
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(user);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
			} else if (callback instanceof AccessTokenCallback) {
				((AccessTokenCallback) callback).token(token);
			}
		}
	}

	private static void error(HttpServletRequest request, HttpServletResponse response, int status, List<Reason> reasons)
			throws IOException {
		// A committed response can no longer change its status or body, so nothing is written.
		if (response.isCommitted()) {
			return;
		}
		// Discards any body written so far but keeps headers, which is why ETag and
		// WWW-Authenticate headers set before the call still reach the client.
		response.resetBuffer();
		response.setStatus(status);
		// A 304 gets no body.
		if (status == 304) {
			return;
		}
		String accept = request.getHeader("Accept");
		// Any Accept header containing json, in any case, gets a JSON body; all others, and a
		// missing header, get HTML.
		boolean json = accept != null && accept.toLowerCase(Locale.ROOT).contains("json");
		response.setContentType(json ? "application/json" : "text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		StringBuilder text = new StringBuilder();
		// Reasons are joined with a semicolon, each message in the request's locale: a reason with
		// code a and message x followed by one with only code b gives a: x; b.
		for (Reason reason : reasons) {
			text.append(text.length() == 0 ? "" : "; ")
					.append(reason.message() == null ? reason.code() : reason.code() + ": " + reason.message().toString(request.getLocale()));
		}
		if (json) {
			// Backslashes are escaped before double quotes, so the backslashes added in front of
			// quotes are not doubled again.
			out.print("{\"code\":" + status + ",\"message\":\"" + text.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			// Ampersands are replaced first, so the &lt; entities added afterwards do not become
			// &amp;lt;.
			out.print("<!DOCTYPE html><html><head><title>" + status + "</title></head><body><h1>" + status + "</h1><p>"
					+ text.toString().replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
		}
		out.flush();
	}

	/**
	 * The request as made by an authenticated user.
	 */
	private static final class AuthenticatedRequest extends HttpServletRequestWrapper {
		private final Principal principal;

		AuthenticatedRequest(HttpServletRequest request, Principal principal) {
			super(request);
			this.principal = principal;
		}

		@Override
		public Principal getUserPrincipal() {
			return principal;
		}

		@Override
		public String getRemoteUser() {
			// The principal is never null here, because authorize builds this wrapper only after a
			// non-null principal passed the constraint.
			return principal.getName();
		}

		@Override
		public boolean isUserInRole(String role) {
			// Only role-based principals hold roles; a scope-based principal answers false for
			// every role.
			return principal instanceof RoleBasedPrincipal && ((RoleBasedPrincipal) principal).isUserInRole(role);
		}
	}
}
