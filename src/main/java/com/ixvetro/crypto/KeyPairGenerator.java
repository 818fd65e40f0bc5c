package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Null;

/**
 * Generates key pairs for a public-key algorithm named by an algorithm identifier. The domain
 * parameters come either from the identifier's parameters (setAlgID) or from a size (initialize).
 */
public abstract class KeyPairGenerator {

    protected RandomBitsSource random;

    /**
     * Returns the generator for the identifier's algorithm: DSA or DH. Parameters carried by the
     * identifier are taken as the domain parameters.
     */
    public static KeyPairGenerator getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException {
        KeyPairGenerator kpg;
        if (algID.getOID().equals(AlgID.dsa.getOID()))
            kpg = new DSAKeyPairGenerator();
        else if (algID.getOID().equals(AlgID.dh.getOID()))
            kpg = new DHKeyPairGenerator();
        else
            throw new AlgorithmIdentifierException("No key pair generator for "
                + algID.getOID().toStringCompact());
        // A null or ASN.1 NULL parameter means none, so the generator waits for initialize.
        // Anything else must pass setAlgID, or getInstance fails.
        if (algID.getParameters() != null && !(algID.getParameters() instanceof ASN1Null))
            kpg.setAlgID(algID);
        return kpg;
    }

    /**
     * Sets the domain parameters for keys of the given size (in bits of the prime) and the
     * random source (null: the default one).
     */
    public abstract void initialize(int keySize, RandomBitsSource random);

    /**
     * Null means the default source, which getRandom fetches on first use.
     */
    public void setRandomBitsSource(RandomBitsSource random) {
        this.random = random;
    }

    /**
     * Takes the domain parameters from the identifier, which must name this generator's algorithm
     * and carry them.
     */
    public abstract void setAlgID(AlgorithmIdentifier algID) throws AlgorithmIdentifierException;

    public abstract KeyPair generateKeyPair();

    /**
     * Returns the random source set, or the default one when none was.
     */
    RandomBitsSource getRandom() {
        // The default is stored on first use, so later calls reuse the same source.
        if (random == null)
            random = RandomBitsSource.getDefault();
        return random;
    }
}
