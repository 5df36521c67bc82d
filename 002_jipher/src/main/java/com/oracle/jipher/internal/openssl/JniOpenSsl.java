/*
 * Exposes a native cryptographic library to Java through JNI. Most operations appear twice: once
 * as a native method that takes raw long handles, and once as a Java wrapper. The wrapper takes an
 * MdCtx, Pkey, PkeyCtx, CipherCtx or MacCtx object, reads its ptr field and forwards it, with the
 * other arguments unchanged, to the native overload. The class has no fields, so an instance holds
 * no state of its own and every lasting object lives on the native side behind a long. Handles
 * returned by one call are passed back into later calls, and the methods named Free take a handle
 * and declare no checked exception.
 */
package com.oracle.jipher.internal.openssl;

import java.security.InvalidKeyException;

public final class JniOpenSsl implements OpenSsl, OpenSslTesting {

    /**
     * Native methods are bound to their implementations by class, name and parameter types.
     * Renaming one, moving the class or changing a signature breaks that link even when the Java
     * code still compiles.
     */
    @Override
    public native void configure(String configName, String configValue);

    @Override
    public String configInfo() {
        // The interface name and the native entry point differ here. Renaming libraryInfo or
        // changing its signature breaks configInfo, even though configInfo itself stays unchanged.
        return libraryInfo();
    }

    private native String libraryInfo();

    /**
     * This method and the two boolean methods below return results straight from native code. The
     * class has no field to cache a value in, so every call crosses JNI again.
     */
    @Override
    public native String versionString();

    @Override
    public native boolean runSelfTest();

    @Override
    public native boolean isFipsValid();

    /**
     * The int type and the name string are passed unchanged. The result comes back as a bare long,
     * not a wrapper object.
     */
    @Override
    public native long evpFetch(int type, String name) throws OpenSslException;

    /**
     * The new context is returned as a raw long. The MdCtx overloads below only read an existing
     * ptr and never create one.
     */
    @Override
    public native long evpMdCtxNew() throws OpenSslException;

    /**
     * The method is void and receives the destination as a long by value. It cannot hand back a
     * new handle, so outCxt must already refer to a valid context.
     */
    @Override
    public native void evpMdCtxCopy(long mdCtx, long outCxt) throws OpenSslException;

    @Override
    public void evpMdCtxCopy(MdCtx mdCtx, MdCtx outCtx) throws OpenSslException {
        evpMdCtxCopy(mdCtx.ptr, outCtx.ptr);
    }

    /**
     * The free methods declare no checked exception, so callers can use them in cleanup code
     * without a try block.
     */
    @Override
    public native void evpMdCtxFree(long ptr);

    @Override
    public native void evpDigestInit(long mdCtxPtr, long mdPtr) throws OpenSslException;

    @Override
    public void evpDigestInit(MdCtx mdCtx, long mdPtr) throws OpenSslException  {
        evpDigestInit(mdCtx.ptr, mdPtr);
    }

    /**
     * Callers pass the whole array plus an offset and length, so they can feed a slice without
     * copying it. The range is not checked in Java before it reaches native code.
     */
    @Override
    public native void evpDigestUpdate(long mdCtxPtr, byte[] data, int offset, int length) throws OpenSslException;

    @Override
    public void evpDigestUpdate(MdCtx mdCtx, byte[] data, int offset, int length) throws OpenSslException   {
        evpDigestUpdate(mdCtx.ptr, data, offset, length);
    }

    @Override
    public native int evpDigestFinal(long mdCtxPtr, byte[] digest, int offset) throws OpenSslException;

    @Override
    public int evpDigestFinal(MdCtx mdCtx, byte[] digest, int offset) throws OpenSslException {
        return evpDigestFinal(mdCtx.ptr, digest, offset);
    }

    @Override
    public native long evpDigestSignInit(long mdCtxPtr, String mdAlgStr, long pkeyPtr) throws OpenSslException;

    @Override
    public long evpDigestSignInit(MdCtx mdCtx, String mdAlgStr, Pkey pkey) throws OpenSslException {
        return evpDigestSignInit(mdCtx.ptr, mdAlgStr, pkey.ptr);
    }

    @Override
    public native long evpDigestVerifyInit(long mdCtxPtr, String mdAlgStr, long pkeyPtr) throws OpenSslException;

    @Override
    public long evpDigestVerifyInit(MdCtx mdCtx, String mdAlgStr, Pkey pkey) throws OpenSslException    {
        return evpDigestVerifyInit(mdCtx.ptr, mdAlgStr, pkey.ptr);
    }

    @Override
    public native void evpDigestSignUpdate(long ptr, byte[] data, int offset, int length) throws OpenSslException;

    @Override
    public void evpDigestSignUpdate(MdCtx mdCtx, byte[] data, int offset, int length) throws OpenSslException {
        evpDigestSignUpdate(mdCtx.ptr, data, offset, length);
    }

    @Override
    public native void evpDigestVerifyUpdate(long ptr, byte[] data, int offset, int length) throws OpenSslException;

    @Override
    public void evpDigestVerifyUpdate(MdCtx mdCtx, byte[] data, int offset, int length) throws OpenSslException   {
        evpDigestVerifyUpdate(mdCtx.ptr, data, offset, length);
    }

    @Override
    public native byte[] evpDigestSignFinal(long mdCtxPtr) throws OpenSslException;

    @Override
    public byte[] evpDigestSignFinal(MdCtx mdCtx) throws OpenSslException   {
        return evpDigestSignFinal(mdCtx.ptr);
    }

    @Override
    public native boolean evpDigestVerifyFinal(long mdCtxPtr, byte[] sigBytes, int offset, int sigSize) throws OpenSslException;

    @Override
    public boolean evpDigestVerifyFinal(MdCtx mdCtx, byte[] sigBytes, int offset, int sigSize) throws OpenSslException {
        return evpDigestVerifyFinal(mdCtx.ptr, sigBytes, offset, sigSize);
    }

    /**
     * The method is void, so results reach the caller only through the given slice of the array.
     * It has no wrapper overload because it uses no context handle.
     */
    @Override
    public native void randBytes(byte[] rndBytes, int offset, int length) throws OpenSslException;

    /**
     * Creates a key context from an algorithm name alone. evpPkeyCtxNew, below, starts from an
     * existing key handle instead. Both return the context as a raw long.
     */
    @Override
    public native long evpPkeyCtxNewName(final String algName) throws OpenSslException;

    @Override
    public native long evpPkeyCtxNew(long pkeyPtr) throws OpenSslException;

    @Override
    public long evpPkeyCtxNew(Pkey pkey) throws OpenSslException {
        return evpPkeyCtxNew(pkey.ptr);
    }

    @Override
    public native void evpPkeyFree(long ptr);

    @Override
    public native void evpPkeyCtxFree(long ptr);

    @Override
    public native void evpPkeySignInit(long ctxPtr) throws OpenSslException;

    @Override
    public void evpPkeySignInit(PkeyCtx pCtx) throws OpenSslException   {
        evpPkeySignInit(pCtx.ptr);
    }

    @Override
    public native byte[] evpPkeySign(long pkeyCtxPtr, byte[] tbs, int offset, int length) throws OpenSslException;

    @Override
    public byte[] evpPkeySign(PkeyCtx pkeyCtx, byte[] tbs, int offset, int length) throws OpenSslException {
        return evpPkeySign(pkeyCtx.ptr, tbs, offset, length);
    }

    @Override
    public native void evpPkeyVerifyInit(long ctxPtr) throws OpenSslException;

    @Override
    public void evpPkeyVerifyInit(PkeyCtx pCtx) throws OpenSslException {
        evpPkeyVerifyInit(pCtx.ptr);
    }

    @Override
    public boolean evpPkeyVerify(PkeyCtx pkeyCtx, byte[] sigBytes, int firstOffset, int firstLength, byte[] tbs, int secondOffset, int secondLength) throws OpenSslException {
        return evpPkeyVerify(pkeyCtx.ptr, sigBytes, firstOffset, firstLength, tbs, secondOffset, secondLength);
    }

    @Override
    public native boolean evpPkeyVerify(long pkeyCtxPtr, byte[] sigBytes, int firstOffset, int firstLength, byte[] tbs, int secondOffset, int secondLength) throws OpenSslException;

    @Override
    public native void evpKeyGenInit(long ctxPtr) throws OpenSslException;

    @Override
    public void evpKeyGenInit(PkeyCtx pCtx) throws OpenSslException  {
        evpKeyGenInit(pCtx.ptr);
    }

    @Override
    public native long evpKeyGen(long ptr) throws OpenSslException;

    @Override
    public long evpKeyGen(PkeyCtx pCtx) throws OpenSslException  {
        return evpKeyGen(pCtx.ptr);
    }

    @Override
    public native void evpPkeyCtxSetRsaKeyGenBits(long ctxPtr, int bits) throws OpenSslException;

    @Override
    public void evpPkeyCtxSetRsaKeyGenBits(PkeyCtx pCtx, int bits) throws OpenSslException {
        evpPkeyCtxSetRsaKeyGenBits(pCtx.ptr, bits);
    }

    @Override
    public native void evpPkeyCtxSetRsaKeyGenPubExp(long ctxPtr, byte[] bytes) throws OpenSslException;

    @Override
    public void evpPkeyCtxSetRsaKeyGenPubExp(PkeyCtx pCtx, byte[] bytes) throws OpenSslException {
        evpPkeyCtxSetRsaKeyGenPubExp(pCtx.ptr, bytes);
    }

    @Override
    public native void evpPkeyCtxSetDsaParamgenBits(long ctxPtr, int pLenbits, int qLenBits) throws OpenSslException;

    @Override
    public void evpPkeyCtxSetDsaParamgenBits(PkeyCtx pCtx, int pLenbits, int qLenBits) throws OpenSslException {
        evpPkeyCtxSetDsaParamgenBits(pCtx.ptr, pLenbits, qLenBits);
    }

    @Override
    public native void evpParamGenInit(long ctxPtr) throws OpenSslException;

    @Override
    public void evpParamGenInit(PkeyCtx pCtx) throws OpenSslException {
        evpParamGenInit(pCtx.ptr);
    }

    @Override
    public native long evpParamGen(long ctxPtr) throws OpenSslException;

    @Override
    public long evpParamGen(PkeyCtx pCtx) throws OpenSslException {
        return evpParamGen(pCtx.ptr);
    }

    @Override
    public native void evpPkeyCtxSetRsaPadding(long ctxPtr, int padMode) throws OpenSslException;

    @Override
    public void evpPkeyCtxSetRsaPadding(PkeyCtx pCtx, int padMode) throws OpenSslException  {
        evpPkeyCtxSetRsaPadding(pCtx.ptr, padMode);
    }

    @Override
    public native void evpPkeyCtxSetRsaPssSaltlen(long ctxPtr, int saltLen) throws OpenSslException;

    @Override
    public native void evpPkeyCtxSetOaepParamsEx(long ctxPtr, String mdName, String mgf1Name, byte[] label)
            throws OpenSslException;

    @Override
    public void evpPkeyCtxSetOaepParamsEx(PkeyCtx pCtx, String mdName, String mgf1Name,
                                                 byte[] label) throws OpenSslException {
        evpPkeyCtxSetOaepParamsEx(pCtx.ptr, mdName, mgf1Name, label);
    }

    @Override
    public native void evpPkeyDeriveInit(long ctxPtr) throws OpenSslException;

    @Override
    public void evpPkeyDeriveInit(PkeyCtx pCtx) throws OpenSslException {
        evpPkeyDeriveInit(pCtx.ptr);
    }

    @Override
    public byte[] evpPkeyDerive(PkeyCtx pkeyCtx, Pkey peerKey) throws OpenSslException {
        return evpPkeyDerive(pkeyCtx.ptr, peerKey.ptr);
    }

    @Override
    public native byte[] evpPkeyDerive(long pkeyCtxPtr, long pkeyPtr) throws OpenSslException;

    @Override
    public native long evpCipherCtxNew() throws OpenSslException;

    @Override
    public native void evpCipherCtxFree(long cipherCtxPtr);

    @Override
    public native void evpCipherCtxCtrl(long cipherCtxPtr, int type, int arg, byte[] ptr, int offset, boolean noReturn) throws OpenSslException;

    @Override
    public void evpCipherCtxCtrl(CipherCtx cipherCtx, int type, int arg, byte[] ptr, int offset, boolean noReturn) throws OpenSslException {
        evpCipherCtxCtrl(cipherCtx.ptr, type, arg, ptr, offset, noReturn);
    }

    @Override
    public native void evpCipherInitEx(long cipherCtxPtr, long cipherPtr, boolean opModeEncrypt, byte[] key, byte[] iv, boolean procPad) throws OpenSslException;

    @Override
    public void evpCipherInitEx(CipherCtx cipherCtx, long cipherPtr, boolean opModeEncrypt, byte[] key, byte[] iv, boolean procPad) throws OpenSslException  {
        evpCipherInitEx(cipherCtx.ptr, cipherPtr, opModeEncrypt, key, iv, procPad);
    }

    @Override
    public native int evpCipherUpdate(long cipherCtxPtr, byte[] in, int offset, int length, byte[] out, int outOffset) throws OpenSslException;

    @Override
    public int evpCipherUpdate(CipherCtx cipherCtx, byte[] in, int offset, int length, byte[] out, int outOffset) throws OpenSslException {
        return evpCipherUpdate(cipherCtx.ptr, in, offset, length, out, outOffset);
    }

    @Override
    public native void evpCipherUpdateAadEx(long cipherCtxPtr, byte[] in, int offset, int length) throws OpenSslException;

    @Override
    public void evpCipherUpdateAadEx(CipherCtx cipherCtx, byte[] in, int offset, int length) throws OpenSslException  {
        evpCipherUpdateAadEx(cipherCtx.ptr, in, offset, length);
    }

    @Override
    public native int evpCipherFinal(long cipherCtxPtr, byte[] out, int outOffset) throws OpenSslException;

    @Override
    public int evpCipherFinal(CipherCtx cipherCtx, byte[] out, int outOffset) throws OpenSslException {
        return evpCipherFinal(cipherCtx.ptr, out, outOffset);
    }

    @Override
    public native void evpPkeyCipherInitEx(long pkeyCtxPtr, boolean encrypt) throws OpenSslException;

    @Override
    public void evpPkeyCipherInitEx(PkeyCtx pkeyCtx, boolean encrypt) throws OpenSslException {
        evpPkeyCipherInitEx(pkeyCtx.ptr, encrypt);
    }

    @Override
    public int evpPkeyCipherFinalEx(PkeyCtx pkeyCtx, boolean doEncrypt, byte[] in1, int inOffset,
                                           int in1Length, byte[] in2, int in2Offset) throws OpenSslException  {
        return evpPkeyCipherFinalEx(pkeyCtx.ptr, doEncrypt, in1, inOffset, in1Length, in2, in2Offset);
    }

    @Override
    public native int evpPkeyCipherFinalEx(long pkeyCtxPtr, boolean doEncrypt, byte[] in1, int inOffset, int in1Length, byte[] in2, int in2Offset) throws OpenSslException;

    @Override
    public byte[] jphPkeyPub2Der(Pkey pkey) throws OpenSslException {
        return jphPkeyPub2Der(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyPub2Der(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyPriv2Der(Pkey pkey) throws OpenSslException {
        return jphPkeyPriv2Der(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyPriv2Der(long pkeyPtr) throws OpenSslException;

    /**
     * Both decoders report errors as java.security.InvalidKeyException instead of
     * OpenSslException, so callers need a different catch. Each decoder takes the int pkeyType
     * first and returns the key as a raw long.
     */
    @Override
    public native long jphDer2PkeyPub(int pkeyType, byte[] derSpki) throws InvalidKeyException;

    @Override
    public native long jphDer2PkeyPriv(int pkeyType, byte[] derPki) throws InvalidKeyException;

    @Override
    public byte[][] jphPkeyRsaGetKey(Pkey pkey) throws OpenSslException {
        return jphPkeyRsaGetKey(pkey.ptr);
    }

    @Override
    public native byte[][] jphPkeyRsaGetKey(long pkeyPtr) throws OpenSslException;

    @Override
    public long jphPkeyRsaPriv2Pub(Pkey pkey) throws OpenSslException {
        return jphPkeyRsaPriv2Pub(pkey.ptr);
    }

    @Override
    public native long jphPkeyRsaPriv2Pub(long privRsaKey) throws OpenSslException;

    @Override
    public native long jphPkeyNewRsaPub(byte[] n, byte[] e) throws OpenSslException;

    @Override
    public native long jphPkeyNewRsaPriv(byte[] n, byte[] e, byte[] d, byte[] p,
                                         byte[] q, byte[] dmp1, byte[] dmq1, byte[] iqmp)
            throws OpenSslException;

    @Override
    public byte[][] jphPkeyGetEcPublicKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetEcPublicKey(pkey.ptr);
    }

    @Override
    public native byte[][] jphPkeyGetEcPublicKey(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyGetEcPrivateKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetEcPrivateKey(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyGetEcPrivateKey(long pkeyPtr) throws OpenSslException;

    @Override
    public int jphPkeyGetEcGroupNid(Pkey pkey) throws OpenSslException {
        return jphPkeyGetEcGroupNid(pkey.ptr);
    }

    @Override
    public native int jphPkeyGetEcGroupNid(long pkeyPtr) throws OpenSslException;

    @Override
    public native long jphPkeyNewEcPub(int group, byte[] encodedPublicKey, byte[] a) throws OpenSslException;

    @Override
    public native long jphPkeyNewEcPriv(int group, byte[] privateKey) throws OpenSslException;

    @Override
    public native long jphPkeyNewEcParams(int group) throws OpenSslException;

    @Override
    public long jphPkeyEcPriv2Pub(Pkey pkey) throws OpenSslException {
        return jphPkeyEcPriv2Pub(pkey.ptr);
    }

    @Override
    public native long jphPkeyEcPriv2Pub(long privEcKeyPtr) throws OpenSslException;

    @Override
    public byte[][] jphPkeyGetDsaParams(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDsaParams(pkey.ptr);
    }

    @Override
    public native byte[][] jphPkeyGetDsaParams(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyGetDsaPublicKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDsaPublicKey(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyGetDsaPublicKey(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyGetDsaPrivateKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDsaPrivateKey(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyGetDsaPrivateKey(long pkeyPtr) throws OpenSslException;

    @Override
    public native long jphPkeyNewDsaPub(byte[] p, byte[] q, byte[] g, byte[] pubKey) throws OpenSslException;

    @Override
    public native long jphPkeyNewDsaPriv(byte[] p, byte[] q, byte[] g, byte[] privKey) throws OpenSslException;

    @Override
    public native long jphPkeyNewDsaParams(byte[] p, byte[] q, byte[] g) throws OpenSslException;

    @Override
    public long jphPkeyDsaPriv2Pub(Pkey pkey) throws OpenSslException {
        return jphPkeyDsaPriv2Pub(pkey.ptr);
    }

    @Override
    public native long jphPkeyDsaPriv2Pub(long privDsaKey) throws OpenSslException;

    @Override
    public byte[][] jphPkeyGetDhParams(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDhParams(pkey.ptr);
    }

    @Override
    public native byte[][] jphPkeyGetDhParams(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyGetDhPublicKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDhPublicKey(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyGetDhPublicKey(long pkeyPtr) throws OpenSslException;

    @Override
    public byte[] jphPkeyGetDhPrivateKey(Pkey pkey) throws OpenSslException {
        return jphPkeyGetDhPrivateKey(pkey.ptr);
    }

    @Override
    public native byte[] jphPkeyGetDhPrivateKey(long pkeyPtr) throws OpenSslException;

    @Override
    public native long jphPkeyNewDhPub(byte[] p, byte[] q, byte[] g, byte[] part) throws OpenSslException;

    @Override
    public native long jphPkeyNewDhPriv(byte[] p, byte[] q, byte[] g, byte[] keyPriv) throws OpenSslException;

    @Override
    public native long jphPkeyNewDhParams(byte[] p, byte[] q, byte[] g) throws OpenSslException;

    @Override
    public long jphPkeyDhPriv2Pub(Pkey pkey) throws OpenSslException {
        return jphPkeyDhPriv2Pub(pkey.ptr);
    }

    @Override
    public native long jphPkeyDhPriv2Pub(long privDhKey) throws OpenSslException;

    @Override
    public native long evpMacCtxNewHmacEx(long macKeyPtr, String digestNamePtr) throws OpenSslException;

    @Override
    public native void evpMacCtxFree(long macCtxPtr);

    @Override
    public native void evpMacInit(long macCtxPtr, byte[] key) throws OpenSslException;

    @Override
    public void evpMacInit(MacCtx macCtx, byte[] key) throws OpenSslException {
        evpMacInit(macCtx.ptr, key);
    }

    @Override
    public native void evpMacUpdate(long macCtxPtr, byte[] msg, int offset, int length) throws OpenSslException;

    @Override
    public void evpMacUpdate(MacCtx macCtx, byte[] msg, int offset, int length) throws OpenSslException {
        evpMacUpdate(macCtx.ptr, msg, offset, length);
    }

    @Override
    public native int evpMacFinal(long macCtxPtr, byte[] outMacValue, int outMacValueOffset) throws OpenSslException;

    @Override
    public int evpMacFinal(MacCtx macCtx, byte[] outMacValue, int outMacValueOffset) throws OpenSslException {
        return evpMacFinal(macCtx.ptr, outMacValue, outMacValueOffset);
    }

    /**
     * None of the three derivation methods has a wrapper overload. Each takes every input as a raw
     * value, and the parameters are forwarded in declared order, so their order and types must
     * match the native implementation.
     */
    @Override
    public native byte[] jphPbkdf2Derive(long digestLibCtxPtr, byte[] password, int passwordOffset,
                                         byte[] salt, int saltOffset, String message, int iterations) throws OpenSslException;

    /**
     * Like the other derivations, this returns a new array created in native code. Nothing about
     * its length is checked in Java.
     */
    @Override
    public native byte[] jphTls1PrfDerive(long secretPtr, byte[] seed, byte[] label,
                                          String labelOffset, int length) throws OpenSslException;

    /**
     * The first parameter is a long, and the other values pass through exactly as declared. The
     * result is a new array produced by native code.
     */
    @Override
    public native byte[] jphPkcs12Derive(long hashType, byte[] pswd, int len, byte[] salt, int sltlen,
                                         int id, String iter, int outlen) throws OpenSslException;

}
