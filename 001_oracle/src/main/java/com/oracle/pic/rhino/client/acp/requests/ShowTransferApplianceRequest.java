/*
 * Names one transfer appliance within one transfer job by their two labels for a lookup call. The
 * nested Builder gathers both labels and a callback. build() constructs the request through the
 * package-private constructor and then passes the callback to the inherited BmcRequest setter,
 * while buildWithoutInvocationCallback() stops after construction.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ShowTransferApplianceRequest extends BmcRequest {
	private String transferJobLabel;
	private String transferApplianceLabel;

	/**
	 * Transfer Job's label.
	 */
	public String getTransferJobLabel() {
		return transferJobLabel;
	}

	/**
	 * Transfer Appliance's label.
	 */
	public String getTransferApplianceLabel() {
		return transferApplianceLabel;
	}

	/**
	 * Stores both labels in argument order with no checks, so swapping the two strings at a call
	 * site still compiles but names a different job and appliance.
	 */
	ShowTransferApplianceRequest (String transferJobLabel, String transferApplianceLabel) {

		this.transferJobLabel = transferJobLabel;

		this.transferApplianceLabel = transferApplianceLabel;

	}

	public static ShowTransferApplianceRequest.Builder builder() {
		return new ShowTransferApplianceRequest.Builder();
	}

	public static class Builder {
		private String transferJobLabel;
		private String transferApplianceLabel;

		/**
		 * Starts null and reaches a request only through build(); toString leaves it out.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;

		public ShowTransferApplianceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		/**
		 * Copies both labels and the callback from an existing request, so a variant can be made
		 * with copy(o).transferApplianceLabel("b").build() while o keeps its own values.
		 */
		public  ShowTransferApplianceRequest.Builder copy(ShowTransferApplianceRequest o) {
			transferJobLabel(o.getTransferJobLabel());
			transferApplianceLabel(o.getTransferApplianceLabel());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		public ShowTransferApplianceRequest build() {
			ShowTransferApplianceRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Transfer Job's label.
		*/
		public ShowTransferApplianceRequest.Builder transferJobLabel(String transferJobLabel) {
			this.transferJobLabel = transferJobLabel;
			return this;
		}

		/**
		* Transfer Appliance's label.
		*/
		public ShowTransferApplianceRequest.Builder transferApplianceLabel(String transferApplianceLabel) {
			this.transferApplianceLabel = transferApplianceLabel;
			return this;
		}

		public ShowTransferApplianceRequest buildWithoutInvocationCallback() {
			return new ShowTransferApplianceRequest(transferJobLabel, transferApplianceLabel);
		}

		@Override
		public String toString() {
			return "ShowTransferApplianceRequest.Builder(transferJobLabel=" + transferJobLabel + ", transferApplianceLabel=" + transferApplianceLabel + ")";
		}
	}
}
