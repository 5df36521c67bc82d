/*
 * Holds a secret ID and a previous-version flag for a secret retrieval call. Values flow from the
 * nested Builder's setters into the package-private constructor, and build() then sets the
 * invocation callback on the inherited BmcRequest.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class RetrieveSecretRequest extends BmcRequest {
	private String id;
	/**
	 * This is a boxed Boolean, so besides true and false it can be null when the builder never set
	 * it; nothing here supplies a default.
	 */
	private Boolean previousVersion;

	/**
	 * Id of the Secret to retrieve.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Whether the previous version of the Secret is requested.
	 */
	public Boolean getPreviousVersion() {
		return previousVersion;
	}

	RetrieveSecretRequest (String id, Boolean previousVersion) {

		this.id = id;

		this.previousVersion = previousVersion;

	}

	public static RetrieveSecretRequest.Builder builder() {
		return new RetrieveSecretRequest.Builder();
	}

	public static class Builder {
		private String id;
		private Boolean previousVersion;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public RetrieveSecretRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		/**
		 * Overwrites all three builder values from an existing request, the callback included and
		 * nulls too, so values set earlier on this builder are lost; setters called afterwards
		 * still take precedence.
		 */
		public  RetrieveSecretRequest.Builder copy(RetrieveSecretRequest o) {
			id(o.getId());

			previousVersion(o.getPreviousVersion());

			invocationCallback(o.getInvocationCallback());
			return this;
		}

		public RetrieveSecretRequest build() {
			RetrieveSecretRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Id of the Secret to retrieve.
		*/
		public RetrieveSecretRequest.Builder id(String id) {
			this.id = id;
			return this;
		}

		/**
		 * Whether the previous version of the Secret is requested.
		 */
		public RetrieveSecretRequest.Builder previousVersion(Boolean previousVersion) {
			this.previousVersion = previousVersion;
			return this;
		}

		/**
		 * Skips the callback step of build(), so the new request carries only id and
		 * previousVersion.
		 */
		public RetrieveSecretRequest buildWithoutInvocationCallback() {
			return new RetrieveSecretRequest(id,previousVersion);
		}

		@Override
		public String toString() {
			return "RetrieveSecretRequest.Builder(id=" + id + ", previousVersion=" + previousVersion + ")";
		}
	}
}
