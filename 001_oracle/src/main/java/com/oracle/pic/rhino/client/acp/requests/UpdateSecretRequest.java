/*
 * Pairs a secret ID with a SecretPutDetails body for a secret update call. The nested Builder
 * gathers both plus an invocation callback. build() constructs the request and then sets the
 * callback on the inherited BmcRequest, and the request exposes its values only through getters.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.SecretPutDetails;

import javax.ws.rs.client.Invocation;

public class UpdateSecretRequest extends BmcRequest {
	private String id;
	/**
	 * Holds the reference passed in, and the builder keeps that same reference, so a builder
	 * reused after build() shares this body object with the request.
	 */
	private SecretPutDetails updateSecretPutDetails;

	/**
	 * Id of the Secret to update.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Create or modify the secret body.
	 */
	public SecretPutDetails getUpdateSecretPutDetails() {
		return updateSecretPutDetails;
	}

	UpdateSecretRequest (String id, SecretPutDetails updateSecretPutDetails) {

		this.id = id;

		this.updateSecretPutDetails = updateSecretPutDetails;

	}

	public static UpdateSecretRequest.Builder builder() {
		return new UpdateSecretRequest.Builder();
	}

	public static class Builder {
		private String id;
		private SecretPutDetails updateSecretPutDetails;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public UpdateSecretRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		/**
		 * Replaces id, body and callback together from the given request; a source request whose
		 * body is null clears any body set earlier.
		 */
		public  UpdateSecretRequest.Builder copy(UpdateSecretRequest o) {
			id(o.getId());

			updateSecretPutDetails(o.getUpdateSecretPutDetails());

			invocationCallback(o.getInvocationCallback());
			return this;
		}

		public UpdateSecretRequest build() {
			UpdateSecretRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Id of the Secret to update.
		*/
		public UpdateSecretRequest.Builder id(String id) {
			this.id = id;
			return this;
		}

		/**
		 * Create or modify the secret body.
		 */
		public UpdateSecretRequest.Builder updateSecretPutDetails(SecretPutDetails updateSecretPutDetails) {
			this.updateSecretPutDetails = updateSecretPutDetails;
			return this;
		}

		public UpdateSecretRequest buildWithoutInvocationCallback() {
			return new UpdateSecretRequest(id,updateSecretPutDetails);
		}

		@Override
		public String toString() {
			// Shows the body through its own toString, so whatever that prints appears here; the
			// callback is left out.
			return "UpdateSecretRequest.Builder(id=" + id + ", updateSecretPutDetails=" + updateSecretPutDetails + ")";
		}
	}
}
