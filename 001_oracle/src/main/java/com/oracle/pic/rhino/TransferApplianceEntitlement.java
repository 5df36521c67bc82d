/*
 * Declares the blocking entitlement calls of a tenancy: point it at a service with setEndpoint,
 * then create, fetch or list, each taking one request object and returning its matching response.
 * Closing it releases whatever an implementation holds.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.CreateTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.internal.http.ListTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

/**
 * Appliance entitlements of a tenancy.
 */
public interface TransferApplianceEntitlement extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * Creates an entitlement; the client in this program sends it as a POST whose body is the
     * request's details object.
     */
    CreateTransferApplianceEntitlementResponse createTransferApplianceEntitlement(CreateTransferApplianceEntitlementRequest request);

    /**
     * Fetches one entitlement; the client sends it as a GET with no body.
     */
    GetTransferApplianceEntitlementResponse getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request);

    /**
     * Returns the list response for the request; the client also sends it as a GET.
     */
    ListTransferApplianceEntitlementResponse listTransferApplianceEntitlement(ListTransferApplianceEntitlementRequest request);
}
