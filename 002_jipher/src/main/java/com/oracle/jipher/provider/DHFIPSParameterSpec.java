package com.oracle.jipher.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * This class specifies a Diffie-Hellman parameter set for use in Diffie-Hellman FIPS key-agreement.
 * 
 * This class is a wrapper around the {@link DHParameterSpec} class and introduces
 * an additional parameter for the Diffie-Hellman FIPS key agreement. 
 * The additional parameter is:
 * 
 * <ul>  
 * <li> the prime factor q of (p - 1)
 * </ul>
 */
public class DHFIPSParameterSpec extends DHParameterSpec {

    private BigInteger q;
    
    /**
     * Constructs a {@code DHFIPSParameterSpec} with the specified {@code p}, {@code q}
     * and {@code g} values.
     * 
     * @param p the specified {@code p}
     * @param q the specified {@code q}
     * @param g the specified {@code g}
     */
    public DHFIPSParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
        // Java requires the superclass call first, so p and g reach DHParameterSpec before the
        // null check below runs.
        super(p, g);
        // A null argument is rejected here, so getQ and the inherited getters never return null
        // for a constructed instance.
        if (p==null || q==null || g==null)
            throw new IllegalArgumentException("p, q and g must be non-null");
        // BigInteger is immutable, so keeping the caller's reference is enough.
        this.q = q;
    }
    
    /**
     * Returns the prime factor integer q of (p-1).
     *
     * @return the prime factor integer q
     */
    public BigInteger getQ() {
        return q;
    }
}
