/*
 * Holds the request id and the encryption passphrase object for one appliance, filled through the
 * Lombok builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEncryptionPassphrase;

/**
 * An appliance's passphrase.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetEncryptionPassphraseResponse {
    private String opcRequestId;
    private TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase;
}
