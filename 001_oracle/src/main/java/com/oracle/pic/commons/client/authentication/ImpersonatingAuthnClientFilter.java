/*
 * Request filter that writes impersonation headers onto each outgoing request. The account and
 * subject are held as Optionals. An empty one leaves its header untouched, and a present one
 * replaces any value already there.
 */
package com.oracle.pic.commons.client.authentication;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Optional;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

import lombok.NonNull;

public class ImpersonatingAuthnClientFilter implements ClientRequestFilter {
    /**
     * These are public instance fields, not static constants, so they are read through a filter
     * instance.
     */
    public final String IMPERSONATED_ACCOUNT_HEADER_NAME = "opc-impersonated-account";
    public final String IMPERSONATED_SUBJECT_HEADER_NAME = "opc-impersonated-subject";

    @NonNull
    private final Optional<String> account;
    @NonNull
    private final Optional<String> subject;

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // We do not want to throw an error if the header is already present, just overwrite whatever's there.
        if (account.isPresent()) {
            requestContext.getHeaders().putSingle(IMPERSONATED_ACCOUNT_HEADER_NAME, account.get());
        }

        // Checked independently of the account, so a request can carry either header alone or
        // both.
        if (subject.isPresent()) {
            requestContext.getHeaders().putSingle(IMPERSONATED_SUBJECT_HEADER_NAME, subject.get());
        }
    }

    @ConstructorProperties({"account", "subject"})
    public ImpersonatingAuthnClientFilter(@NonNull Optional<String> account, @NonNull Optional<String> subject) {
        // The constructor checks by hand that neither Optional is null. A missing value must be
        // passed as Optional.empty().
        if (account == null) {
            throw new NullPointerException("account");
        }
        if (subject == null) {
            throw new NullPointerException("subject");
        }
        this.account = account;
        this.subject = subject;
    }
}
