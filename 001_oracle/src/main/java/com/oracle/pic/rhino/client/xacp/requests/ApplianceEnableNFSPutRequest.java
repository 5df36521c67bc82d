/*
 * Holds the force flag, xaSerialId and xaAuth for enabling NFS on an appliance, and is built only
 * through the nested Builder, whose build() creates the request and then attaches the stored
 * invocation callback on the BmcRequest base.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Request to enable NFS on an appliance.
 * Use {@link Builder} to create a request instance.
 */
public class ApplianceEnableNFSPutRequest extends BmcRequest {
	/**
	 * Boxed Boolean, so null stands for no flag given, distinct from false; nothing in this class
	 * turns null into a default.
	 */
	private Boolean forceFlag;
	private String xaSerialId;
	private String xaAuth;

	ApplianceEnableNFSPutRequest(Boolean forceFlag, String xaSerialId, String xaAuth) {
		this.forceFlag = forceFlag;
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
	}

	public static ApplianceEnableNFSPutRequest.Builder builder() {
		return new ApplianceEnableNFSPutRequest.Builder();
	}
	public Boolean getForceFlag() {
		return this.forceFlag;
	}


	public String getXaSerialId() {
		return this.xaSerialId;
	}


	public String getXaAuth() {
		return this.xaAuth;
	}


	public static class Builder {

		private Boolean forceFlag;

		private String xaSerialId;

		private String xaAuth;
		/**
		 * Null until invocationCallback(...) is called, and build() hands the value to the base
		 * even when it is null.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ApplianceEnableNFSPutRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Replaces every value here, including the callback, with o's, so earlier setter calls on
		 * this builder are lost.
		 */
		public ApplianceEnableNFSPutRequest.Builder copy(ApplianceEnableNFSPutRequest o) {
			forceFlag(o.getForceFlag());
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		public ApplianceEnableNFSPutRequest build() {
			final ApplianceEnableNFSPutRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ApplianceEnableNFSPutRequest.Builder forceFlag(Boolean forceFlag) {
			this.forceFlag = forceFlag;
			return this;
		}

		public ApplianceEnableNFSPutRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ApplianceEnableNFSPutRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		/**
		 * Skips the callback step of build(), so the base class keeps its own default callback.
		 */
		public ApplianceEnableNFSPutRequest buildWithoutInvocationCallback() {
			return new ApplianceEnableNFSPutRequest(forceFlag, xaSerialId, xaAuth);
		}

		public String toString() {
			return "ApplianceEnableNFSPutRequest.Builder(forceFlag=" + forceFlag + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
		}
	}
}
