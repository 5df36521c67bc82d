/*
 * Holds the display values for a newly created transfer device, including its encryption
 * passphrase, and can only be made through its Builder because the constructor is private. Builder
 * methods store each value and return the builder for chaining; build copies the values into a
 * fresh instance and is where the iSCSI IQN gets its fallback.
 */
package com.oracle.pic.rhino.cli.model;

import com.google.common.base.Strings;

public class NewTransferDeviceDisplay {
    public String Label;
    public String SerialNumber;
    // if value is empty string for some reason, return back "NotApplicable"; otherwise, standard IQN format
    public String iscsiIQN = null;
    public String Status;
    public String EncryptionPassphrase;

    public static class Builder {
        private String Label;
        private String SerialNumber;
        // if value is empty string for some reason, return back "NotApplicable"; otherwise, standard IQN format
        private String iscsiIQN = null;
        private String Status;
        private String EncryptionPassphrase;

        public Builder Label(String Label) {
            this.Label = Label;
            return this;
        }

        public Builder SerialNumber(String SerialNumber) {
            this.SerialNumber = SerialNumber;
            return this;
        }

        public Builder iscsiIQN(String iscsiIQN) {
            this.iscsiIQN = iscsiIQN;
            return this;
        }

        public Builder Status(String Status) {
            this.Status = Status;
            return this;
        }

        public Builder EncryptionPassphrase(String EncryptionPassphrase) {
            this.EncryptionPassphrase = EncryptionPassphrase;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several displays.
         */
        public NewTransferDeviceDisplay build() {
            NewTransferDeviceDisplay transferDeviceDisplay = new NewTransferDeviceDisplay();
            transferDeviceDisplay.EncryptionPassphrase = this.EncryptionPassphrase;
            transferDeviceDisplay.SerialNumber = this.SerialNumber;
            transferDeviceDisplay.Status = this.Status;
            transferDeviceDisplay.Label = this.Label;

            // A never-set value (null) and an empty string both end up as NotApplicable; any
            // non-empty value, even whitespace, is kept as it is.
            if (Strings.isNullOrEmpty(this.iscsiIQN)) {
                transferDeviceDisplay.iscsiIQN = "NotApplicable";
            } else {
                transferDeviceDisplay.iscsiIQN = this.iscsiIQN;
            }

            return transferDeviceDisplay;
        }
    }

    private NewTransferDeviceDisplay() {
    }
}
