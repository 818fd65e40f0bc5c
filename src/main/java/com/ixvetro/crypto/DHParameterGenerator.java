package com.ixvetro.crypto;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.SecureRandom;

/**
 * Generates Diffie-Hellman parameters in the manner of DSA domain parameters: a prime q of the
 * exponent size, a prime p = 2kq + 1 of the prime size, and g = h^((p-1)/q) mod p of order q.
 * Private values are then drawn below q.
 */
public class DHParameterGenerator {

    /**
     * Each isProbablePrime test is wrong with probability below 2^-100.
     */
    private static final int CERTAINTY = 100;

    private int primeSize;
    private int exponentSize;
    private RandomBitsSource random;

    /**
     * Sets the sizes in bits of p and of the exponents; the default random source is used.
     */
    public void initialize(int primeSize, int exponentSize) {
        initialize(primeSize, exponentSize, null);
    }

    /**
     * Sets the sizes in bits of p and of the exponents (0 or less: 160 bits, or half the prime
     * size for small primes) and the random source (null: the default one).
     */
    public void initialize(int primeSize, int exponentSize, RandomBitsSource random) {
        if (exponentSize <= 0)
            exponentSize = Math.min(160, primeSize / 2);
        // p needs at least two bits more than q, so that p = 2kq+1 with k >= 1 fits in primeSize
        // bits.
        if (exponentSize < 2 || primeSize < exponentSize + 2)
            throw new InvalidParameterException("Invalid DH sizes: prime " + primeSize
                + " bits, exponent " + exponentSize + " bits");
        this.primeSize = primeSize;
        this.exponentSize = exponentSize;
        this.random = random;
    }

    public DHParams generateParameters() {
        // A primeSize of 0 means initialize was never called. initialize always leaves it at least
        // 4.
        if (primeSize == 0)
            throw new IllegalStateException("DH parameter generator not initialized");
        SecureRandom r = RandomBitsSourceRandom.of(random);
        BigInteger q = BigInteger.probablePrime(exponentSize, r);
        BigInteger twoQ = q.shiftLeft(1);
        while (true) {
            // setBit forces the top bit, so x has exactly primeSize bits.
            BigInteger x = new BigInteger(primeSize, r).setBit(primeSize - 1);
            // p = x - (x mod 2q) + 1 is 1 mod 2q, so q divides p-1. With q = 5 and x = 37, p = 37
            // - 7 + 1 = 31, and 30 = 6*5.
            BigInteger p = x.subtract(x.mod(twoQ)).add(BigInteger.ONE);
            // The subtraction can drop p below primeSize bits, and such a p is rejected.
            if (p.bitLength() == primeSize && p.isProbablePrime(CERTAINTY))
                return new DHParams(p, generator(p, q, r), q);
        }
    }

    /**
     * Returns g = h^((p-1)/q) mod p for a random h in [2, p-2] that gives g > 1.
     */
    private static BigInteger generator(BigInteger p, BigInteger q, SecureRandom r) {
        // This division is exact because q divides p-1.
        BigInteger e = p.subtract(BigInteger.ONE).divide(q);
        BigInteger bound = p.subtract(BigInteger.valueOf(3));
        BigInteger g;
        do {
            // Reducing mod p-3 and adding 2 places h in [2, p-2].
            BigInteger h = new BigInteger(p.bitLength(), r).mod(bound).add(BigInteger.valueOf(2));
            g = h.modPow(e, p);
        } while (g.equals(BigInteger.ONE));
        return g;
    }
}
