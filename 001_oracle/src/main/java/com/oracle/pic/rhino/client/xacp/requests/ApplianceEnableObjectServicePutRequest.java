/*
 * Packages a force flag with xaSerialId and xaAuth for the call that enables the object service on
 * an appliance. The constructor is package-private, so callers get a builder(), chain the setters
 * and call build(). That call first makes the request from the three values and then sets the
 * callback on the BmcRequest base, which lets buildWithoutInvocationCallback() share the
 * construction step.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Request to enable the object service on an appliance.
 * Use {@link Builder} to create a request instance.
 */
public class ApplianceEnableObjectServicePutRequest extends BmcRequest {
	/**
	 * May be null when the builder never received a flag; it is kept boxed rather than defaulted
	 * to false.
	 */
	private Boolean forceFlag;
	private String xaSerialId;
	private String xaAuth;

	ApplianceEnableObjectServicePutRequest(Boolean forceFlag, String xaSerialId, String xaAuth) {
		this.forceFlag = forceFlag;
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
	}

	public static ApplianceEnableObjectServicePutRequest.Builder builder() {
		return new ApplianceEnableObjectServicePutRequest.Builder();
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
		 * Defaults to null, and build() gives whatever is stored here, including null, to the
		 * request.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ApplianceEnableObjectServicePutRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Reads o through its getters, so the callback copied is the one o's base class holds.
		 */
		public ApplianceEnableObjectServicePutRequest.Builder copy(ApplianceEnableObjectServicePutRequest o) {
			forceFlag(o.getForceFlag());
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		public ApplianceEnableObjectServicePutRequest build() {
			final ApplianceEnableObjectServicePutRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ApplianceEnableObjectServicePutRequest.Builder forceFlag(Boolean forceFlag) {
			this.forceFlag = forceFlag;
			return this;
		}

		public ApplianceEnableObjectServicePutRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ApplianceEnableObjectServicePutRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		public ApplianceEnableObjectServicePutRequest buildWithoutInvocationCallback() {
			return new ApplianceEnableObjectServicePutRequest(forceFlag, xaSerialId, xaAuth);
		}

		/**
		 * Describes the three values only and leaves out the callback.
		 */
		public String toString() {
			return "ApplianceEnableObjectServicePutRequest.Builder(forceFlag=" + forceFlag + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
		}
	}
}
