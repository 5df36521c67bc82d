/*
 * Sends asynchronous requests to a secret-store HTTP service: it can delete, read and list secrets
 * at a path the caller gives, write a secret, and log in either by identity or by PKI. Each method
 * first checks its required arguments. It then builds a JAX-RS request from the inherited
 * baseTarget, adds the X-Vault-Token header where a token is taken, and asks for JSON. It logs the
 * method and URI at debug level and hands the builder to an inherited RestAsyncClient helper,
 * which reports the outcome through onSuccess or onError. The WithHeaders variants build the same
 * request; their callback receives the reply wrapped in WithHeaders.
 */
package com.oracle.pic.vault.api;

import com.google.common.net.UrlEscapers;
import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PostSecretParams;

import java.net.URI;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultUserAsyncClient extends RestAsyncClient implements VaultUserAsync {
	/**
	 * The constructors only forward to RestAsyncClient. The baseTarget that every request method
	 * below starts from is inherited from it.
	 */
	public VaultUserAsyncClient(String endpoint) {
		super(endpoint);
	}

	public VaultUserAsyncClient(OracleHttpClientConfig config) {
		super(config);
	}

	public VaultUserAsyncClient(Client httpClient, URI endpoint) {
		super(httpClient, endpoint);
	}

	private static final Logger log = LoggerFactory.getLogger(VaultUserAsyncClient.class);

	@Override
	public void deleteSecretAsync(String xVaultToken, String path, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
		// A missing argument throws here, on the caller's thread, before any request starts. That
		// failure is thrown to the caller and is not passed to onError.
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (path == null) {
			throw new NullPointerException("path is required");
		}

		WebTarget target = this.baseTarget.path(path.toString());
		Invocation.Builder ib = target.request();
		// The token travels only as a request header, so the debug line below logs the method and
		// URI without it.
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "DELETE", target.getUri());
		// The method returns once the request is handed to the helper; the result is not a return
		// value but arrives later through one of the two consumers.
		this.deleteAsync(ib, onSuccess, onError);
	}

	@Override
	public void getSecretAsync(String xVaultToken, String path, Consumer<GetSecretResponse> onSuccess, Consumer<Throwable> onError) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (path == null) {
			throw new NullPointerException("path is required");
		}

		WebTarget target = this.baseTarget.path(path.toString());
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "GET", target.getUri());
		// Passing GetSecretResponse.class tells the helper which type to read the JSON reply into
		// before it calls onSuccess.
		this.getAsync(ib, GetSecretResponse.class, onSuccess, onError);
	}

	@Override
	public void getSecretWithHeadersAsync(String xVaultToken, String path, Consumer<WithHeaders<GetSecretResponse>> onSuccess, Consumer<Throwable> onError) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (path == null) {
			throw new NullPointerException("path is required");
		}

		WebTarget target = this.baseTarget.path(path.toString());
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "GET", target.getUri());
		// This builds the same request as getSecretAsync; only the helper differs, so onSuccess
		// also gets the response headers along with the body.
		this.getWithHeadersAsync(ib, GetSecretResponse.class, onSuccess, onError);
	}

	@Override
	public void listSecretsAsync(String xVaultToken, String secretPath, Boolean list, Consumer<ListSecretsResponse> onSuccess, Consumer<Throwable> onError) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (secretPath == null) {
			throw new NullPointerException("secretPath is required");
		}
		// The flag is a boxed Boolean, so it gets the same null check as the strings before it is
		// used as a query value.
		if (list == null) {
			throw new NullPointerException("list is required");
		}

		WebTarget target = this.baseTarget.path(secretPath.toString());
		// queryParam returns a new WebTarget rather than changing the current one, so the result
		// must be reassigned or the flag is dropped. For example, "secret/app" with list true
		// gives .../secret/app?list=true.
		target = target.queryParam("list", list);
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "GET", target.getUri());
		this.getAsync(ib, ListSecretsResponse.class, onSuccess, onError);
	}

	@Override
	public void listSecretsWithHeadersAsync(String xVaultToken, String secretPath, Boolean list, Consumer<WithHeaders<ListSecretsResponse>> onSuccess, Consumer<Throwable> onError) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (secretPath == null) {
			throw new NullPointerException("secretPath is required");
		}
		if (list == null) {
			throw new NullPointerException("list is required");
		}

		WebTarget target = this.baseTarget.path(secretPath.toString());
		target = target.queryParam("list", list);
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "GET", target.getUri());
		this.getWithHeadersAsync(ib, ListSecretsResponse.class, onSuccess, onError);
	}

	@Override
	public void loginUsingIdentityAsync(AuthenticateClientRequest authenticateClientRequest, Consumer<LoginResponse> onSuccess, Consumer<Throwable> onError) {
		if (authenticateClientRequest == null) {
			throw new NullPointerException("authenticateClientRequest is required");
		}

		// The login URI is fixed at auth/internaloci/login under baseTarget and is added one
		// segment at a time. No X-Vault-Token header is set, since this method takes no token.
		WebTarget target = this.baseTarget.path("auth").path("internaloci").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		// The request object is sent as the JSON body, and the reply is read as LoginResponse.
		this.postAsync(ib, authenticateClientRequest, "application/json", LoginResponse.class, onSuccess, onError);
	}

	@Override
	public void loginUsingIdentityWithHeadersAsync(AuthenticateClientRequest authenticateClientRequest, Consumer<WithHeaders<LoginResponse>> onSuccess, Consumer<Throwable> onError) {
		if (authenticateClientRequest == null) {
			throw new NullPointerException("authenticateClientRequest is required");
		}

		WebTarget target = this.baseTarget.path("auth").path("internaloci").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		this.postWithHeadersAsync(ib, authenticateClientRequest, "application/json", LoginResponse.class, onSuccess, onError);
	}

	@Override
	public void loginUsingPkiAsync(Consumer<LoginResponse> onSuccess, Consumer<Throwable> onError) {

		// This method takes no arguments, so there is nothing to check; only the fixed path
		// auth/pki/login is built.
		WebTarget target = this.baseTarget.path("auth").path("pki").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		// An empty string is posted as the body with a JSON content type, because this endpoint is
		// given no caller data.
		this.postAsync(ib, "", "application/json", LoginResponse.class, onSuccess, onError);
	}

	@Override
	public void loginUsingPkiWithHeadersAsync(Consumer<WithHeaders<LoginResponse>> onSuccess, Consumer<Throwable> onError) {

		WebTarget target = this.baseTarget.path("auth").path("pki").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		this.postWithHeadersAsync(ib, "", "application/json", LoginResponse.class, onSuccess, onError);
	}

	@Override
	public void postSecretAsync(String xVaultToken, String path, PostSecretParams body, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (path == null) {
			throw new NullPointerException("path is required");
		}
		if (body == null) {
			throw new NullPointerException("body is required");
		}

		WebTarget target = this.baseTarget.path(path.toString());
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		// This postAsync overload gets no response class, which matches the Consumer<Void>
		// callback: success carries no parsed body.
		this.postAsync(ib, body, "application/json", onSuccess, onError);
	}

	/**
	 * Encodes and validates a path segment.
	 * <p>
	 * Path segments must have a length of at least 1.
	 *
	 * @param pathSegment the path segment to encode
	 * @return the encoded path segment
	 */
	private static String encodePathSegment(@Nonnull String pathSegment) {
		// The emptiness check runs before escaping, because an empty input would escape to an
		// empty string and put an empty segment in a path. A non-empty value such as "app/one"
		// escapes to "app%2Fone".
		if (pathSegment.isEmpty()) {
			throw new IllegalArgumentException("Cannot provide empty path segment");
		}

		//note: pathSegmentEscaper escapes slashes, so it only suits a single segment, not a full path
		return UrlEscapers.urlPathSegmentEscaper().escape(pathSegment);
	}
}
