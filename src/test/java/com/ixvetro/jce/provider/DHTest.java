/*
 * Tests the provider's Diffie-Hellman services through JCA, with SunJCE as the reference. setUp
 * registers the provider and takes 512-bit parameters from a single SunJCE key pair; every test
 * shares them. ourKeyPair makes Ixvetro key pairs on those parameters, and checkKeyPair confirms
 * that each public value equals g^x mod p. The tests cover parameter generation, parameter
 * encodings read in both directions, two- and three-party agreement, derived DESede keys and
 * refusals of wrong input.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.DSAParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Diffie-Hellman parameters, keys and key agreement through JCA with 512-bit primes,
 * SunJCE as the oracle.
 */
public class DHTest {

    /**
     * Set once in setUp; p is 512 bits long.
     */
    private static DHParameterSpec params;

    @BeforeClass
    public static void setUp() throws Exception {
        Security.addProvider(new Ixvetro());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "SunJCE");
        kpg.initialize(512);
        params = ((DHPublicKey) kpg.generateKeyPair().getPublic()).getParams();
    }

    private static KeyPair ourKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Ixvetro");
        kpg.initialize(params);
        return kpg.generateKeyPair();
    }

    private static void checkKeyPair(KeyPair kp, DHParameterSpec spec) {
        DHPublicKey pub = (DHPublicKey) kp.getPublic();
        DHPrivateKey priv = (DHPrivateKey) kp.getPrivate();
        assertEquals(spec.getP(), pub.getParams().getP());
        assertEquals(spec.getG(), priv.getParams().getG());
        // The defining DH relation between the keys, y = g^x mod p, must hold.
        assertEquals(spec.getG().modPow(priv.getX(), spec.getP()), pub.getY());
    }

    @Test
    public void parameterGenerator() throws Exception {
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", "Ixvetro");
        apg.init(512);
        assertEquals(512, apg.generateParameters().getParameterSpec(DHParameterSpec.class).getP().bitLength());
        // DHGenParameterSpec asks for a 512-bit prime with 160-bit private exponents.
        apg.init(new DHGenParameterSpec(512, 160));
        assertEquals(512, apg.generateParameters().getParameterSpec(DHParameterSpec.class).getP().bitLength());
        try {
            // A DSA spec is the wrong type and must raise InvalidAlgorithmParameterException.
            apg.init(new DSAParameterSpec(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE));
            fail("DSA spec accepted");
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void algorithmParametersAgainstSunJCE() throws Exception {
        AlgorithmParameters ours = AlgorithmParameters.getInstance("DH", "Ixvetro");
        ours.init(new DHParameterSpec(params.getP(), params.getG(), 160));
        AlgorithmParameters sun = AlgorithmParameters.getInstance("DH", "SunJCE");
        // SunJCE must read our "ASN.1" encoding back to the same p and g.
        sun.init(ours.getEncoded("ASN.1"));
        DHParameterSpec s = sun.getParameterSpec(DHParameterSpec.class);
        assertEquals(params.getP(), s.getP());
        assertEquals(params.getG(), s.getG());

        AlgorithmParameters withL = AlgorithmParameters.getInstance("DH", "SunJCE");
        withL.init(new DHParameterSpec(params.getP(), params.getG(), 160));
        AlgorithmParameters read = AlgorithmParameters.getInstance("DH", "Ixvetro");
        // The reverse direction: our parameters must read SunJCE's default encoding, which
        // includes l.
        read.init(withL.getEncoded());
        assertEquals(params.getP(), read.getParameterSpec(DHParameterSpec.class).getP());
        assertEquals(params.getG(), read.getParameterSpec(DHParameterSpec.class).getG());
    }

    @Test
    public void keyPairGenerator() throws Exception {
        checkKeyPair(ourKeyPair(), params);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Ixvetro");
        kpg.initialize(new DHGenParameterSpec(512, 160));
        KeyPair kp = kpg.generateKeyPair();
        // With freshly generated parameters, the key pair is checked against the parameters that
        // its own key carries.
        checkKeyPair(kp, ((DHPublicKey) kp.getPublic()).getParams());
        assertEquals(512, ((DHPublicKey) kp.getPublic()).getParams().getP().bitLength());
        try {
            kpg.initialize(new DSAParameterSpec(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE));
            fail("DSA spec accepted");
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void twoPartiesAgreeAsSunJCEDoes() throws Exception {
        KeyPair a = ourKeyPair(), b = ourKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "Ixvetro");
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        byte[] secretA = ka.generateSecret();

        KeyFactory sunKf = KeyFactory.getInstance("DH", "SunJCE");
        KeyAgreement sun = KeyAgreement.getInstance("DH", "SunJCE");
        // translateKey converts our private key into SunJCE's form, and the public key goes
        // through its X.509 encoding, so both sides work on the same values.
        sun.init(sunKf.translateKey(a.getPrivate()));
        sun.doPhase(sunKf.generatePublic(new X509EncodedKeySpec(b.getPublic().getEncoded())), true);
        assertArrayEquals(sun.generateSecret(), secretA);

        // generateSecret resets the agreement to its state just after init, so another doPhase is
        // needed before the next secret.
        ka.doPhase(b.getPublic(), true);
        SecretKey des = ka.generateSecret("DESede");
        SecretKey expected = SecretKeyFactory.getInstance("DESede", "SunJCE")
            .generateSecret(new DESedeKeySpec(secretA));
        // SunJCE's DESedeKeySpec takes the first 24 bytes of the secret, so our DESede key must
        // hold the same bytes.
        assertArrayEquals(expected.getEncoded(), des.getEncoded());
    }

    @Test
    public void threePartiesReachOneSecret() throws Exception {
        KeyPair[] kp = { ourKeyPair(), ourKeyPair(), ourKeyPair() };
        KeyAgreement[] ka = new KeyAgreement[3];
        for (int i = 0; i < 3; i++) {
            ka[i] = KeyAgreement.getInstance("DH", "Ixvetro");
            ka[i].init(kp[i].getPrivate());
        }
        // each party first combines the next party's key, then the key the next party made
        java.security.Key[] step = new java.security.Key[3];
        for (int i = 0; i < 3; i++)
            step[i] = ka[i].doPhase(kp[(i + 1) % 3].getPublic(), false);
        // Party 0 receives step[1] = g^(x1·x2) and raises it to x0, giving g^(x0·x1·x2); each
        // rotation of the parties reaches that same value.
        for (int i = 0; i < 3; i++)
            ka[i].doPhase(step[(i + 1) % 3], true);
        byte[] s0 = ka[0].generateSecret();
        assertArrayEquals(s0, ka[1].generateSecret());
        assertArrayEquals(s0, ka[2].generateSecret());
    }

    @Test
    public void refusals() throws Exception {
        KeyPair a = ourKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "Ixvetro");
        try {
            // Using the agreement before init must raise IllegalStateException.
            ka.doPhase(a.getPublic(), true);
            fail("doPhase before init");
        } catch (IllegalStateException expected) {
        }
        ka.init(a.getPrivate());
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            rsa.initialize(512);
            // A non-DH public key must raise InvalidKeyException.
            ka.doPhase(rsa.generateKeyPair().getPublic(), true);
            fail("RSA key accepted");
        } catch (InvalidKeyException expected) {
        }
        // After the refused key, the agreement still accepts a proper key.
        ka.doPhase(ourKeyPair().getPublic(), true);
        try {
            // A 512-bit prime gives a secret of up to 64 bytes, so 63 bytes must raise
            // ShortBufferException.
            ka.generateSecret(new byte[63], 0);
            fail("short buffer accepted");
        } catch (ShortBufferException expected) {
        }
    }
}
