/*
 * Implements the transfer appliance client interface with no data behind it. Creating, reading,
 * listing, updating and deleting appliances, and fetching an appliance passphrase, each throw a
 * RuntimeException with the message "Not implemented", and close does nothing. The class holds no
 * state and never reads or writes OfflineStore, so any appliance call made through it ends in that
 * exception.
 */
package com.oracle.pic.rhino.common.client.offline;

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

/**
 * Holds no fields, so every instance behaves the same and construction has no side effects.
 */
public class OfflineTransferApplianceClient implements ITransferApplianceClient {
    @Override
    public CreateTransferApplianceResponse createAppliance(CreateTransferApplianceRequest request) {
        // Throws before reading the request, so a null request gives the same exception as a full
        // one.
        throw new RuntimeException("Not implemented");
    }

    @Override
    public GetTransferApplianceResponse getTransferApplianceInfo(GetTransferApplianceRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public GetTransferApplianceEncryptionPassphraseResponse getAppliancePassphrase(GetTransferApplianceEncryptionPassphraseRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public DeleteTransferApplianceResponse deleteAppliance(DeleteTransferApplianceRequest request) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Nothing is opened by this client, so there is nothing to release and repeated calls have no
     * effect.
     */
    @Override
    public void close() throws Exception {

    }
}
