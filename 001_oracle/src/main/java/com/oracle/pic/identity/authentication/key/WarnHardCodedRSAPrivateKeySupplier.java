package com.oracle.pic.identity.authentication.key;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fixed, published RSA key for local development only: every use is logged as a warning.
 */
public class WarnHardCodedRSAPrivateKeySupplier implements KeySupplier<RSAPrivateKey> {

    private static final Logger LOG = LoggerFactory.getLogger(WarnHardCodedRSAPrivateKeySupplier.class);

    private static final String PEM = String.join("\n",
            "-----BEGIN RSA PRIVATE KEY-----",
            "MIIEogIBAAKCAQEArkFdJSGx939m8ytpQ6eWkiAgc2eclG1S6KHTQI8obMV4URnm",
            "mNLsFex1yJ55P5YMAWspkNWZwxPULh6rl4kuZcZmSHRHq46fC4WFkMvbu5/+DEqp",
            "HLh71s1UF/jRgdC/BYECiIvRknqOOw+HQp/tf9MUgIu4UiuR11CO6NVVyxPRQbwC",
            "4ARFiATtXgdJTqvEi5JB4tLD+JZYDkB+YOk0Onz/PgS/ZhwdTvbwWqG78wP+bzZn",
            "r4lm7q2F0eQPzSWEu3jhWotTv3oXnVbbZnLhBjOiPgj0Xet9Ldjm4GkI0I2yI6VP",
            "ZSeW2jH/DQ7YVTTJzxYDuXYsPH05pROZqXd5PwIDAQABAoH/Fp+bwlgQGpHv4ACh",
            "KgXHPJ1Nfk/hM37+FXk97WBy2GkAw2vWEfPXLCnsE1x/zTQgaF+Vk2drX/yYHRPr",
            "x3awbbwlSAz5Jisu9DvGqP8s7RrsvyUNSPdnUoLBv9REAMXPL5ArRAhcXFCNC80Z",
            "/ydYjLJ14sFOkf4xEsoLIiIJt1p04eH9JK4y2IpXlKSJeqV5addJcRydC53XmnuX",
            "NL0jZLxAHhVOa3KOnLfQQ5G2V3ah8xYikRRJ7V/aMsPW6FsMMLRI4ovoH9naI7G9",
            "4h8Q7x0/zcDhL4YzKtNmjPBTEm+j3QiZlWn8iBuApB222NrV9gyT1OtNrb/YhLy1",
            "HdOlAoGBAO9pNXBg85TSf8tG+fk/CT4CnItKnmfHxzJHgIgE9z1+yYsjTxacahTa",
            "zSkWiVj+Gwx6TOGXbAKMONozEa4gE2ML10JJjT8BT8tD01IqSX+UUBXxgR9eqNdi",
            "C0JWm+pZC/80OXZI/cF+T9wkE32x2AE6I+QGDF+0fCs/o76Fs4KVAoGBALpUZEvC",
            "RWRLSu58HAOEzAf/8bzt6b+32sGSyjk2V37vwLxh61nrAkZsXnFCxNujFovcudkI",
            "Er+/pzeGm8Thr8PkNzK//+NjZq23NJc7MHV9eLyQNYuvvCGVsIpUg7GJxMcgjcb6",
            "aLxw2ShK+3R2CRT+06Acou48Mh8u4do9ckuDAoGBAJH5/HOBKgRcNT+lD1ZCcUg2",
            "H21vGhb9YR/vKRfGr1n3rLwB039d7/C3WNDsxOJWTffVunry8RC8nw2sheM9+5Qw",
            "7Bem8VCxZA30VS2MSzRXIl2+25RdC2YIigTw+jByCzaYiVDuQItykQ8RkDDb93EI",
            "Gko2xeS1D+Du9NB+hW3hAoGAXCsWmar1bFEaNbHKoar0yhg+2bfN4nnticc0pOxO",
            "h4nNCuJc6tOnAnLknJ3shsC7jF+YxtSJgbQp4PuC3fbNXNbsvvvedfpbdh6jsxMi",
            "O1vfd1bWRcyeAPbspuB7bDy7y8w8lWqUmHIx2Q6OJ+OjRnFu+UpxBetc17P3IF84",
            "xEUCgYEAwzJh+MMEh3jB12YXbLfp+2vQ+v0yWsjo4RlYOP+vIkIlLM1CZnhX/Ltf",
            "zioSSQGGSmzMsk24/WDA8FyowaSR6hcUKl3TfKfBJw+k6VDOcSRFMiP15Dw6n6oN",
            "mTY0gm1B2B1XE3TWoeF1BAWil3ra2rmNRYTuKGCIuzTZH5TOtlA=",
            "-----END RSA PRIVATE KEY-----");

    private final RSAPrivateKey key =
            PEMFileRSAPrivateKeySupplier.newInstance(PEM.getBytes(StandardCharsets.US_ASCII)).getKey("").get();

    @Nonnull
    @Override
    public Optional<RSAPrivateKey> getKey(@Nonnull String keyId) {
        LOG.warn("Signing with the hard-coded development key (key id {}); never use it outside local tests", keyId);
        return Optional.of(key);
    }
}
