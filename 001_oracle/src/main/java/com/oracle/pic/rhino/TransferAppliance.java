/*
 * Declares the calls for transfer appliances: create, get, list, update, delete and reading an
 * encryption passphrase. Each call takes one request object and returns its matching response.
 * TransferApplianceClient implements it, and close comes from AutoCloseable.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.CreateTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceEncryptionPassphraseConverter;
import com.oracle.pic.rhino.internal.http.ListTransferAppliancesConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferApplianceConverter;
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
 * Transfer appliances of a job.
 */
public interface TransferAppliance extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * The client POSTs an empty map as the body, so what is sent comes from the request through
     * its converter.
     */
    CreateTransferApplianceResponse createTransferAppliance(CreateTransferApplianceRequest request);

    /**
     * The client sends this as a GET with no body.
     */
    GetTransferApplianceResponse getTransferAppliance(GetTransferApplianceRequest request);

    /**
     * Also a GET; the list converter builds the call from the request.
     */
    ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request);

    /**
     * Sent as a PUT that carries the request's UpdateTransferApplianceDetails.
     */
    UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request);

    /**
     * Sent as a DELETE with no body.
     */
    DeleteTransferApplianceResponse deleteTransferAppliance(DeleteTransferApplianceRequest request);

    /**
     * Sent as a GET like the other reads, with its own converter for the request and the response.
     */
    GetTransferApplianceEncryptionPassphraseResponse getTransferApplianceEncryptionPassphrase(GetTransferApplianceEncryptionPassphraseRequest request);
}
