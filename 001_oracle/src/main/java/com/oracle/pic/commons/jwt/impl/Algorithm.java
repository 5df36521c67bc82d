package com.oracle.pic.commons.jwt.impl;

//These are all RFC standard algorithms this library currently supports.
enum Algorithm {
    /**
     * Every constant must also be mapped in AlgorithmUtil.
     */
    RS256,
    RS512,
    HS256,
    HS512
}
