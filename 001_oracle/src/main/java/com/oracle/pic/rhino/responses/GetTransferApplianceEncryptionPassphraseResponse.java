/*
 * Holds an appliance's passphrase object and request id, with no etag unlike its sibling
 * responses; Lombok supplies builder, getters and toString.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferApplianceEncryptionPassphrase;

/**
 * An appliance's passphrase.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferApplianceEncryptionPassphraseResponse {
    private String opcRequestId;
    private TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase;
}
