/*
 * Checks the Ixvetro RSA cipher against SunJCE, using one 1024-bit key pair that all tests share.
 * setUp must run first: it registers the provider, makes the pair with SunRsaSign, and turns both
 * halves into Ixvetro key objects. checkBothWays sends ciphertext across the two providers in each
 * direction. The tests cover PKCS#1, OAEP and raw padding, the output size, refused
 * transformations, key wrapping, and recovery after a bad block.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RSA encryption through JCA, with SunJCE as the oracle. Keys are 1024-bit ones from
 * SunRsaSign and the same keys made by Ixvetro's KeyFactory.
 */
public class RSACipherTest {

    private static KeyPair jdk;
    private static PublicKey ourPublic;
    private static PrivateKey ourPrivate;
    /**
     * The string is 25 ASCII bytes, which is below both the 117-byte PKCS#1 limit and the 86-byte
     * OAEP SHA-1 limit for a 128-byte modulus.
     */
    private static final byte[] MESSAGE = "attack at dawn, bring RSA".getBytes();

    @BeforeClass
    public static void setUp() throws Exception {
        Security.addProvider(new Ixvetro());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        jdk = kpg.generateKeyPair();
        KeyFactory kf = KeyFactory.getInstance("RSA", "Ixvetro");
        // translateKey keeps the same modulus and exponents, so ciphertext made under our key and
        // ciphertext made under the SunRsaSign key are interchangeable.
        ourPublic = (PublicKey) kf.translateKey(jdk.getPublic());
        ourPrivate = (PrivateKey) kf.translateKey(jdk.getPrivate());
    }

    /**
     * Ours encrypts, SunJCE decrypts; SunJCE encrypts, ours decrypts; ours does both.
     */
    private static void checkBothWays(String ours, String sun) throws Exception {
        Cipher enc = Cipher.getInstance(ours, "Ixvetro");
        enc.init(Cipher.ENCRYPT_MODE, ourPublic);
        byte[] c1 = enc.doFinal(MESSAGE);
        Cipher sunDec = Cipher.getInstance(sun, "SunJCE");
        sunDec.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
        assertArrayEquals(MESSAGE, sunDec.doFinal(c1));

        Cipher sunEnc = Cipher.getInstance(sun, "SunJCE");
        sunEnc.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
        Cipher dec = Cipher.getInstance(ours, "Ixvetro");
        dec.init(Cipher.DECRYPT_MODE, ourPrivate);
        assertArrayEquals(MESSAGE, dec.doFinal(sunEnc.doFinal(MESSAGE)));

        // The third round gives our cipher the SunRsaSign key objects, so it must accept keys that
        // another provider built; dec is re-initialized rather than created again.
        enc = Cipher.getInstance(ours, "Ixvetro");
        enc.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
        dec.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
        assertArrayEquals(MESSAGE, dec.doFinal(enc.doFinal(MESSAGE)));
    }

    @Test
    public void pkcs1PaddingBothWaysWithSunJCE() throws Exception {
        checkBothWays("RSA/ECB/PKCS1Padding", "RSA/ECB/PKCS1Padding");
    }

    @Test
    public void oaepPaddingBothWaysWithSunJCE() throws Exception {
        // SunJCE names the scheme in full; the pair can only interoperate if our OAEPPadding
        // defaults to SHA-1 and MGF1.
        checkBothWays("RSA/ECB/OAEPPadding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
    }

    @Test
    public void noPaddingIsRawModularExponentiation() throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/NoPadding", "Ixvetro");
        c.init(Cipher.ENCRYPT_MODE, ourPublic);
        // Reading the bytes as unsigned with signum 1 makes leading zero bytes and the sign bit
        // irrelevant to the comparison.
        BigInteger ours = new BigInteger(1, c.doFinal(MESSAGE));
        Cipher sun = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
        sun.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
        BigInteger theirs = new BigInteger(1, sun.doFinal(MESSAGE));
        RSAPublicKey pub = (RSAPublicKey) jdk.getPublic();
        // Without padding, encryption is deterministic: the 25-byte message as an integer is below
        // the modulus, so m^e mod n must equal both outputs exactly.
        assertEquals(new BigInteger(1, MESSAGE).modPow(pub.getPublicExponent(), pub.getModulus()), ours);
        assertEquals(theirs, ours);
    }

    @Test
    public void outputSizeAndRefusals() throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        c.init(Cipher.ENCRYPT_MODE, ourPublic);
        // A 1024-bit modulus gives 128-byte blocks, so any input that fits in one block yields 128
        // bytes; 10 is just an example.
        assertEquals(128, c.getOutputSize(10));
        try {
            // An unknown padding must raise NoSuchPaddingException, while an unknown mode (next)
            // must raise NoSuchAlgorithmException.
            Cipher.getInstance("RSA/ECB/XYZ", "Ixvetro");
            fail("padding XYZ accepted");
        } catch (NoSuchPaddingException expected) {
        }
        try {
            Cipher.getInstance("RSA/CBC/PKCS1Padding", "Ixvetro");
            fail("mode CBC accepted");
        } catch (NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void wrapsKeysAsSunJCEDoesAndRefusesBadPadding() throws Exception {
        SecretKey aes = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        Cipher w = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        w.init(Cipher.WRAP_MODE, ourPublic);
        byte[] wrapped = w.wrap(aes);
        Cipher sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        sun.init(Cipher.UNWRAP_MODE, jdk.getPrivate());
        // SunJCE unwraps what ours wrapped, which shows that the two wrapped formats agree.
        assertArrayEquals(aes.getEncoded(), sun.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded());
        Cipher u = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        u.init(Cipher.UNWRAP_MODE, ourPrivate);
        SecretKey back = (SecretKey) u.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(aes.getEncoded(), back.getEncoded());
        assertEquals("AES", back.getAlgorithm());

        // A block of zeros is no PKCS#1 encryption block; the engine then takes the next message.
        Cipher d = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        d.init(Cipher.DECRYPT_MODE, ourPrivate);
        try {
            // RSA maps zero to zero, so the decrypted block is all zeros and has no leading 0x00
            // 0x02 bytes.
            d.doFinal(new byte[128]);
            fail("a zero block decrypted");
        } catch (BadPaddingException expected) {
        }
        // The same SunJCE cipher switches from UNWRAP_MODE to ENCRYPT_MODE to supply a valid
        // ciphertext for d, which is not re-initialized.
        sun.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
        assertArrayEquals(MESSAGE, d.doFinal(sun.doFinal(MESSAGE)));
    }
}
