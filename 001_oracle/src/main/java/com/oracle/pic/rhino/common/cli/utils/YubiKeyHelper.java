package com.oracle.pic.rhino.common.cli.utils;

import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.pic.yk.Config;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Signs requests with the private key held on a Yubikey (PIV slot, read through the OpenSC PKCS#11
 * library). The key never leaves the device: the JVM's PKCS#11 provider asks it for each signature.
 */
public class YubiKeyHelper {
    private static final String[] SIGNED_HEADERS = {"date", "(request-target)", "host"};

    private static PrivateKey cachedKey;

    /**
     * Signer for the transfer service; like the object storage signer, the body is not signed.
     */
    public static RequestSigner getRequestSigner(AuthenticationDetailsProvider provider) throws Exception {
        return new KeySigner(loadKey(), provider.getKeyId());
    }

    /**
     * Signer for object storage, whose signatures never cover the body.
     */
    public static RequestSigner getCasperRequestSigner(AuthenticationDetailsProvider provider) throws Exception {
        return new KeySigner(loadKey(), provider.getKeyId());
    }

    /**
     * Opens the device once per run; the PIN is asked on the console.
     */
    private static synchronized PrivateKey loadKey() throws Exception {
        if (cachedKey != null) {
            return cachedKey;
        }
        String pkcs11Config = "name = Yubikey\nlibrary = " + Config.locateDefaultLibrary() + "\n";
        Provider provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11Config);
        Security.addProvider(provider);
        char[] pin = CliUtils.promptNoEcho("Yubikey PIN", 'q');
        if (pin == null) {
            throw new IllegalStateException("No Yubikey PIN given");
        }
        KeyStore ks = KeyStore.getInstance("PKCS11", provider);
        ks.load(new ByteArrayInputStream(new byte[0]), pin);
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (ks.isKeyEntry(alias)) {
                cachedKey = (PrivateKey) ks.getKey(alias, pin);
                return cachedKey;
            }
        }
        throw new IllegalStateException("No private key found on the Yubikey");
    }

    private static final class KeySigner implements RequestSigner {
        private final PrivateKey key;
        private final String keyId;

        KeySigner(PrivateKey key, String keyId) {
            this.key = key;
            this.keyId = keyId;
        }

        @Override
        public Map<String, String> signRequest(URI uri, String httpMethod, Map<String, List<String>> headers, Object body) {
            Map<String, String> added = new LinkedHashMap<>();
            String date = first(headers, "date");
            if (date == null) {
                date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
                added.put("date", date);
            }
            String host = first(headers, "host");
            if (host == null) {
                host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
                added.put("host", host);
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String target = httpMethod.toLowerCase(Locale.ROOT) + " " + path
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            String signingString = "date: " + date + "\n(request-target): " + target + "\nhost: " + host;
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(key);
                s.update(signingString.getBytes(StandardCharsets.UTF_8));
                added.put("authorization", "Signature version=\"1\",headers=\"" + String.join(" ", SIGNED_HEADERS)
                        + "\",keyId=\"" + keyId + "\",algorithm=\"rsa-sha256\",signature=\""
                        + Base64.getEncoder().encodeToString(s.sign()) + "\"");
            } catch (Exception e) {
                throw new RuntimeException("Yubikey signing failed: " + e.getMessage(), e);
            }
            return added;
        }

        private static String first(Map<String, List<String>> headers, String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }
}
