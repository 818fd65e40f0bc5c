package com.ixvetro.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.Utils;

/**
 * DSA key pair generator. Domain parameters are made as FIPS 186-2 appendix 2 describes (a 160-bit
 * q from a 160-bit seed, p found from the same seed by the counter search, g = h^((p-1)/q) mod p).
 * The default parameters for 512, 768 and 1024 bits are generated once from a fixed seed and
 * kept, so that every call gives the same ones.
 */
public class DSAKeyPairGenerator extends KeyPairGenerator {

    private static final int CERTAINTY = 100;
    /**
     * Seed arithmetic is done mod 2^160, as toBytes160 needs.
     */
    private static final BigInteger TWO_160 = BigInteger.ONE.shiftLeft(160);

    private static final int[] DEFAULT_SIZES = { 512, 768, 1024 };
    /**
     * Filled lazily and only under the class lock in getDefaultParameters. Once filled, an entry
     * never changes.
     */
    private static final DSAParams[] defaultParams = new DSAParams[DEFAULT_SIZES.length];

    private DSAParams params;

    /**
     * Generates fresh parameters with a p of modLen bits (a multiple of 64, at least 512) and a
     * 160-bit q, from seeds drawn from the random source (null: the default one).
     */
    public static DSAParams generateParameters(int modLen, RandomBitsSource random) {
        checkSize(modLen);
        if (random == null)
            random = RandomBitsSource.getDefault();
        // A 160-bit seed, the length that generate and toBytes160 work with.
        byte[] seed = new byte[20];
        DSAParams p;
        // generate returns null for a composite q or an exhausted counter, and another seed is
        // then drawn.
        do {
            p = generate(modLen, random.randomBytes(seed));
        } while (p == null);
        return p;
    }

    /**
     * Returns the default parameters for 512, 768 and 1024 bits, always the same ones; for any
     * other size fresh parameters are generated from the random source.
     */
    public static DSAParams getParameters(int modLen, RandomBitsSource random) {
        // The default sizes ignore random. The random source is used only for other sizes.
        for (int i = 0; i < DEFAULT_SIZES.length; i++) {
            if (DEFAULT_SIZES[i] == modLen)
                return getDefaultParameters(i);
        }
        return generateParameters(modLen, random);
    }

    /**
     * synchronized, so that concurrent first calls generate each default set only once.
     */
    private static synchronized DSAParams getDefaultParameters(int index) {
        if (defaultParams[index] == null) {
            int modLen = DEFAULT_SIZES[index];
            // The seed is the SHA-1 of fixed text, so the defaults come out the same in every run.
            // Changing the text or any generation step changes them.
            byte[] seed = sha1().digest(Utils.toUTF8("Ixvetro DSA parameters " + modLen));
            DSAParams p;
            while ((p = generate(modLen, seed)) == null)
                seed = sha1().digest(seed);
            defaultParams[index] = p;
        }
        return defaultParams[index];
    }

    public void initialize(int keySize, RandomBitsSource random) {
        // For sizes other than the defaults, checkSize throws InvalidParameterException on a bad
        // size.
        params = getParameters(keySize, random);
        this.random = random;
    }

    public void setAlgID(AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
        // Only the id-dsa OID is accepted.
        if (!algID.getOID().equals(AlgID.dsa.getOID()))
            throw new AlgorithmIdentifierException("Not a DSA identifier: "
                + algID.getOID().toStringCompact());
        ASN1Object obj = algID.getParameters();
        if (obj == null)
            throw new AlgorithmIdentifierException("The DSA identifier carries no parameters");
        if (obj instanceof DSAParams) {
            params = (DSAParams) obj;
        } else {
            try {
                // Generic parameters are re-encoded and read back as DSAParams.
                params = new DSAParams(Utils.toStream(obj));
            } catch (IOException e) {
                throw new AlgorithmIdentifierException("Bad DSA parameters: " + e.getMessage());
            }
        }
    }

    /**
     * Makes x uniformly in [1, q-1] and y = g^x mod p; with no parameters set, the 1024-bit
     * default ones are used.
     */
    public KeyPair generateKeyPair() {
        if (params == null)
            params = getParameters(1024, null);
        BigInteger q = params.getQ();
        SecureRandom r = RandomBitsSourceRandom.of(getRandom());
        BigInteger x;
        do {
            // Rejection sampling keeps x uniform in [1, q-1]. At least half of the tries succeed.
            x = new BigInteger(q.bitLength(), r);
        } while (x.signum() == 0 || x.compareTo(q) >= 0);
        BigInteger y = params.getG().modPow(x, params.getP());
        return new KeyPair(new DSAPublicKey(y, params), new DSAPrivateKey(x, params));
    }

    private static void checkSize(int modLen) {
        // For example, 1024 passes, while 1000 (not a multiple of 64) and 448 (below 512) are
        // rejected.
        if (modLen < 512 || modLen % 64 != 0)
            throw new InvalidParameterException("DSA prime size must be a multiple of 64, at least 512: "
                + modLen);
    }

    /**
     * One pass of FIPS 186-2 appendix 2.2 from the given 160-bit seed; null when q is not prime or
     * the counter runs out (the caller then takes another seed).
     */
    private static DSAParams generate(int modLen, byte[] seed) {
        MessageDigest sha = sha1();
        BigInteger s = new BigInteger(1, seed);
        // U = SHA-1(seed) xor SHA-1(seed+1 mod 2^160).
        byte[] u = sha.digest(toBytes160(s));
        byte[] u2 = sha.digest(toBytes160(s.add(BigInteger.ONE)));
        for (int i = 0; i < u.length; i++)
            u[i] ^= u2[i];
        // Setting the top bit and the low bit makes q exactly 160 bits long and odd.
        u[0] |= (byte) 0x80;
        u[u.length - 1] |= 1;
        BigInteger q = new BigInteger(1, u);
        if (!q.isProbablePrime(CERTAINTY))
            return null;

        // For modLen 1024, n = 6 and b = 143: six full 160-bit digests plus 143 bits of a seventh
        // give the low 1023 bits of W.
        int n = (modLen - 1) / 160;
        int b = (modLen - 1) % 160;
        BigInteger lowB = BigInteger.ONE.shiftLeft(b);
        // top is 2^(L-1), so X = W + top has exactly L bits.
        BigInteger top = BigInteger.ONE.shiftLeft(modLen - 1);
        BigInteger twoQ = q.shiftLeft(1);
        // Offsets start at 2 because seed and seed+1 were already used for q.
        int offset = 2;
        // Up to 4096 candidates are tried per seed.
        for (int counter = 0; counter < 4096; counter++) {
            BigInteger w = BigInteger.ZERO;
            for (int k = 0; k <= n; k++) {
                byte[] h = sha.digest(toBytes160(s.add(BigInteger.valueOf(offset + k))));
                BigInteger v = new BigInteger(1, h);
                if (k == n)
                    v = v.mod(lowB);
                w = w.add(v.shiftLeft(160 * k));
            }
            BigInteger x = w.add(top);
            // With c = X mod 2q, p = X - (c - 1) is 1 mod 2q. With 2q = 10 and X = 37, c = 7 and p
            // = 31.
            BigInteger p = x.subtract(x.mod(twoQ).subtract(BigInteger.ONE));
            // Subtracting c-1 can take p below 2^(L-1), and such a p is rejected.
            if (p.compareTo(top) >= 0 && p.isProbablePrime(CERTAINTY))
                return new DSAParams(p, q, generator(p, q));
            // Each candidate uses n+1 seed offsets, so no digest input is used twice.
            offset += n + 1;
        }
        return null;
    }

    /**
     * Returns g = h^((p-1)/q) mod p for the least h > 1 that gives g > 1.
     */
    private static BigInteger generator(BigInteger p, BigInteger q) {
        // The least h is taken rather than a random one, so the default parameters are fully
        // reproducible.
        BigInteger e = p.subtract(BigInteger.ONE).divide(q);
        BigInteger h = BigInteger.valueOf(2);
        BigInteger g;
        while ((g = h.modPow(e, p)).equals(BigInteger.ONE))
            h = h.add(BigInteger.ONE);
        return g;
    }

    /**
     * Returns the value mod 2^160 as 20 big-endian bytes.
     */
    private static byte[] toBytes160(BigInteger v) {
        // Reducing first keeps the value at 160 bits or fewer. A leading sign byte (21 bytes in
        // all) is dropped by copying only the last 20, and shorter values are zero-padded on the
        // left, so 1 becomes nineteen zero bytes then 0x01.
        byte[] b = v.mod(TWO_160).toByteArray();
        byte[] out = new byte[20];
        int len = Math.min(b.length, 20);
        System.arraycopy(b, b.length - len, out, 20 - len, len);
        return out;
    }

    static MessageDigest sha1() {
        try {
            // The "SUN" provider is named explicitly. Where it is absent, the
            // GeneralSecurityException surfaces as RuntimeException.
            return MessageDigest.getInstance("SHA-1", "SUN");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
