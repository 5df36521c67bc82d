package com.oracle.pic.commons.s2s.client.sign;

import static org.junit.Assert.assertTrue;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A request signed by the caching signer verifies against the headers its Authorization header names.
 */
public class CachingRequestSignerTest {

    @Test
    public void postSignedWithAContentHeaderConfiguredVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        SimpleAuthenticationDetailsProvider auth = SimpleAuthenticationDetailsProvider.builder()
                .tenantId("t1").userId("u1").fingerprint("aa:bb")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8))).build();
        Map<String, List<String>> headersToSign = Collections.singletonMap("post",
                List.of("date", "(request-target)", "host", "content-type"));
        CachingRequestSigner signer = new CachingRequestSigner(headersToSign, auth, 10, Collections.emptyList());

        URI uri = URI.create("http://localhost:8080/items");
        Map<String, String> signed = signer.signRequest(uri, "POST",
                Map.of("content-type", List.of("application/json")), "{}");

        // rebuild the signing string from the headers the Authorization header lists, as a verifier does
        String authorization = signed.get("authorization");
        StringBuilder signing = new StringBuilder();
        for (String name : field(authorization, "headers").split(" ")) {
            signing.append(signing.length() == 0 ? "" : "\n").append(name).append(": ")
                    .append("(request-target)".equals(name) ? "post /items" : signed.get(name));
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(signing.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(authorization, verifier.verify(Base64.getDecoder().decode(field(authorization, "signature"))));
    }

    private static String field(String authorization, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization);
        return matcher.find() ? matcher.group(1) : "";
    }
}
