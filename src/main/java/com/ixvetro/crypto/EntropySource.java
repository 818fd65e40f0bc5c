package com.ixvetro.crypto;

/**
 * A source of seed material for a RandomBitsSource.
 */
public interface EntropySource {

    /**
     * Fills the given array with entropy and returns it.
     */
    byte[] generateBytes(byte[] bytes);
}
