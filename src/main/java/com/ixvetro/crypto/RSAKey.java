package com.ixvetro.crypto;

import java.math.BigInteger;

/**
 * An RSA key as the raw operation sees it: a modulus and the exponent this key applies.
 */
public interface RSAKey extends Key {

    BigInteger getModulus();

    /**
     * Public keys give e and private keys d; RSA uses this exponent when there are no CRT values.
     */
    BigInteger getExponent();
}
