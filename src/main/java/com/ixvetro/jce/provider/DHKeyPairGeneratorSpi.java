/*
 * Diffie-Hellman key pair generator that maps JCA parameter specs onto the Ixvetro DH generator
 * held by the parent as kpg. A DHParameterSpec is used as given, with (p - 1) / 2 derived as the
 * third DH value; a DHGenParameterSpec first has new parameters generated to the requested prime
 * and exponent sizes. Both paths then initialise the generator with a random source and set the
 * parent's initialized flag.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.DHKeyPairGenerator;
import com.ixvetro.crypto.DHParameterGenerator;
import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.KeyPairGenerator;
import com.ixvetro.crypto.RandomBitsSource;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGeneratorSpi
    extends IxvetroKeyPairGeneratorSpi
{
    public DHKeyPairGeneratorSpi()
        throws AlgorithmIdentifierException
    {
        super(KeyPairGenerator.getInstance(AlgID.dh));
    }

    public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if (paramSpec instanceof DHParameterSpec) {
            initialize((DHParameterSpec)paramSpec, random);
        }
        else if (paramSpec instanceof DHGenParameterSpec) {
            initialize((DHGenParameterSpec)paramSpec, random);
        }
        else {
            // Null and every other spec type end here, leaving any earlier setup in place.
            throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameterSpec: " + paramSpec);
        }
    }

    private void initialize(DHGenParameterSpec params, SecureRandom random)
        throws InvalidParameterException
    {
        // A new generator on every call, so parameters are computed anew each time and never
        // cached.
        DHParameterGenerator gen = new DHParameterGenerator();

        gen.initialize(
                 params.getPrimeSize(), params.getExponentSize(), wrapSecureRandom(random));

        DHParams p = gen.generateParameters();

        ((DHKeyPairGenerator)kpg).initialize(p, wrapSecureRandom(random));

        // Set only after the generator accepted the parameters.
        this.initialized = true;
    }

    private void initialize(DHParameterSpec params, SecureRandom random)
        throws InvalidParameterException
    {
        // Example: p = 23 gives (23 - 1) / 2 = 11 as the third value.
        DHParams p = new DHParams(params.getP(), params.getG(), params.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));

        ((DHKeyPairGenerator)kpg).initialize(p, wrapSecureRandom(random));

        // Set only after the generator accepted the parameters, so a failure leaves the flag as it
        // was.
        this.initialized = true;
    }

    private RandomBitsSource wrapSecureRandom(SecureRandom random)
    {
        // A null SecureRandom selects the library's default random source.
        return (random == null) ?
                    RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
    }
}
