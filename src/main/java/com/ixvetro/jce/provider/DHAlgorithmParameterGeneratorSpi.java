/*
 * Generates Diffie-Hellman domain parameters through the Ixvetro DH parameter generator and
 * returns them as a JCA AlgorithmParameters object of type DH. Either engineInit overload
 * configures the generator and sets the initialized flag, and engineGenerateParameters refuses to
 * run before that. The generated parameters are encoded with Utils.toBytes and decoded again by
 * AlgorithmParameters.init, so whichever installed provider serves DH parameters must accept that
 * encoding.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParameterGenerator;
import com.ixvetro.crypto.DHParams;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;

public final class DHAlgorithmParameterGeneratorSpi
    extends AlgorithmParameterGeneratorSpi
{
    private DHParameterGenerator gen;
    /**
     * Guards engineGenerateParameters; set only by a successful engineInit.
     */
    private boolean initialized = false;

    public DHAlgorithmParameterGeneratorSpi()
    {
        gen = new DHParameterGenerator();
    }

    protected void engineInit(int size,
                              SecureRandom random)
    {
        if (random != null) {
            // The size-only form fixes the exponent size at 160 bits; a supplied SecureRandom is
            // wrapped as the random source, while null leaves the generator's default source.
            gen.initialize(size, 160, new SRRandomBitsSource(random));
        }
        else {
            gen.initialize(size, 160);
        }
        initialized = true;
    }

    protected void engineInit(AlgorithmParameterSpec genParamsSpec,
                              SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // Only DHGenParameterSpec is accepted; its prime and exponent sizes are passed through
        // unchanged.
        if (genParamsSpec instanceof DHGenParameterSpec) {
            DHGenParameterSpec dhParams = (DHGenParameterSpec)genParamsSpec;
            if (random != null) {
                gen.initialize(dhParams.getPrimeSize(), dhParams.getExponentSize(), new SRRandomBitsSource(random));
            }
            else {
                gen.initialize(dhParams.getPrimeSize(), dhParams.getExponentSize());
            }

            initialized = true;

            return;
        }

        // Null and every other spec type end here, leaving any earlier setup and the flag as they
        // were.
        throw new InvalidAlgorithmParameterException("Invalid parameter");
    }

    protected AlgorithmParameters engineGenerateParameters()
    {
        if (!initialized) {
            throw new IllegalStateException("The Generator is not initialized");
        }

        DHParams p = gen.generateParameters();

        try {
            // Looked up by name, so the JCA provider order decides which implementation decodes
            // the bytes.
            AlgorithmParameters algParam = AlgorithmParameters.getInstance("DH");

            algParam.init(Utils.toBytes(p));

            return algParam;

        }
        catch (NoSuchAlgorithmException ex) {
            // Both lookup and decoding failures become unchecked, since engineGenerateParameters
            // declares no checked exceptions.
            throw new RuntimeException(ex.toString());
        }
        catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }
}
