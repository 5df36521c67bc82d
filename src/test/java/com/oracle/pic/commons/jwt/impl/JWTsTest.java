package com.oracle.pic.commons.jwt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTParseException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;

/**
 * A token signed with an RSA key verifies with its public key; a tampered or foreign one does not.
 */
public class JWTsTest {

    @Test
    public void signedTokenVerifiesAndTamperedTokenIsRejected() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        KeyPair otherKeys = generator.generateKeyPair();

        Date expiry = new Date((System.currentTimeMillis() / 1000 + 600) * 1000);
        String token = JWTs.RSABuilder((RSAPrivateKey) keys.getPrivate())
                .setKeyId("key-1").setSubject("user-1").setIssuer("authService").setExpiration(expiry)
                .setClaim("tenant", "tenant-1")
                .build().serialize();

        JWT parsed = JWTs.parser().parse(token);
        assertEquals("RS256", parsed.getHeader().getAlgorithm());
        assertEquals("key-1", parsed.getHeader().getKeyId().get());
        assertEquals("user-1", parsed.getClaims().getSubject().get());
        assertEquals("tenant-1", parsed.getClaims().getClaim("tenant").get());
        assertEquals(expiry, parsed.getClaims().getExpiration().get());
        assertTrue(JWTs.RSAVerifier((RSAPublicKey) keys.getPublic()).verify(parsed));
        assertFalse(JWTs.RSAVerifier((RSAPublicKey) otherKeys.getPublic()).verify(parsed));

        String[] parts = token.split("\\.");
        String forgedClaims = Base64.getUrlEncoder().withoutPadding().encodeToString(
                new String(Base64.getUrlDecoder().decode(parts[1])).replace("user-1", "admin").getBytes());
        JWT tampered = JWTs.parser().parse(parts[0] + "." + forgedClaims + "." + parts[2]);
        assertEquals("admin", tampered.getClaims().getSubject().get());
        assertFalse(JWTs.RSAVerifier((RSAPublicKey) keys.getPublic()).verify(tampered));
    }

    @Test(expected = JWTParseException.class)
    public void unsignedTokenIsNotAcceptedAsSigned() {
        String plain = JWTs.doNotUseForProduction_PlainBuilder().setSubject("user-1").build().serialize();
        JWTs.parser().parse(plain);
    }
}
