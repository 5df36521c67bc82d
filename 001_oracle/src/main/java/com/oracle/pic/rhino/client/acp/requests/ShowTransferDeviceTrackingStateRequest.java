/*
 * Carries the package label and the device label needed to read a transfer device's tracking
 * state. A Builder collects the labels and an optional callback. build() constructs the request
 * and attaches the callback through the inherited BmcRequest setter, and the request exposes its
 * labels only through getters.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ShowTransferDeviceTrackingStateRequest extends BmcRequest {
	private String transferPackageLabel;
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

	ShowTransferDeviceTrackingStateRequest (String transferPackageLabel, String transferDeviceLabel) {

		this.transferPackageLabel = transferPackageLabel;

		this.transferDeviceLabel = transferDeviceLabel;

	}

	public static ShowTransferDeviceTrackingStateRequest.Builder builder() {
		return new ShowTransferDeviceTrackingStateRequest.Builder();
	}

	/**
	 * Keeps mutable state and returns itself from each setter, so calls chain; a setter called
	 * twice keeps the last value, and build() reads whatever is set at that moment.
	 */
	public static class Builder {
		private String transferPackageLabel;
		private String transferDeviceLabel;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public ShowTransferDeviceTrackingStateRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		/**
		 * Reads the request's public getters and its inherited getInvocationCallback, then routes
		 * each value through the matching setter, so afterwards the builder holds the same state
		 * as the request.
		 */
		public  ShowTransferDeviceTrackingStateRequest.Builder copy(ShowTransferDeviceTrackingStateRequest o) {
			transferPackageLabel(o.getTransferPackageLabel());
			transferDeviceLabel(o.getTransferDeviceLabel());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		public ShowTransferDeviceTrackingStateRequest build() {
			ShowTransferDeviceTrackingStateRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Transfer Package's label.
		*/
		public ShowTransferDeviceTrackingStateRequest.Builder transferPackageLabel(String transferPackageLabel) {
			this.transferPackageLabel = transferPackageLabel;
			return this;
		}

		/**
		* Transfer Device's label.
		*/
		public ShowTransferDeviceTrackingStateRequest.Builder transferDeviceLabel(String transferDeviceLabel) {
			this.transferDeviceLabel = transferDeviceLabel;
			return this;
		}

		/**
		 * Without the callback step of build(), the returned request holds only the two labels.
		 */
		public ShowTransferDeviceTrackingStateRequest buildWithoutInvocationCallback() {
			return new ShowTransferDeviceTrackingStateRequest(transferPackageLabel, transferDeviceLabel);
		}

		@Override
		public String toString() {
			return "ShowTransferDeviceTrackingStateRequest.Builder(transferPackageLabel=" + transferPackageLabel + ", transferDeviceLabel=" + transferDeviceLabel + ")";
		}
	}
}
