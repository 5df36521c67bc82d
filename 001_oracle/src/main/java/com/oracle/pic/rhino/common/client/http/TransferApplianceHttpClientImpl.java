/*
 * Adapts a TransferApplianceClient to ITransferApplianceClient, mapping each interface method to
 * the matching delegate call for create, get, passphrase lookup, list, update and delete. Some
 * names differ between the two sides: getTransferApplianceInfo calls getTransferAppliance, and
 * getAppliancePassphrase calls getTransferApplianceEncryptionPassphrase. Because of this,
 * searching by one name will not find the other. Requests and responses pass through unchanged.
 * One constructor sets the delegate's endpoint, and the other leaves it as given.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.TransferApplianceClient;
import com.oracle.pic.rhino.common.client.ITransferApplianceClient;
import com.oracle.pic.rhino.requests.CreateTransferApplianceRequest;
import com.oracle.pic.rhino.requests.DeleteTransferApplianceRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEncryptionPassphraseRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceRequest;
import com.oracle.pic.rhino.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceResponse;
import com.oracle.pic.rhino.responses.DeleteTransferApplianceResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEncryptionPassphraseResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceResponse;
import com.oracle.pic.rhino.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferApplianceResponse;

public class TransferApplianceHttpClientImpl implements ITransferApplianceClient {
    private TransferApplianceClient delegate;

    public TransferApplianceHttpClientImpl(TransferApplianceClient applianceClient, String endPoint) {
        this.delegate = applianceClient;
        // setEndpoint acts on the caller's client object, and a null client throws a
        // NullPointerException here.
        this.delegate.setEndpoint(endPoint);
    }

    public TransferApplianceHttpClientImpl(TransferApplianceClient applianceClient) {
        // Leaves the delegate's endpoint as the caller configured it.
        this.delegate = applianceClient;
    }

    @Override
    public CreateTransferApplianceResponse
    createAppliance(CreateTransferApplianceRequest request) {
        return delegate.createTransferAppliance(request);
    }

    @Override
    public GetTransferApplianceResponse
    getTransferApplianceInfo(GetTransferApplianceRequest request) {
        return delegate.getTransferAppliance(request);
    }

    @Override
    public GetTransferApplianceEncryptionPassphraseResponse
    getAppliancePassphrase(GetTransferApplianceEncryptionPassphraseRequest request) {
        // Returns the delegate's passphrase response object without reading or altering it.
        return delegate.getTransferApplianceEncryptionPassphrase(request);
    }

    @Override
    public ListTransferAppliancesResponse
    listTransferAppliances(ListTransferAppliancesRequest request) {
        return delegate.listTransferAppliances(request);
    }

    @Override
    public UpdateTransferApplianceResponse
    updateTransferAppliance(UpdateTransferApplianceRequest request) {
        return delegate.updateTransferAppliance(request);
    }

    @Override
    public DeleteTransferApplianceResponse
    deleteAppliance(DeleteTransferApplianceRequest request) {
        // deleteAppliance maps to deleteTransferAppliance, and createAppliance maps to
        // createTransferAppliance.
        return delegate.deleteTransferAppliance(request);
    }

    @Override
    public void close() throws Exception {
        // Forwards close to the delegate, and any exception it throws propagates.
        if (delegate != null) {
            delegate.close();
        }
    }
}
