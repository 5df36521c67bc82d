/*
 * Bundles a key fingerprint with xaSerialId and xaAuth for the call that reads the object storage
 * auth info stored under that fingerprint. Callers build it through the nested Builder, whose
 * setters can be chained in any order because each only stores a value and returns the builder.
 * build() creates the request and then gives the saved callback to the BmcRequest base.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Request to get the object storage auth info for a key fingerprint.
 * Use {@link Builder} to create a request instance.
 */
public class ApplianceObjectStorageAuthInfoFingerprintGetRequest extends BmcRequest {
	/**
	 * Names the auth info entry to read, and is not checked for null or format.
	 */
	private String fingerprint;
	private String xaSerialId;
	private String xaAuth;

	ApplianceObjectStorageAuthInfoFingerprintGetRequest(String fingerprint, String xaSerialId, String xaAuth) {
		this.fingerprint = fingerprint;
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
	}

	public static ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder builder() {
		return new ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder();
	}
	public String getFingerprint() {
		return this.fingerprint;
	}


	public String getXaSerialId() {
		return this.xaSerialId;
	}


	public String getXaAuth() {
		return this.xaAuth;
	}


	public static class Builder {

		private String fingerprint;

		private String xaSerialId;

		private String xaAuth;
		/**
		 * Stays null unless invocationCallback(...) is called, and build() passes it on unchanged.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Overwrites this builder's fingerprint, xaSerialId, xaAuth and callback with o's, so it
		 * can serve as the starting point for a changed request.
		 */
		public ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder copy(ApplianceObjectStorageAuthInfoFingerprintGetRequest o) {
			fingerprint(o.getFingerprint());
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		public ApplianceObjectStorageAuthInfoFingerprintGetRequest build() {
			final ApplianceObjectStorageAuthInfoFingerprintGetRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder fingerprint(String fingerprint) {
			this.fingerprint = fingerprint;
			return this;
		}

		public ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		/**
		 * Creates the request from the three values without touching the callback, leaving the
		 * base class default in place.
		 */
		public ApplianceObjectStorageAuthInfoFingerprintGetRequest buildWithoutInvocationCallback() {
			return new ApplianceObjectStorageAuthInfoFingerprintGetRequest(fingerprint, xaSerialId, xaAuth);
		}

		public String toString() {
			return "ApplianceObjectStorageAuthInfoFingerprintGetRequest.Builder(fingerprint=" + fingerprint + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
		}
	}
}
