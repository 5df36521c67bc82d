/*
 * Wraps a single passphrase string as an immutable value. Jackson deserializes it through the
 * nested Builder, whose passphrase setter stores the value and records "passphrase" in a set.
 * build() copies that set into the instance, so output through the "explicitlySetFilter" filter
 * can tell a set passphrase from an unset one.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(builder = PassphraseDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class PassphraseDetails {
    @JsonProperty("passphrase")
    private final String passphrase;
    /**
     * Contains "passphrase" only when the builder's setter was called, even if it was called with
     * null. It is final and initialized here, so it is never null.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    @ConstructorProperties({"passphrase"})
    public PassphraseDetails(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    /**
     * Compares the passphrase, then the explicit sets. A value built with passphrase(null) is not
     * equal to new PassphraseDetails(null), because only the first has "passphrase" in its set.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PassphraseDetails)) {
            return false;
        } else {
            PassphraseDetails other = (PassphraseDetails)o;
            Object this$passphrase = this.getPassphrase();
            Object other$passphrase = other.getPassphrase();
            if (this$passphrase == null) {
                if (other$passphrase != null) {
                    return false;
                }
            } else if (!this$passphrase.equals(other$passphrase)) {
                return false;
            }

            Object this$__explicitlySet__ = this.get__explicitlySet__();
            Object other$__explicitlySet__ = other.get__explicitlySet__();
            if (this$__explicitlySet__ == null) {
                if (other$__explicitlySet__ != null) {
                    return false;
                }
            } else if (!this$__explicitlySet__.equals(other$__explicitlySet__)) {
                return false;
            }
            return true;
        }
    }

    /**
     * With a null passphrase and an empty set, the result is 1 * 59 + 43 = 102, and then 102 * 59
     * + 0 = 6018, since an empty HashSet hashes to 0.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $passphrase = this.getPassphrase();
        result = result * 59 + ($passphrase == null ? 43 : $passphrase.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    public String toString() {
        return "PassphraseDetails(passphrase=" + this.getPassphrase() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    public static PassphraseDetails.Builder builder() {
        return new PassphraseDetails.Builder();
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("passphrase")
        private String passphrase;

        /**
         * Marks the name even when the value is null, so an explicit null is kept apart from an
         * unset property.
         */
        public PassphraseDetails.Builder passphrase(String passphrase) {
            this.passphrase = passphrase;
            this.__explicitlySet__.add("passphrase");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Copies the marked names into the new instance after construction, because the
         * constructor takes only the value.
         */
        public PassphraseDetails build() {
            PassphraseDetails __instance__ = new PassphraseDetails(this.passphrase);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public PassphraseDetails.Builder copy(PassphraseDetails o) {
            PassphraseDetails.Builder copiedBuilder = this.passphrase(o.getPassphrase());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
