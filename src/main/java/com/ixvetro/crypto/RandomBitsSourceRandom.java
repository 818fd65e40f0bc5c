package com.ixvetro.crypto;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A SecureRandom that draws its bytes from a RandomBitsSource, for BigInteger and the JDK engines
 * that take a random.
 */
final class RandomBitsSourceRandom extends SecureRandom {

    private static final long serialVersionUID = 1L;

    RandomBitsSourceRandom(RandomBitsSource source) {
        // Every SecureRandom call goes to the Spi; the null argument means no JCA provider is
        // attached.
        super(new Spi(source), null);
    }

    /**
     * Returns a random over the given source, or over the default source when it is null.
     */
    static SecureRandom of(RandomBitsSource source) {
        return new RandomBitsSourceRandom(source == null ? RandomBitsSource.getDefault() : source);
    }

    private static final class Spi extends SecureRandomSpi {

        private static final long serialVersionUID = 1L;

        /**
         * transient, so the source is not serialized with the random.
         */
        private final transient RandomBitsSource source;

        Spi(RandomBitsSource source) {
            this.source = source;
        }

        protected void engineSetSeed(byte[] seed) {
            source.seed(seed);
        }

        protected void engineNextBytes(byte[] bytes) {
            source.randomBytes(bytes);
        }

        protected byte[] engineGenerateSeed(int numBytes) {
            // Seeds come from the same source as ordinary output, not from a separate pool.
            return source.randomBytes(new byte[numBytes]);
        }
    }
}
