/*
 * Describes an update to a transfer device's tracking state. The package and device labels select
 * the device, and an UpdateTransferDeviceTrackingState object carries the change. The nested
 * Builder collects these three values plus an invocation callback. build() passes the three values
 * to the package-private constructor and then attaches the callback through the inherited
 * BmcRequest setter. Getters are the only read path, and no member changes the fields after
 * construction.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferDeviceTrackingState;

import javax.ws.rs.client.Invocation;

public class TrackTransferDeviceRequest extends BmcRequest {
	private String transferPackageLabel;
	private String transferDeviceLabel;
	/**
	 * Holds the same object reference the builder held, since both the setter and the constructor
	 * assign it directly, so changes made to that object after build() show through this request.
	 */
	private UpdateTransferDeviceTrackingState updateTransferDeviceTrackingState;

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

	/**
	 * Update to the Transfer Device's tracking state.
	 */
	public UpdateTransferDeviceTrackingState getUpdateTransferDeviceTrackingState() {
		return updateTransferDeviceTrackingState;
	}

	/**
	 * Takes its values in the order package label, device label, tracking update, which is the
	 * order buildWithoutInvocationCallback passes them.
	 */
	TrackTransferDeviceRequest (String transferPackageLabel, String transferDeviceLabel, UpdateTransferDeviceTrackingState updateTransferDeviceTrackingState) {

		this.transferPackageLabel = transferPackageLabel;

		this.transferDeviceLabel = transferDeviceLabel;

		this.updateTransferDeviceTrackingState = updateTransferDeviceTrackingState;

	}

	public static TrackTransferDeviceRequest.Builder builder() {
		return new TrackTransferDeviceRequest.Builder();
	}

	public static class Builder {
		private String transferPackageLabel;
		private String transferDeviceLabel;
		private UpdateTransferDeviceTrackingState updateTransferDeviceTrackingState;

		private Consumer<Invocation.Builder> invocationCallback = null;

		public TrackTransferDeviceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}

		/**
		 * Carries the tracking update object over by reference too, so the copying builder and the
		 * source request share that object.
		 */
		public  TrackTransferDeviceRequest.Builder copy(TrackTransferDeviceRequest o) {
			transferPackageLabel(o.getTransferPackageLabel());
			transferDeviceLabel(o.getTransferDeviceLabel());
			updateTransferDeviceTrackingState(o.getUpdateTransferDeviceTrackingState());
			invocationCallback(o.getInvocationCallback());
			return this;
		}

		/**
		 * The request must exist before the callback can be set on it; reusing
		 * buildWithoutInvocationCallback makes both build paths create the request the same way.
		 */
		public TrackTransferDeviceRequest build() {
			TrackTransferDeviceRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(invocationCallback);
			return request;
		}

		Builder() {
		}

		/**
		* Transfer Package's label.
		*/
		public TrackTransferDeviceRequest.Builder transferPackageLabel(String transferPackageLabel) {
			this.transferPackageLabel = transferPackageLabel;
			return this;
		}

		/**
		* Transfer Device's label.
		*/
		public TrackTransferDeviceRequest.Builder transferDeviceLabel(String transferDeviceLabel) {
			this.transferDeviceLabel = transferDeviceLabel;
			return this;
		}

		/**
		* Update to the Transfer Device's tracking state.
		*/
		public TrackTransferDeviceRequest.Builder updateTransferDeviceTrackingState(UpdateTransferDeviceTrackingState updateTransferDeviceTrackingState) {
			this.updateTransferDeviceTrackingState = updateTransferDeviceTrackingState;
			return this;
		}

		public TrackTransferDeviceRequest buildWithoutInvocationCallback() {
			return new TrackTransferDeviceRequest(transferPackageLabel, transferDeviceLabel, updateTransferDeviceTrackingState);
		}

		@Override
		public String toString() {
			// The tracking update's own toString supplies its part of the text, and a null prints
			// as "null".
			return "TrackTransferDeviceRequest.Builder(transferPackageLabel=" + transferPackageLabel + ", transferDeviceLabel=" + transferDeviceLabel + ", updateTransferDeviceTrackingState=" + updateTransferDeviceTrackingState + ")";
		}
	}
}
