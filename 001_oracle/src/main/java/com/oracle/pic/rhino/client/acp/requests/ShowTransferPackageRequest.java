/*
 * Names a transfer package inside a transfer job by two labels for a show call. Callers obtain a
 * Builder from builder(), set both labels, and call build(), which constructs the request and then
 * gives it the builder's invocation callback through the inherited BmcRequest setter.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ShowTransferPackageRequest extends BmcRequest {
	/**
	 * Set once by the constructor with no setter, so a different job label needs a new request,
	 * for example one made through Builder.copy.
	 */
	private String transferJobLabel;
	private String transferPackageLabel;

	/**
	 * Transfer Job's label.
	 */
	public String getTransferJobLabel() {
		return transferJobLabel;
	}

	/**
	 * Transfer Package's label.
	 */
	public String getTransferPackageLabel() {
		return transferPackageLabel;
	}

	ShowTransferPackageRequest (String transferJobLabel, String transferPackageLabel) {

		this.transferJobLabel = transferJobLabel;

		this.transferPackageLabel = transferPackageLabel;

	}

	public static ShowTransferPackageRequest.Builder builder() {
		return new ShowTransferPackageRequest.Builder();
	}

	/**
	 * Static nested class with a package-private constructor, so outside this package builder() is
	 * the only way to get one.
	 */
	public static class Builder {
		private String transferJobLabel;
		private String transferPackageLabel;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public ShowTransferPackageRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		public  ShowTransferPackageRequest.Builder copy(ShowTransferPackageRequest o) {
			transferJobLabel(o.getTransferJobLabel());
			transferPackageLabel(o.getTransferPackageLabel());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		/**
		 * A builder with no labels set still builds; both getters of the result return null, since
		 * neither build method checks its values.
		 */
		public ShowTransferPackageRequest build() {
			ShowTransferPackageRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Transfer Job's label.
		*/
		public ShowTransferPackageRequest.Builder transferJobLabel(String transferJobLabel) {
			this.transferJobLabel = transferJobLabel;
			return this;
		}

		/**
		* Transfer Package's label.
		*/
		public ShowTransferPackageRequest.Builder transferPackageLabel(String transferPackageLabel) {
			this.transferPackageLabel = transferPackageLabel;
			return this;
		}

		public ShowTransferPackageRequest buildWithoutInvocationCallback() {
			return new ShowTransferPackageRequest(transferJobLabel, transferPackageLabel);
		}

		@Override
		public String toString() {
			return "ShowTransferPackageRequest.Builder(transferJobLabel=" + transferJobLabel + ", transferPackageLabel=" + transferPackageLabel + ")";
		}
	}
}
