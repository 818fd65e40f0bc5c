package com.ixvetro.crypto;

import java.security.SecureRandom;

import com.ixvetro.jce.provider.SRRandomBitsSource;

/**
 * A source of random bits for key, parameter and padding generation.
 */
public abstract class RandomBitsSource {

    public abstract void seed(byte[] bytes);

    /**
     * Fills the given array with random bytes and returns it.
     */
    public abstract byte[] randomBytes(byte[] bytes);

    /**
     * Returns a source over a new SecureRandom of the platform.
     */
    public static RandomBitsSource getDefault() {
        // Every call makes a new SecureRandom, so the sources it returns share no state, and
        // seeding one leaves the others as they were.
        return new SRRandomBitsSource(new SecureRandom());
    }
}
