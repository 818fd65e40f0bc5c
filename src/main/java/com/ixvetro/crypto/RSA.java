package com.ixvetro.crypto;

import java.math.BigInteger;

/**
 * The raw RSA operation m^k mod n with the exponent of the key it is set to: e for a public key,
 * d for a private one (through the Chinese Remainder Theorem when the key has its CRT values).
 */
public class RSA {

    private RSAKey key;

    public void setKey(RSAKey key) {
        this.key = key;
    }

    /**
     * Applies the key to the given value, which must lie in [0, n).
     */
    public BigInteger performOp(BigInteger input) {
        if (key == null)
            throw new IllegalStateException("RSA key not set");
        BigInteger n = key.getModulus();
        // Values out of range are refused rather than reduced mod n.
        if (input.signum() < 0 || input.compareTo(n) >= 0)
            throw new IllegalArgumentException("Input out of range for the RSA modulus");
        if (key instanceof RSAPrivateKey && ((RSAPrivateKey) key).isCRT()) {
            RSAPrivateKey k = (RSAPrivateKey) key;
            BigInteger m1 = input.mod(k.getPrimeP()).modPow(k.getPrimeExponentP(), k.getPrimeP());
            BigInteger m2 = input.mod(k.getPrimeQ()).modPow(k.getPrimeExponentQ(), k.getPrimeQ());
            // The recombination is m = m2 + q * ((m1 - m2) * qInv mod p). For example, p=5, q=3,
            // qInv=2, m1=3 and m2=1 give h=4 and a result of 13. BigInteger.mod is never negative,
            // so the result lies in [0, n).
            BigInteger h = m1.subtract(m2).multiply(k.getCrtCoefficient()).mod(k.getPrimeP());
            return m2.add(h.multiply(k.getPrimeQ()));
        }
        return input.modPow(key.getExponent(), n);
    }
}
