/*
 * Generates DSA domain parameters on demand and returns them as a JCA AlgorithmParameters object
 * of type DSA. The size-only engineInit just records the size and SecureRandom; the work happens
 * in engineGenerateParameters, which refuses to run before that init. Spec-based init is refused
 * for every spec.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DSAKeyPairGenerator;
import com.ixvetro.crypto.DSAParams;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public final class DSAAlgorithmParameterGeneratorSpi
    extends AlgorithmParameterGeneratorSpi
{
    private int          size;
    private SecureRandom random;
    /**
     * Set only by the size-based engineInit.
     */
    private boolean      initialized = false;

    protected void engineInit(int size,
                              SecureRandom random)
    {
        // Nothing is validated here; the size is first used by engineGenerateParameters.
        this.size = size;
        this.random = random;

        initialized = true;
    }

    protected void engineInit(AlgorithmParameterSpec genParamsSpec,
                              SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // The flag is left as is, so an earlier size-based init still applies.
        throw new InvalidAlgorithmParameterException("Invalid parameter");
    }

    protected AlgorithmParameters engineGenerateParameters()
    {
        if (!initialized) {
            throw new IllegalStateException("The Generator is not initialized");
        }

        // Resolved per call: a null SecureRandom falls back to the library default source.
        final RandomBitsSource rbs = (random == null) ? RandomBitsSource.getDefault() : new SRRandomBitsSource(random);

        // Each call computes new parameters from the stored size.
        DSAParams p = DSAKeyPairGenerator.generateParameters(size, rbs);

        try {
            AlgorithmParameters algParam = AlgorithmParameters.getInstance("DSA");

            // The parameters pass through their byte encoding, so the DSA AlgorithmParameters from
            // the installed provider must accept it.
            algParam.init(Utils.toBytes(p));

            return algParam;

        }
        catch (NoSuchAlgorithmException ex) {
            // Wrapped as unchecked, since engineGenerateParameters declares no checked exceptions.
            throw new RuntimeException(ex.toString());
        }
        catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
