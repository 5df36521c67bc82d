/*
 * Declares create, get, list, update and delete calls for transfer appliances, plus a separate
 * call for an appliance's encryption passphrase. Each takes one request object and returns its
 * matching response. It extends AutoCloseable and is held in CcpClientHolder's xaClient field,
 * which is closed with the other CCP clients.
 */
package com.oracle.pic.rhino.common.client;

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

public interface ITransferApplianceClient extends AutoCloseable {
    CreateTransferApplianceResponse createAppliance(CreateTransferApplianceRequest request);

    GetTransferApplianceResponse getTransferApplianceInfo(GetTransferApplianceRequest request);

    /**
     * Passphrase retrieval is a separate call, with its own request and response types apart from
     * getTransferApplianceInfo.
     */
    GetTransferApplianceEncryptionPassphraseResponse getAppliancePassphrase(
            GetTransferApplianceEncryptionPassphraseRequest request);

    ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request);

    UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request);

    DeleteTransferApplianceResponse deleteAppliance(DeleteTransferApplianceRequest request);

}
