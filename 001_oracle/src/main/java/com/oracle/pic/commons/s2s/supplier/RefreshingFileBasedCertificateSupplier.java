/*
 * Supplies a leaf certificate with its private key, and an intermediate certificate through an
 * inner view, reloading both from files on a timer. The constructor loads and validity-checks
 * both, picks a refresh period from the leaf's remaining lifetime, and stores the pair in a shared
 * atomic reference. Every getter goes through a memoizing supplier. Once its period has lapsed,
 * the next call starts a background thread that rereads the files and swaps in a new pair. That
 * call returns at once, so callers keep seeing the old pair until the thread has stored the new
 * one.
 */
package com.oracle.pic.commons.s2s.supplier;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.oracle.bmc.auth.FileBasedX509CertificateSupplier;
import com.oracle.bmc.auth.X509CertificateSupplier;

import java.io.File;
import java.nio.file.Paths;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ConstantConditions")
public class RefreshingFileBasedCertificateSupplier implements X509CertificateSupplier {

    private static final Logger log = LoggerFactory.getLogger(RefreshingFileBasedCertificateSupplier.class);

    /**
     * Floor on the refresh period, so a nearly expired leaf is not reread more often than every
     * five minutes.
     */
    private static final long MIN_REFRESH_DURATION_MINUTES = 5;

    /**
     * The refresh period is the leaf's remaining lifetime divided by this value.
     */
    private static final long LIFE_REFRESH_DIVISOR = 3;

    private final Intermediate intermediate;

    /**
     * Keeps leaf and intermediate together in one object, so a reader never mixes a leaf from one
     * reload with an intermediate from another.
     */
    private final AtomicReference<LeafAndIntermediate> atomicReference;

    private final Supplier<AtomicReference<LeafAndIntermediate>> cacheSupplier;

    public RefreshingFileBasedCertificateSupplier(String certificatePath,
            String keyPath,
            String passphrase,
            String intermediatePath) {
        File certificate = Paths.get(Objects.requireNonNull(certificatePath)).toFile();
        File privateKey = Paths.get(Objects.requireNonNull(keyPath)).toFile();
        // A null passphrase stays null and is passed on unchanged to the file-based supplier.
        char[] passArray = passphrase == null ? null : passphrase.toCharArray();
        File intermediateCert = Paths.get(Objects.requireNonNull(intermediatePath)).toFile();

        var leafSupplier = new FileBasedX509CertificateSupplier(certificate, privateKey, passArray);
        RefreshingFileBasedCertificateSupplier.validateCertificate(leafSupplier.getCertificateAndKeyPair());

        // Loaded with no key file and no passphrase, so only the intermediate's certificate is
        // read.
        var intermediateSupplier = new FileBasedX509CertificateSupplier(intermediateCert, null, (char[]) null);
        RefreshingFileBasedCertificateSupplier.validateCertificate(intermediateSupplier.getCertificateAndKeyPair());

        // Calculate refresh duration between minimum tolerance and (total remaining lifetime / lifetime divisor)
        Duration lifeRemaining = Duration.between(Instant.now(),
                leafSupplier.getCertificateAndKeyPair().getCertificate().getNotAfter().toInstant());
        // Example: a leaf with 90 days left gives 30 days, or 43200 minutes, between refreshes.
        // With 10 minutes left, one third truncates to 3 minutes and the floor raises it to 5.
        long refreshDuration = Math.max(lifeRemaining.dividedBy(LIFE_REFRESH_DIVISOR).toMinutes(),
                MIN_REFRESH_DURATION_MINUTES);
        log.info("Leaf certificate expires in {} days.", lifeRemaining.toDays());
        log.info("Certificate files will be refreshed every {} minutes.", refreshDuration);

        this.intermediate = new Intermediate();
        this.atomicReference = new AtomicReference<>(LeafAndIntermediate.withLeafAndIntermediate(
                leafSupplier.getCertificateAndKeyPair(),
                intermediateSupplier.getCertificateAndKeyPair()));

        // Guava runs this on the first get and again on the first get after each period ends. So
        // the very first getter call also starts a reload thread, even though the pair was just
        // loaded above.
        this.cacheSupplier = Suppliers.memoizeWithExpiration(() -> {
            Thread updateThread = new Thread(() -> {
                log.info("Starting thread to refresh leaf and intermediate certificates.");
                leafSupplier.refresh(certificate, privateKey, passArray);
                intermediateSupplier.refresh(intermediateCert, null, (char[]) null);
                atomicReference.set(LeafAndIntermediate.withLeafAndIntermediate(
                        leafSupplier.getCertificateAndKeyPair(),
                        intermediateSupplier.getCertificateAndKeyPair()));
                log.info("Leaf and intermediate certificates refreshed.");
            });
            updateThread.start();
            // Returns the shared reference rather than a snapshot, so getters read whatever pair
            // the thread has stored by the time they dereference it.
            return atomicReference;
        }, refreshDuration, TimeUnit.MINUTES);
    }

    @Override
    public X509Certificate getCertificate() {
        return cacheSupplier.get().get().getLeaf().getCertificate();
    }

    @Override
    public RSAPrivateKey getPrivateKey() {
        return cacheSupplier.get().get().getLeaf().getPrivateKey();
    }

    @Override
    public CertificateAndPrivateKeyPair getCertificateAndKeyPair() {
        return cacheSupplier.get().get().getLeaf();
    }

    /**
     * Checks only the validity dates against the current time; an expired or not-yet-valid
     * certificate becomes an IllegalArgumentException.
     */
    private static void validateCertificate(CertificateAndPrivateKeyPair pair) {
        try {
            pair.getCertificate().checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            throw new IllegalArgumentException("Invalid certificate.", e);
        }
    }

    public Intermediate getIntermediate() {
        return intermediate;
    }

    @Value(staticConstructor = "withLeafAndIntermediate")
    private static final class LeafAndIntermediate {
        private final CertificateAndPrivateKeyPair leaf;
        private final CertificateAndPrivateKeyPair intermediate;
    }

    /**
     * Reads the intermediate from the same cached pair and shares the outer refresh schedule, so
     * calls here can also start a reload.
     */
    public class Intermediate implements X509CertificateSupplier {
        private Intermediate() {
        }

        @Override
        public X509Certificate getCertificate() {
            return cacheSupplier.get().get().getIntermediate().getCertificate();
        }

        @Override
        public RSAPrivateKey getPrivateKey() {
            return cacheSupplier.get().get().getIntermediate().getPrivateKey();
        }

        @Override
        public CertificateAndPrivateKeyPair getCertificateAndKeyPair() {
            return cacheSupplier.get().get().getIntermediate();
        }
    }
}
