/*
 * Describes an identity provider set up for a tenant, with its redirect URI, signing certificate,
 * protocol and service provider entity id, written to JSON without null fields and read while
 * ignoring unknown ones. Lombok supplies the getters, the builder and both constructors. Equality
 * and hashing use only id, name, tenantName, protocol and serviceProviderEntityId, so two
 * providers that differ only in tenantId, redirectUri or signingCertificate count as equal.
 */
package com.oracle.pic.identity.common.authentication.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.MoreObjects;

import javax.annotation.concurrent.Immutable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Immutable
public class IdentityProvider {
    /**
     * Protocol value for SAML 2.0 providers; protocol is a plain string, so this class accepts
     * other values too.
     */
    public static final String SAML2 = "SAML2";

    private String id;

    private String name;

    private String tenantName;
    private String tenantId;

    private String redirectUri;

    private String signingCertificate;

    private String protocol;


    private String serviceProviderEntityId;


    @Override
    public int hashCode() {
        // This must append the same fields as equals so that equal objects hash alike; a field
        // added to one must be added to the other.
        return new HashCodeBuilder()
                .append(id)
                .append(name)
                .append(tenantName)
                .append(protocol)
                .append(serviceProviderEntityId)
                .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IdentityProvider)) {
            return false;
        }
        final IdentityProvider other = (IdentityProvider) obj;
        return new EqualsBuilder()
                .append(id, other.getId())
                .append(name, other.getName())
                .append(tenantName, other.getTenantName())
                .append(protocol, other.getProtocol())
                .append(serviceProviderEntityId, other.getServiceProviderEntityId())
                .isEquals();
    }

    @Override
    public String toString() {
        // The signing certificate is left out of the string form.
        return MoreObjects.toStringHelper(this).add("id", id).add("name", name).add("protocol", protocol)
                .add("tenantId", tenantId).add("tenantName", tenantName).add("redirectUri", redirectUri)
                .add("serviceProviderEntityId", serviceProviderEntityId).toString();
    }
}
