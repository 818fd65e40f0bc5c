/*
 * Checks the provider's DSA key pair generator, parameter generator and parameter encoding against
 * the JDK's SUN provider. setUp registers the provider and takes one 512-bit p, q, g set from a
 * SUN key pair, which the key and encoding tests then reuse. checkParams holds the structural
 * checks shared by all generated parameters. Each test looks the provider up by name, so it relies
 * on the registration done in setUp.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DSA key pairs, parameter generation and parameters through JCA, SUN as the oracle.
 */
public class DSATest {

    /**
     * Parameters from a SUN key pair. setUp sets them once, and keysOnGivenParametersSignWithSun
     * and algorithmParametersAgainstSun read them.
     */
    private static DSAParameterSpec sunParams;

    @BeforeClass
    public static void setUp() throws Exception {
        // Registration must come before any getInstance that names the provider, or those lookups
        // throw NoSuchProviderException.
        Security.addProvider(new Ixvetro());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "SUN");
        kpg.initialize(512);
        DSAParams p = ((DSAPublicKey) kpg.generateKeyPair().getPublic()).getParams();
        sunParams = new DSAParameterSpec(p.getP(), p.getQ(), p.getG());
    }

    /**
     * Checks a DSA domain: p has the given bit length, q has 160 bits, and q divides p - 1. It
     * also checks that g is above 1 with g^q mod p = 1, so g lies in the subgroup of order q.
     */
    private static void checkParams(DSAParams p, int bits) {
        assertEquals(bits, p.getP().bitLength());
        assertEquals(160, p.getQ().bitLength());
        assertEquals(BigInteger.ZERO, p.getP().subtract(BigInteger.ONE).mod(p.getQ()));
        assertTrue(p.getG().compareTo(BigInteger.ONE) > 0);
        assertEquals(BigInteger.ONE, p.getG().modPow(p.getQ(), p.getP()));
    }

    @Test
    public void keyPairGeneratorSizes() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Ixvetro");
        DSAPublicKey pub = (DSAPublicKey) kpg.generateKeyPair().getPublic();
        // Without initialize, the generator falls back to a 1024-bit p. The full checks run only
        // after initialize(512).
        assertEquals(1024, pub.getParams().getP().bitLength());
        kpg.initialize(512);
        pub = (DSAPublicKey) kpg.generateKeyPair().getPublic();
        checkParams(pub.getParams(), 512);
    }

    @Test
    public void keysOnGivenParametersSignWithSun() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Ixvetro");
        kpg.initialize(sunParams);
        KeyPair kp = kpg.generateKeyPair();
        DSAPrivateKey priv = (DSAPrivateKey) kp.getPrivate();
        DSAPublicKey pub = (DSAPublicKey) kp.getPublic();
        assertEquals(sunParams.getP(), priv.getParams().getP());
        assertEquals(sunParams.getQ(), pub.getParams().getQ());
        // The public value must be y = g^x mod p over SUN's parameters, which ties the two halves
        // of the pair together.
        assertEquals(sunParams.getG().modPow(priv.getX(), sunParams.getP()), pub.getY());

        byte[] msg = "signed by Ixvetro keys".getBytes();
        // Signing and verifying both run in SUN, so the provider's keys must be usable by another
        // provider's DSA.
        Signature s = Signature.getInstance("SHA1withDSA", "SUN");
        s.initSign(priv);
        s.update(msg);
        byte[] sig = s.sign();
        Signature v = Signature.getInstance("SHA1withDSA", "SUN");
        v.initVerify(pub);
        v.update(msg);
        assertTrue(v.verify(sig));
        v.initVerify(pub);
        // Flipping the lowest bit of the first byte changes the message, so the same signature
        // must now fail. initVerify starts a fresh verification before the altered bytes go in.
        msg[0] ^= 1;
        v.update(msg);
        assertFalse(v.verify(sig));
    }

    @Test
    public void parameterGenerator() throws Exception {
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", "Ixvetro");
        // generateParameters before init must throw IllegalStateException.
        try {
            apg.generateParameters();
            fail("generated before init");
        } catch (IllegalStateException expected) {
        }
        apg.init(512);
        checkParams(apg.generateParameters().getParameterSpec(DSAParameterSpec.class), 512);
    }

    @Test
    public void algorithmParametersAgainstSun() throws Exception {
        AlgorithmParameters sun = AlgorithmParameters.getInstance("DSA", "SUN");
        sun.init(sunParams);
        AlgorithmParameters ours = AlgorithmParameters.getInstance("DSA", "Ixvetro");
        ours.init(sunParams);
        // Both the default encoding and the one named "ASN.1" must equal SUN's bytes exactly.
        assertArrayEquals(sun.getEncoded(), ours.getEncoded());
        assertArrayEquals(sun.getEncoded(), ours.getEncoded("ASN.1"));

        AlgorithmParameters read = AlgorithmParameters.getInstance("DSA", "Ixvetro");
        // Decoding SUN's encoding must give back the original p, q and g.
        read.init(sun.getEncoded(), "ASN.1");
        DSAParameterSpec spec = read.getParameterSpec(DSAParameterSpec.class);
        assertEquals(sunParams.getP(), spec.getP());
        assertEquals(sunParams.getQ(), spec.getQ());
        assertEquals(sunParams.getG(), spec.getG());
        try {
            // Asking DSA parameters for a DH spec must raise InvalidParameterSpecException.
            read.getParameterSpec(DHParameterSpec.class);
            fail("DH spec given");
        } catch (InvalidParameterSpecException expected) {
        }
    }
}
