package com.ixvetro.crypto;

/**
 * A key of the library: symmetric, public or private.
 */
public interface Key {

    /**
     * Returns the size of the key in bits (the modulus or prime size for public-key algorithms).
     */
    int getBitLength();
}
