/*
 * Maps each Algorithm value to the matching nimbus JWSAlgorithm constant, filled once in the
 * static block, and names the default RSA and MAC algorithms.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JWSAlgorithm;

import java.util.HashMap;
import java.util.Map;

//Utility class to wrap around JWSAlgorithm class.
class AlgorithmUtil {
    private static Map<Algorithm, JWSAlgorithm> algMap;
    final static Algorithm DEFAULT_RSA = Algorithm.RS256;
    final static Algorithm DEFAULT_MAC = Algorithm.HS256;

    static {
        algMap = new HashMap<>(Algorithm.values().length);
        algMap.put(Algorithm.RS256, JWSAlgorithm.RS256);
        algMap.put(Algorithm.RS512, JWSAlgorithm.RS512);
        algMap.put(Algorithm.HS256, JWSAlgorithm.HS256);
        algMap.put(Algorithm.HS512, JWSAlgorithm.HS512);
    }

    /**
     * Returns null for null, or for a value with no entry in the map.
     */
    static JWSAlgorithm getAlgorithm(Algorithm alg) {
        return algMap.get(alg);
    }
}
