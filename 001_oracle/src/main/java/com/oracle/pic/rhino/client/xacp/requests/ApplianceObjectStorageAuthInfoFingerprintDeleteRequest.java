/*
 * Collects a key fingerprint with xaSerialId and xaAuth for the call that deletes the object
 * storage auth info tied to that fingerprint. From outside the package the nested Builder is the
 * only route. Its setters store each value unchecked, and build() makes the request via
 * buildWithoutInvocationCallback() and then sets the saved callback on the BmcRequest base. copy()
 * refills the builder from an existing request.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Request to delete the object storage auth info for a key fingerprint.
 * Use {@link Builder} to create a request instance.
 */
public class ApplianceObjectStorageAuthInfoFingerprintDeleteRequest extends BmcRequest {
	/**
	 * Selects the entry to delete; any string, including null or empty, is accepted here.
	 */
	private String fingerprint;
	private String xaSerialId;
	private String xaAuth;

	ApplianceObjectStorageAuthInfoFingerprintDeleteRequest(String fingerprint, String xaSerialId, String xaAuth) {
		this.fingerprint = fingerprint;
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
	}

	public static ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder builder() {
		return new ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder();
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
		 * Held until build(), and setting it twice keeps only the last value.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Takes o's fingerprint too, so a copied builder targets the same entry unless
		 * fingerprint(...) is called again afterwards.
		 */
		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder copy(ApplianceObjectStorageAuthInfoFingerprintDeleteRequest o) {
			fingerprint(o.getFingerprint());
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		/**
		 * The callback is set after construction because the constructor takes only the three
		 * values.
		 */
		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest build() {
			final ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder fingerprint(String fingerprint) {
			this.fingerprint = fingerprint;
			return this;
		}

		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		public ApplianceObjectStorageAuthInfoFingerprintDeleteRequest buildWithoutInvocationCallback() {
			return new ApplianceObjectStorageAuthInfoFingerprintDeleteRequest(fingerprint, xaSerialId, xaAuth);
		}

		/**
		 * Prints the three stored values, with null ones shown as the text null, and omits the
		 * callback.
		 */
		public String toString() {
			return "ApplianceObjectStorageAuthInfoFingerprintDeleteRequest.Builder(fingerprint=" + fingerprint + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
		}
	}
}
