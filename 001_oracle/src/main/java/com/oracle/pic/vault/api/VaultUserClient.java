/*
 * Makes the same secret-store calls as the asynchronous client, but each call blocks and returns
 * its result to the caller instead of using callbacks. The calls cover deleting, reading, listing
 * and writing secrets at a path the caller gives, plus identity and PKI logins. Each method checks
 * its required arguments, builds a JAX-RS request from the inherited baseTarget, adds the
 * X-Vault-Token header for the secret calls, asks for JSON and logs the method and URI at debug
 * level. It then calls an inherited RestClient helper. For delete and post, the WithHeaders
 * variants return only a MultivaluedMap of response headers; for reads and logins they return the
 * parsed body wrapped in WithHeaders.
 */
package com.oracle.pic.vault.api;

import com.google.common.net.UrlEscapers;
import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.commons.client.retry.RetryHelper;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PostSecretParams;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultUserClient extends RestClient implements VaultUser {
	public VaultUserClient(String endpoint) {
		super(endpoint);
	}

	public VaultUserClient(OracleHttpClientConfig config) {
		super(config);
	}

	public VaultUserClient(Client httpClient, URI endpoint) {
		super(httpClient, endpoint);
	}

	/**
	 * Only this constructor passes a RetryHelper to RestClient. The other three pass none and
	 * leave that choice to RestClient.
	 */
	public VaultUserClient(Client httpClient, URI endpoint, RetryHelper retryHelper) {
		super(httpClient, endpoint, retryHelper);
	}

	private static final Logger log = LoggerFactory.getLogger(VaultUserClient.class);

	@Override
	public void deleteSecret(String xVaultToken, String path) {
		// The null checks throw NullPointerException before any target is built, so no request is
		// sent when the token or path is missing.
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (path == null) {
			throw new NullPointerException("path is required");
		}

		// WebTarget.path keeps the slashes in the string as separators, so "secret/app/db" becomes
		// three segments under baseTarget. The call returns a new target and leaves baseTarget as
		// it was.
		WebTarget target = this.baseTarget.path(path.toString());
		Invocation.Builder ib = target.request();
		// The token is sent only as a header, so it does not show up in the logged URI below.
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "DELETE", target.getUri());
		// This returns nothing. deleteSecretWithHeaders below sends the same request and returns
		// the response headers instead.
		this.delete(ib);
	}

	@Override
	public MultivaluedMap<String, String> deleteSecretWithHeaders(String xVaultToken, String path) {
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
		log.debug("Client request: {} {}", "DELETE", target.getUri());
		// Only the headers come back, since a delete has no body type to read.
		return this.deleteWithHeaders(ib);
	}

	@Override
	public GetSecretResponse getSecret(String xVaultToken, String path) {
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
		// get reads the JSON reply into GetSecretResponse and returns it directly to the caller.
		return this.get(ib, GetSecretResponse.class);
	}

	@Override
	public WithHeaders<GetSecretResponse> getSecretWithHeaders(String xVaultToken, String path) {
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
		// This builds the same request as getSecret; the helper also keeps the response headers
		// next to the parsed body.
		return this.getWithHeaders(ib, GetSecretResponse.class);
	}

	@Override
	public ListSecretsResponse listSecrets(String xVaultToken, String secretPath, Boolean list) {
		if (xVaultToken == null) {
			throw new NullPointerException("xVaultToken is required");
		}
		if (secretPath == null) {
			throw new NullPointerException("secretPath is required");
		}
		// The flag is a boxed Boolean, so it gets the same null check as the strings before it
		// becomes a query value.
		if (list == null) {
			throw new NullPointerException("list is required");
		}

		WebTarget target = this.baseTarget.path(secretPath.toString());
		// queryParam returns a new WebTarget, so the reassignment is what keeps the flag. For
		// example, "secret/app" with list false gives .../secret/app?list=false.
		target = target.queryParam("list", list);
		Invocation.Builder ib = target.request();
		ib.header("X-Vault-Token", xVaultToken);
		ib.accept("application/json");
		log.debug("Client request: {} {}", "GET", target.getUri());
		return this.get(ib, ListSecretsResponse.class);
	}

	@Override
	public WithHeaders<ListSecretsResponse> listSecretsWithHeaders(String xVaultToken, String secretPath, Boolean list) {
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
		// This builds the same request as listSecrets; the result wraps the ListSecretsResponse
		// together with the response headers.
		return this.getWithHeaders(ib, ListSecretsResponse.class);
	}

	@Override
	public LoginResponse loginUsingIdentity(AuthenticateClientRequest authenticateClientRequest) {
		if (authenticateClientRequest == null) {
			throw new NullPointerException("authenticateClientRequest is required");
		}

		// The login endpoint is the fixed path auth/internaloci/login. No X-Vault-Token header is
		// sent, because this method takes no token.
		WebTarget target = this.baseTarget.path("auth").path("internaloci").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		// The request object goes out as the JSON body, and the reply is returned as
		// LoginResponse.
		return this.post(ib, authenticateClientRequest, "application/json", LoginResponse.class);
	}

	@Override
	public WithHeaders<LoginResponse> loginUsingIdentityWithHeaders(AuthenticateClientRequest authenticateClientRequest) {
		if (authenticateClientRequest == null) {
			throw new NullPointerException("authenticateClientRequest is required");
		}

		WebTarget target = this.baseTarget.path("auth").path("internaloci").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		return this.postWithHeaders(ib, authenticateClientRequest, "application/json", LoginResponse.class);
	}

	@Override
	public LoginResponse loginUsingPki() {
		// There are no arguments, so there are no checks; the target is the fixed path
		// auth/pki/login.
		WebTarget target = this.baseTarget.path("auth").path("pki").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		// An empty string is posted as the JSON body, because this call is given no caller data to
		// send.
		return this.post(ib, "", "application/json", LoginResponse.class);
	}

	@Override
	public WithHeaders<LoginResponse> loginUsingPkiWithHeaders() {
		WebTarget target = this.baseTarget.path("auth").path("pki").path("login");
		Invocation.Builder ib = target.request();
		ib.accept("application/json");
		log.debug("Client request: {} {}", "POST", target.getUri());
		return this.postWithHeaders(ib, "", "application/json", LoginResponse.class);
	}

	@Override
	public void postSecret(String xVaultToken, String path, PostSecretParams body) {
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
		// This post overload is given no response type, and its result is not used, which matches
		// the void return.
		this.post(ib, body, "application/json");
	}

	@Override
	public MultivaluedMap<String, String> postSecretWithHeaders(String xVaultToken, String path, PostSecretParams body) {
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
		// postWithHeadersOnly returns just the response headers, the same MultivaluedMap shape
		// that deleteSecretWithHeaders returns.
		return this.postWithHeadersOnly(ib, body, "application/json");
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
		// Emptiness is rejected before escaping, because an empty string would escape to an empty
		// segment. Non-empty input such as "team/key" escapes to "team%2Fkey".
		if (pathSegment.isEmpty()) {
			throw new IllegalArgumentException("Cannot provide empty path segment");
		}

		//note: pathSegmentEscaper escapes slashes, so it only suits a single segment, not a full path
		return UrlEscapers.urlPathSegmentEscaper().escape(pathSegment);
	}

}
