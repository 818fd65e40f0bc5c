package com.ixvetro.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.Utils;

/**
 * Diffie-Hellman key pair generator: x uniformly below the parameters' q, y = g^x mod p.
 * Initialized with a size, it generates fresh parameters of that size.
 */
public class DHKeyPairGenerator extends KeyPairGenerator {

    private DHParams params;

    /**
     * Sets the parameters to make keys on and the random source (null: the default one).
     */
    public void initialize(DHParams params, RandomBitsSource random) {
        this.params = params;
        // A null random source means the default one is used.
        this.random = random;
    }

    public void initialize(int keySize, RandomBitsSource random) {
        DHParameterGenerator gen = new DHParameterGenerator();
        // An exponent size of 0 makes q min(160, keySize/2) bits long, so a keySize of 1024 gives
        // a 160-bit q.
        gen.initialize(keySize, 0, random);
        // The same random source serves both parameter generation and key generation.
        initialize(gen.generateParameters(), random);
    }

    public void setAlgID(AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
        // Only the PKCS#3 dhKeyAgreement OID is accepted. 1.2.840.10046.2.1 is rejected even
        // though the name table calls it "DH".
        if (!algID.getOID().equals(AlgID.dh.getOID()))
            throw new AlgorithmIdentifierException("Not a DH identifier: "
                + algID.getOID().toStringCompact());
        ASN1Object obj = algID.getParameters();
        if (obj == null)
            throw new AlgorithmIdentifierException("The DH identifier carries no parameters");
        if (obj instanceof DHParams) {
            params = (DHParams) obj;
        } else {
            try {
                // Generic parameters are re-encoded and read as a DHParameter, so q becomes
                // (p-1)/2.
                params = new DHParams(Utils.toStream(obj));
            } catch (IOException e) {
                throw new AlgorithmIdentifierException("Bad DH parameters: " + e.getMessage());
            }
        }
    }

    /**
     * Makes x in [1, q-1] (q = p-1 when the parameters have none) and y = g^x mod p; with no
     * parameters set, fresh 1024-bit ones are generated first.
     */
    public KeyPair generateKeyPair() {
        // Parameters generated here are kept in params and reused by later calls.
        if (params == null)
            initialize(1024, random);
        // Parameters read from an encoding always have a q, so the p-1 fallback applies only to
        // DHParams built with a null q.
        BigInteger bound = params.getQ() != null ? params.getQ() : params.getP().subtract(BigInteger.ONE);
        SecureRandom r = RandomBitsSourceRandom.of(getRandom());
        BigInteger x;
        do {
            // Rejection sampling keeps x uniform. With bound 10 (4 bits), the candidates are 0 to
            // 15 and only 1 to 9 are kept. At least half of the tries succeed.
            x = new BigInteger(bound.bitLength(), r);
        } while (x.signum() == 0 || x.compareTo(bound) >= 0);
        BigInteger y = params.getG().modPow(x, params.getP());
        return new KeyPair(new DHPublicKey(y, params), new DHPrivateKey(x, params));
    }
}
