/*
 * Pairs a TransferDevice with the encryption passphrase generated for it, so the offline store
 * keeps the passphrase beside the device. Jackson writes and reads both fields through
 * @JsonProperty. equals and hashCode compare both fields, which makes OfflineStoreContent equality
 * include passphrases too.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.oracle.pic.rhino.model.TransferDevice;

import java.util.Objects;

public class OfflineTransferDevice {
    @JsonProperty
    private TransferDevice transferDevice;

    @JsonProperty
    private String encryptionPassphrase;

    /**
     * Leaves both fields null; Jackson can then fill them through the annotated fields.
     */
    public OfflineTransferDevice() {}

    public OfflineTransferDevice(TransferDevice transferDevice, String encryptionPassphrase) {
        this.transferDevice = transferDevice;
        this.encryptionPassphrase = encryptionPassphrase;
    }

    public TransferDevice getTransferDevice() {
        return transferDevice;
    }

    public String getEncryptionPassphrase() {
        return encryptionPassphrase;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OfflineTransferDevice that = (OfflineTransferDevice) o;
        return Objects.equals(transferDevice, that.transferDevice) &&
                Objects.equals(encryptionPassphrase, that.encryptionPassphrase);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transferDevice, encryptionPassphrase);
    }

}
