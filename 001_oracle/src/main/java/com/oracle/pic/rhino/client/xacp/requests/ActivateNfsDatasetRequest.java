/*
 * Carries a dataset name, xaSerialId, xaAuth and a Details body for the dataset activation call.
 * The constructor is package-private, so instances come from the nested Builder. Its setters
 * collect values, and build() makes the request through buildWithoutInvocationCallback() before
 * handing the stored callback to the BmcRequest base. Nothing is checked, so any value left unset
 * reaches the request as null.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.Details;

import javax.ws.rs.client.Invocation;

/**
 * Request to activate an NFS dataset.
 * Use {@link Builder} to create a request instance.
 */
public class ActivateNfsDatasetRequest extends BmcRequest {
	private String datasetName;
	private String xaSerialId;
	private String xaAuth;
	private Details details;

	/**
	 * Package-private, so code outside this package must go through builder().
	 */
	ActivateNfsDatasetRequest(String datasetName, String xaSerialId, String xaAuth, Details details) {
		this.datasetName = datasetName;
		this.xaSerialId = xaSerialId;
		this.xaAuth = xaAuth;
		this.details = details;
	}

	public static ActivateNfsDatasetRequest.Builder builder() {
		return new ActivateNfsDatasetRequest.Builder();
	}
	public String getDatasetName() {
		return this.datasetName;
	}


	public String getXaSerialId() {
		return this.xaSerialId;
	}


	public String getXaAuth() {
		return this.xaAuth;
	}


	public Details getDetails() {
		return this.details;
	}


	public static class Builder {

		private String datasetName;

		private String xaSerialId;

		private String xaAuth;

		private Details details;
		/**
		 * Starts null, and build() passes it to the base request as is, so a request built without
		 * setting it gets a null callback.
		 */
		private Consumer<Invocation.Builder> invocationCallback = null;
		public ActivateNfsDatasetRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
			this.invocationCallback = invocationCallback;
			return this;
		}
		/**
		 * Copies all four values and o's callback into this builder; the Details reference is
		 * shared with o, not duplicated.
		 */
		public ActivateNfsDatasetRequest.Builder copy(ActivateNfsDatasetRequest o) {
			datasetName(o.getDatasetName());
			xaSerialId(o.getXaSerialId());
			xaAuth(o.getXaAuth());
			details(o.getDetails());
			invocationCallback(o.getInvocationCallback());
			return this;
		}
		public ActivateNfsDatasetRequest build() {
			final ActivateNfsDatasetRequest request = buildWithoutInvocationCallback();
			request.setInvocationCallback(this.invocationCallback);
			return request;
		}
		Builder() {		}

		public ActivateNfsDatasetRequest.Builder datasetName(String datasetName) {
			this.datasetName = datasetName;
			return this;
		}

		public ActivateNfsDatasetRequest.Builder xaSerialId(String xaSerialId) {
			this.xaSerialId = xaSerialId;
			return this;
		}

		public ActivateNfsDatasetRequest.Builder xaAuth(String xaAuth) {
			this.xaAuth = xaAuth;
			return this;
		}

		public ActivateNfsDatasetRequest.Builder details(Details details) {
			this.details = details;
			return this;
		}

		/**
		 * Unlike build(), never calls setInvocationCallback, so the request keeps whatever
		 * callback the base class gives it by default.
		 */
		public ActivateNfsDatasetRequest buildWithoutInvocationCallback() {
			return new ActivateNfsDatasetRequest(datasetName, xaSerialId, xaAuth, details);
		}

		/**
		 * Lists the four values but leaves out the callback.
		 */
		public String toString() {
			return "ActivateNfsDatasetRequest.Builder(datasetName=" + datasetName + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ", details=" + details + ")";
		}
	}
}
