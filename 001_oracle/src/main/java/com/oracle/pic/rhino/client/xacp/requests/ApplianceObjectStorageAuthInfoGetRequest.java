/*
 * Holds only xaSerialId and xaAuth for the call that reads an appliance's object storage auth
 * info, with no fingerprint, unlike the fingerprint-scoped get and delete requests. The nested
 * Builder stores both strings unchecked, and build() constructs the request before attaching the
 * saved invocation callback to the BmcRequest base.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Request to get the object storage auth info of an appliance.
 * Use {@link Builder} to create a request instance.
 */
public class ApplianceObjectStorageAuthInfoGetRequest extends BmcRequest {
	private String xaSerialId;
	private String xaAuth;

	/**
	 * Package-private, so builder() is the entry point from other packages.
	 */
	ApplianceObjectStorageAuthInfoGetRequest(String xaSerialId, String xaAuth) {
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
	}

	public static ApplianceObjectStorageAuthInfoGetRequest.Builder builder() {
		return new ApplianceObjectStorageAuthInfoGetRequest.Builder();
	}
	public String getXaSerialId() {
		return this.xaSerialId;
	}


	public String getXaAuth() {
		return this.xaAuth;
	}


	public static class Builder {

		private String xaSerialId;

		private String xaAuth;
		/**
		 * Null by default, and build() forwards it to the request whatever its value.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ApplianceObjectStorageAuthInfoGetRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Copies both strings and o's callback, replacing anything set on this builder before.
		 */
		public ApplianceObjectStorageAuthInfoGetRequest.Builder copy(ApplianceObjectStorageAuthInfoGetRequest o) {
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		public ApplianceObjectStorageAuthInfoGetRequest build() {
			final ApplianceObjectStorageAuthInfoGetRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ApplianceObjectStorageAuthInfoGetRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ApplianceObjectStorageAuthInfoGetRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		public ApplianceObjectStorageAuthInfoGetRequest buildWithoutInvocationCallback() {
			return new ApplianceObjectStorageAuthInfoGetRequest(xaSerialId, xaAuth);
		}

		/**
		 * Shows both strings but not the callback.
		 */
		public String toString() {
			return "ApplianceObjectStorageAuthInfoGetRequest.Builder(xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
		}
	}
}
