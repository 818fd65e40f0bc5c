package com.ixvetro.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA encryption with the padding named by the identifier's OID: rsaEncryption gives PKCS#1 v1.5
 * (block type 2 with a public key), rsaWithOAEPEncoding gives OAEP with SHA-1 and MGF1. The
 * padding is done by SunJCE on key objects of SunRsaSign; encryption applies the key given as is,
 * so a public key encrypts and a private key decrypts.
 */
public class RSApkcs1 extends Cipher {

    private java.security.Key jceKey;
    private int modulusLength;
    private SecureRandom random;
    private String transformation;

    protected void init(AlgorithmIdentifier algID, Key key, Padding.ID padding, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        // The OID alone picks the padding; any other identifier is refused before the key is
        // looked at.
        if (algID.getOID().equals(AlgID.rsaEncryption.getOID()))
            transformation = "RSA/ECB/PKCS1Padding";
        else if (algID.getOID().equals(AlgID.rsaWithOAEPEncoding.getOID()))
            transformation = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        else
            throw new AlgorithmIdentifierException("Not an RSA encryption identifier: "
                + algID.getOID().toStringCompact());
        KeySpec spec;
        if (key instanceof RSAPublicKey) {
            RSAPublicKey k = (RSAPublicKey) key;
            spec = new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
        } else if (key instanceof RSAPrivateKey) {
            RSAPrivateKey k = (RSAPrivateKey) key;
            // A CRT key passes all its values, so the provider can use them; a plain key gives
            // only (n, d).
            if (k.isCRT())
                spec = new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                    k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
                    k.getPrimeExponentQ(), k.getCrtCoefficient());
            else
                spec = new RSAPrivateKeySpec(k.getModulus(), k.getPrivateExponent());
        } else
            throw new InvalidKeyException("Not an RSA key");
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
            jceKey = (key instanceof RSAPublicKey) ? (java.security.Key) kf.generatePublic(spec)
                : kf.generatePrivate(spec);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.toString());
        }
        // The length is rounded up to whole bytes: a 1025-bit modulus gives 129 and a 2048-bit one
        // gives 256.
        modulusLength = (key.getBitLength() + 7) / 8;
        // A null source falls back to a new platform SecureRandom.
        this.random = RandomBitsSourceRandom.of(random);
        this.algID = algID;
    }

    public byte[] encrypt(byte[] input, int offset, int len) throws CipherException {
        return process(javax.crypto.Cipher.ENCRYPT_MODE, input, offset, len);
    }

    public byte[] decrypt(byte[] input, int offset, int len) throws CipherException {
        return process(javax.crypto.Cipher.DECRYPT_MODE, input, offset, len);
    }

    /**
     * Returns the modulus length in bytes, the size of one RSA block.
     */
    public int getBlockSize() {
        return modulusLength;
    }

    private byte[] process(int mode, byte[] input, int offset, int len) throws CipherException {
        if (jceKey == null)
            throw new CipherException("Cipher not initialized");
        try {
            // Each call builds a new JCE cipher, so it is one complete doFinal with no state kept
            // between parts. A part too long for one block with its padding fails with a
            // CipherException.
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(transformation, "SunJCE");
            // The random supplies the PKCS#1 padding bytes and the OAEP seed.
            c.init(mode, jceKey, random);
            return c.doFinal(input, offset, len);
        } catch (GeneralSecurityException e) {
            // Padding errors on decryption also come out here as a CipherException.
            throw new CipherException(e.toString());
        }
    }
}
