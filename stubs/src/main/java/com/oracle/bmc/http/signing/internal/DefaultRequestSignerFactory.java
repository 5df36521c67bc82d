// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory.
package com.oracle.bmc.http.signing.internal;

import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.DefaultRequestSigner;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;

import java.util.EnumMap;
import java.util.Map;

public class DefaultRequestSignerFactory implements RequestSignerFactory {
    private final SigningStrategy signingStrategy;

    public DefaultRequestSignerFactory(SigningStrategy signingStrategy) {
        this.signingStrategy = signingStrategy;
    }

    public static Map<SigningStrategy, RequestSignerFactory> createDefaultRequestSignerFactories() {
        Map<SigningStrategy, RequestSignerFactory> map = new EnumMap<>(SigningStrategy.class);
        for (SigningStrategy s : SigningStrategy.values()) {
            map.put(s, new DefaultRequestSignerFactory(s));
        }
        return map;
    }

    @Override
    public RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider provider) {
        if (!(provider instanceof BasicAuthenticationDetailsProvider)) {
            throw new IllegalArgumentException("Unsupported auth provider type: " + provider.getClass().getName());
        }
        return new DefaultRequestSigner((BasicAuthenticationDetailsProvider) provider, signingStrategy);
    }
}
