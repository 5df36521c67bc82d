/*
 * Adapts a TransferApplianceEntitlementClient to ITransferApplianceEntitlementClient, partly under
 * different method names. createEntitlement calls createTransferApplianceEntitlement, and
 * listTransferApplianceEntitlementSummary calls listTransferApplianceEntitlement. Requests and
 * responses pass through unchanged with no extra handling, so exceptions from the delegate reach
 * the caller. One constructor sets the delegate's endpoint, and the other keeps it as given.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.TransferApplianceEntitlementClient;
import com.oracle.pic.rhino.common.client.ITransferApplianceEntitlementClient;
import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

public class TransferApplianceEntitlementClientImpl implements ITransferApplianceEntitlementClient {

    private TransferApplianceEntitlementClient delegate;

    public TransferApplianceEntitlementClientImpl(
        TransferApplianceEntitlementClient applianceEntitlementClient, String endPoint) {
        this.delegate = applianceEntitlementClient;
        // Changes the passed-in client itself, so other holders of the same client also see the
        // new endpoint.
        this.delegate.setEndpoint(endPoint);
    }

    public TransferApplianceEntitlementClientImpl(
        TransferApplianceEntitlementClient applianceEntitlementClient) {
        // Leaves the delegate's endpoint as the caller configured it.
        this.delegate = applianceEntitlementClient;
    }

    @Override
    public CreateTransferApplianceEntitlementResponse
    createEntitlement(CreateTransferApplianceEntitlementRequest request) {
        return delegate.createTransferApplianceEntitlement(request);
    }

    @Override
    public GetTransferApplianceEntitlementResponse
    getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request) {
        return this.delegate.getTransferApplianceEntitlement(request);
    }

    @Override
    public ListTransferApplianceEntitlementResponse
    listTransferApplianceEntitlementSummary(ListTransferApplianceEntitlementRequest request) {
        // Despite the Summary in the interface name, both the call and the response type are the
        // plain list ones.
        return delegate.listTransferApplianceEntitlement(request);
    }

    @Override
    public void close() throws Exception {
        // Forwards close to the delegate, and any exception it throws propagates.
        if (delegate != null) {
            delegate.close();
        }
    }
}
