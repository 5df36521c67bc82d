/*
 * Identifies a transfer device inside a transfer package by two labels for a show call. The labels
 * go into the nested Builder, which passes them to the package-private constructor. build() also
 * hands the stored invocation callback to BmcRequest, so build() is the path to use when a
 * callback must travel with the request.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ShowTransferDeviceRequest extends BmcRequest {
	private String transferPackageLabel;
	/**
	 * Like the package label, it has no setter and only the constructor assigns it.
	 */
	private String transferDeviceLabel;

	/**
	 * Transfer Package's label.
	 */
	public String getTransferPackageLabel() {
		return transferPackageLabel;
	}

	/**
	 * Transfer Device's label.
	 */
	public String getTransferDeviceLabel() {
		return transferDeviceLabel;
	}

	ShowTransferDeviceRequest (String transferPackageLabel, String transferDeviceLabel) {

		this.transferPackageLabel = transferPackageLabel;

		this.transferDeviceLabel = transferDeviceLabel;

	}

	public static ShowTransferDeviceRequest.Builder builder() {
		return new ShowTransferDeviceRequest.Builder();
	}

	public static class Builder {
		private String transferPackageLabel;
		private String transferDeviceLabel;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public ShowTransferDeviceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		public  ShowTransferDeviceRequest.Builder copy(ShowTransferDeviceRequest o) {
			transferPackageLabel(o.getTransferPackageLabel());
			transferDeviceLabel(o.getTransferDeviceLabel());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		/**
		 * The request is built first and the callback set after, so the constructor never sees the
		 * callback; a null callback is passed on unchanged.
		 */
		public ShowTransferDeviceRequest build() {
			ShowTransferDeviceRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Transfer Package's label.
		*/
		public ShowTransferDeviceRequest.Builder transferPackageLabel(String transferPackageLabel) {
			this.transferPackageLabel = transferPackageLabel;
			return this;
		}

		/**
		* Transfer Device's label.
		*/
		public ShowTransferDeviceRequest.Builder transferDeviceLabel(String transferDeviceLabel) {
			this.transferDeviceLabel = transferDeviceLabel;
			return this;
		}

		public ShowTransferDeviceRequest buildWithoutInvocationCallback() {
			return new ShowTransferDeviceRequest(transferPackageLabel, transferDeviceLabel);
		}

		@Override
		public String toString() {
			// Prints only the two labels and leaves the callback out, so two builders that differ
			// only in their callback print the same text.
			return "ShowTransferDeviceRequest.Builder(transferPackageLabel=" + transferPackageLabel + ", transferDeviceLabel=" + transferDeviceLabel + ")";
		}
	}
}
