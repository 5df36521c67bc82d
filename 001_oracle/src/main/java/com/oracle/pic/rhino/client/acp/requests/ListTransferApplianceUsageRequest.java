/*
 * Carries a single tenant ID for a transfer-appliance usage listing call. Callers set it on the
 * nested Builder, and build() constructs the request and then passes the builder's invocation
 * callback to the inherited BmcRequest setter.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ListTransferApplianceUsageRequest extends BmcRequest {
	/**
	 * Only the constructor assigns it and there is no setter, so it stays as built; a null is kept
	 * as given.
	 */
	private String tenantId;

	/**
	 * The tenant ID.
	 */
	public String getTenantId() {
		return tenantId;
	}

	ListTransferApplianceUsageRequest (String tenantId) {

		this.tenantId = tenantId;

	}

	public static ListTransferApplianceUsageRequest.Builder builder() {
		return new ListTransferApplianceUsageRequest.Builder();
	}

	public static class Builder {
		private String tenantId;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public ListTransferApplianceUsageRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		public  ListTransferApplianceUsageRequest.Builder copy(ListTransferApplianceUsageRequest o) {
			tenantId(o.getTenantId());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		/**
		 * Each call makes a new request from the builder's current values, so tenantId("t1")
		 * followed by two build() calls yields two separate requests that both return "t1".
		 */
		public ListTransferApplianceUsageRequest build() {
			ListTransferApplianceUsageRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* The tenant ID.
		*/
		public ListTransferApplianceUsageRequest.Builder tenantId(String tenantId) {
			this.tenantId = tenantId;
			return this;
		}

		public ListTransferApplianceUsageRequest buildWithoutInvocationCallback() {
			return new ListTransferApplianceUsageRequest(tenantId);
		}

		@Override
		public String toString() {
			return "ListTransferApplianceUsageRequest.Builder(tenantId=" + tenantId + ")";
		}
	}
}
