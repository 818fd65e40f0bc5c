/*
 * Checks Ixvetro's AES, fixed-size AES128/192/256, RC2 and RC4 ciphers against SunJCE. It also
 * covers AES key wrapping and the encoding of IV and RC2 parameters. The helpers do the shared
 * work: key builds a fixed key, sameAsSun demands byte-equal ciphertext and a round trip, and
 * refused and keyRefused expect failure at getInstance or at init. The only shared state is the
 * provider, registered once in setUp.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AES, AES128/192/256, RC2, RC4, key wrapping and IV parameters through JCA, with SunJCE as the
 * oracle.
 */
public class SymmetricCipherTest {

    /**
     * 43 bytes, which is two AES blocks plus 11; PKCS5 padding adds 5 bytes to reach 48.
     */
    private static final byte[] TEXT = "Forty-three bytes of text to encrypt here!!".getBytes();
    /**
     * 32 bytes, exactly two AES blocks or four RC2 blocks, as NoPadding requires.
     */
    private static final byte[] BLOCKS = "exactly thirty-two bytes long!!!".getBytes();
    /**
     * 16 bytes for AES's block size, and 8 below for RC2's.
     */
    private static final byte[] IV16 = "0123456789abcdef".getBytes();
    private static final byte[] IV8 = "01234567".getBytes();

    @BeforeClass
    public static void setUp() {
        Security.addProvider(new Ixvetro());
    }

    private static SecretKey key(int bytes, String alg) {
        byte[] k = new byte[bytes];
        for (int i = 0; i < bytes; i++)
            k[i] = (byte) (i * 7 + 1);
        return new SecretKeySpec(k, alg);
    }

    /**
     * Encrypts with ours and SunJCE, compares, and decrypts ours back.
     */
    private static void sameAsSun(String ours, String sun, SecretKey key, AlgorithmParameterSpec spec, byte[] text)
        throws Exception {
        Cipher c = Cipher.getInstance(ours, "Ixvetro");
        Cipher s = Cipher.getInstance(sun, "SunJCE");
        c.init(Cipher.ENCRYPT_MODE, key, spec);
        s.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] ct = c.doFinal(text);
        // The message argument names the failing transformation; SunJCE's output is the expected
        // value.
        assertArrayEquals(ours, s.doFinal(text), ct);
        // Decrypting with the same key and spec must recover the text, so the test covers more
        // than agreement on encryption.
        c.init(Cipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(ours, text, c.doFinal(ct));
    }

    private static void refused(String transformation) throws Exception {
        try {
            Cipher.getInstance(transformation, "Ixvetro");
            fail(transformation + " accepted");
        } catch (NoSuchAlgorithmException expected) {
        } catch (NoSuchPaddingException expected) {
        }
    }

    private static void keyRefused(String transformation, SecretKey key, AlgorithmParameterSpec spec, int mode)
        throws Exception {
        Cipher c = Cipher.getInstance(transformation, "Ixvetro");
        try {
            // getInstance must succeed and init must fail, and only with InvalidKeyException; a
            // missing IV is tested this way as well.
            c.init(mode, key, spec);
            fail(transformation + " accepted the key or parameters");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void aesMatchesSunJCEForEveryTransformationAndKeySize() throws Exception {
        // Runs with sizes 16, 24 and 32, the three AES key lengths.
        for (int size = 16; size <= 32; size += 8) {
            SecretKey k = key(size, "AES");
            // The bare name must default to ECB with PKCS5Padding, or this comparison fails.
            sameAsSun("AES", "AES/ECB/PKCS5Padding", k, null, TEXT);
            sameAsSun("AES/ECB/NoPadding", "AES/ECB/NoPadding", k, null, BLOCKS);
            sameAsSun("AES/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", k, new IvParameterSpec(IV16), TEXT);
        }
    }

    @Test
    public void cbcEncryptionWithoutIVMakesOneThatDecrypts() throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        // No IV is given, so the cipher must make one and report it through getIV and
        // getParameters.
        c.init(Cipher.ENCRYPT_MODE, key(24, "AES"));
        byte[] ct = c.doFinal(TEXT);
        byte[] iv = c.getIV();
        assertEquals(16, iv.length);
        AlgorithmParameters params = c.getParameters();
        assertArrayEquals(iv, params.getParameterSpec(IvParameterSpec.class).getIV());
        Cipher d = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        // The decrypting cipher takes the IV from the AlgorithmParameters object, not from a spec.
        d.init(Cipher.DECRYPT_MODE, key(24, "AES"), params);
        assertArrayEquals(TEXT, d.doFinal(ct));

        // Every init without parameters makes a new IV, on a fixed-size AES cipher too.
        Cipher e = Cipher.getInstance("AES128/CBC/PKCS5Padding", "Ixvetro");
        e.init(Cipher.ENCRYPT_MODE, key(16, "AES"));
        iv = e.getIV();
        e.init(Cipher.ENCRYPT_MODE, key(16, "AES"));
        // Two random 16-byte IVs match with chance 2^-128, so equality means the IV was reused.
        assertFalse(Arrays.equals(iv, e.getIV()));
    }

    @Test
    public void updatesOfOddLengthsGiveTheBytesOfOneDoFinal() throws Exception {
        SecretKey k = key(16, "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV16));
        byte[] whole = c.doFinal(TEXT);
        // doFinal must reset the cipher to its initialized state, so the same input gives the same
        // ciphertext.
        assertArrayEquals("doFinal leaves the cipher as initialized", whole, c.doFinal(TEXT));
        c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 3 bytes are buffered, then 40 more make two blocks, the first completed from the buffer.
        int[] cuts = { 0, 3, TEXT.length };
        for (int i = 0; i + 1 < cuts.length; i++)
            out.write(c.update(TEXT, cuts[i], cuts[i + 1] - cuts[i]));
        out.write(c.doFinal());
        assertArrayEquals(whole, out.toByteArray());

        // Decryption in the same cuts: the padded last block is held until doFinal.
        Cipher d = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        d.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(IV16));
        out.reset();
        // The ciphertext is 48 bytes: 10 bytes here, then 38 more. The third block stays buffered
        // so that doFinal can strip 5 bytes of padding and leave 43.
        out.write(d.update(whole, 0, 10));
        out.write(d.update(whole, 10, whole.length - 10));
        out.write(d.doFinal());
        assertArrayEquals(TEXT, out.toByteArray());
    }

    @Test
    public void aesRefusesMissingIVBadKeyAndUnknownMode() throws Exception {
        keyRefused("AES/CBC/PKCS5Padding", key(16, "AES"), null, Cipher.DECRYPT_MODE);
        // 13 bytes is none of 16, 24 or 32.
        keyRefused("AES", key(13, "AES"), null, Cipher.ENCRYPT_MODE);
        refused("AES/XYZ/PKCS5Padding");
    }

    @Test
    public void fixedSizeAESUsesItsOneKeySize() throws Exception {
        String[] names = { "AES128", "AES192", "AES256" };
        for (int i = 0; i < names.length; i++) {
            SecretKey k = key(16 + 8 * i, "AES");
            sameAsSun(names[i], "AES/ECB/PKCS5Padding", k, null, TEXT);
            sameAsSun(names[i] + "/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", k, new IvParameterSpec(IV16), TEXT);
            // Each name gets a wrong size: AES128 and AES256 get 24 bytes, and AES192 gets 16.
            keyRefused(names[i], key(i == 1 ? 16 : 24, "AES"), null, Cipher.ENCRYPT_MODE);
        }
    }

    @Test
    public void rc2MatchesSunJCEAndTakesEverySpec() throws Exception {
        SecretKey k = key(16, "RC2");
        // The 16-byte key is limited to 40 effective bits by the spec, and SunJCE must apply the
        // same limit.
        sameAsSun("RC2/CBC/PKCS5Padding", "RC2/CBC/PKCS5Padding", k, new RC2ParameterSpec(40, IV8), TEXT);
        // The bare name must default to CBC with PKCS5Padding; 128 effective bits equals the full
        // 16-byte key.
        sameAsSun("RC2", "RC2/CBC/PKCS5Padding", k, new RC2ParameterSpec(128, IV8), TEXT);

        Cipher c = Cipher.getInstance("RC2", "Ixvetro");
        // A plain IvParameterSpec is accepted, with no effective-bits value.
        c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV8));
        byte[] ct = c.doFinal(TEXT);
        AlgorithmParameters params = AlgorithmParameters.getInstance("RC2", "Ixvetro");
        // With ours, a spec with 0 effective bits must decrypt what the IV-only init encrypted.
        params.init(new RC2ParameterSpec(0, IV8));
        c.init(Cipher.DECRYPT_MODE, k, params);
        assertArrayEquals(TEXT, c.doFinal(ct));
        // Only CBC is accepted for RC2; ECB must be refused.
        refused("RC2/ECB/PKCS5Padding");
    }

    @Test
    public void rc4MatchesArcfourInOneCallOrInPieces() throws Exception {
        SecretKey k = key(16, "RC4");
        // SunJCE lists RC4 under the name ARCFOUR.
        Cipher s = Cipher.getInstance("ARCFOUR", "SunJCE");
        s.init(Cipher.ENCRYPT_MODE, k);
        byte[] expected = s.doFinal(TEXT);
        Cipher c = Cipher.getInstance("RC4", "Ixvetro");
        c.init(Cipher.ENCRYPT_MODE, k);
        assertArrayEquals(expected, c.doFinal(TEXT));
        c.init(Cipher.ENCRYPT_MODE, k);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pieces are 5, 20 and 18 bytes. A stream cipher keeps its key stream position across
        // updates, so the joined output must equal the one-call result.
        out.write(c.update(TEXT, 0, 5));
        out.write(c.update(TEXT, 5, 20));
        out.write(c.update(TEXT, 25, TEXT.length - 25));
        out.write(c.doFinal());
        assertArrayEquals(expected, out.toByteArray());
        // RC4 XORs the data with a key stream, so re-initializing with the same key and encrypting
        // again gives back the text.
        c.init(Cipher.DECRYPT_MODE, k);
        assertArrayEquals(TEXT, c.doFinal(expected));

        // A too small output refuses the input before the key stream moves on.
        c.init(Cipher.ENCRYPT_MODE, k);
        byte[] ct = new byte[TEXT.length];
        try {
            c.update(TEXT, 0, 10, new byte[5]);
            fail("5 bytes of room taken for 10");
        } catch (ShortBufferException refused) {
        }
        // update writes 10 bytes at offset 0 and returns 10, so doFinal writes the other 33 from
        // there. The result only matches if the refused call used up no key stream.
        c.doFinal(TEXT, 10, TEXT.length - 10, ct, c.update(TEXT, 0, 10, ct));
        assertArrayEquals(expected, ct);
        // RC4 takes neither a block mode nor padding.
        refused("RC4/CBC/NoPadding");
        refused("RC4/ECB/PKCS5Padding");
    }

    @Test
    public void aesWrapsSecretAndPrivateKeys() throws Exception {
        SecretKey kek = key(16, "AES");
        SecretKey secret = key(32, "AES");
        Cipher w = Cipher.getInstance("AES", "Ixvetro");
        // "AES" wraps with its default ECB/PKCS5Padding; the 32-byte secret is wrapped under a
        // 16-byte key.
        w.init(Cipher.WRAP_MODE, kek);
        byte[] wrapped = w.wrap(secret);
        Cipher u = Cipher.getInstance("AES", "Ixvetro");
        u.init(Cipher.UNWRAP_MODE, kek);
        SecretKey back = (SecretKey) u.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(secret.getEncoded(), back.getEncoded());
        assertEquals("AES", back.getAlgorithm());
        // init throws if SunJCE rejects the unwrapped key object, so this line is itself an
        // assertion.
        Cipher.getInstance("AES", "SunJCE").init(Cipher.ENCRYPT_MODE, back);
        SecretKey hmac = KeyGenerator.getInstance("HmacMD5", "Ixvetro").generateKey();
        // Both ciphers are re-initialized before each new wrap and unwrap.
        w.init(Cipher.WRAP_MODE, kek);
        u.init(Cipher.UNWRAP_MODE, kek);
        // The HmacMD5 algorithm name given to unwrap must come back on the key.
        SecretKey hmacBack = (SecretKey) u.unwrap(w.wrap(hmac), "HmacMD5", Cipher.SECRET_KEY);
        assertArrayEquals(hmac.getEncoded(), hmacBack.getEncoded());
        assertEquals("HmacMD5", hmacBack.getAlgorithm());

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(512);
        RSAPrivateKey priv = (RSAPrivateKey) kpg.generateKeyPair().getPrivate();
        w.init(Cipher.WRAP_MODE, kek);
        byte[] wrappedPriv = w.wrap(priv);
        u.init(Cipher.UNWRAP_MODE, kek);
        // PRIVATE_KEY makes unwrap rebuild an RSA private key; the modulus and private exponent
        // must survive.
        RSAPrivateKey privBack = (RSAPrivateKey) u.unwrap(wrappedPriv, "RSA", Cipher.PRIVATE_KEY);
        assertEquals(priv.getModulus(), privBack.getModulus());
        assertEquals(priv.getPrivateExponent(), privBack.getPrivateExponent());

        w.init(Cipher.ENCRYPT_MODE, kek);
        try {
            // Cipher.wrap requires WRAP_MODE, so a cipher in ENCRYPT_MODE must throw
            // IllegalStateException.
            w.wrap(secret);
            fail("wrapped in ENCRYPT_MODE");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void parametersRoundTripAndMatchSunJCEEncodings() throws Exception {
        AlgorithmParameters ours = AlgorithmParameters.getInstance("AES128", "Ixvetro");
        ours.init(new IvParameterSpec(IV16));
        AlgorithmParameters sun = AlgorithmParameters.getInstance("AES", "SunJCE");
        // SunJCE must decode our AES128 encoding, and ours must decode SunJCE's with the ASN.1
        // format named.
        sun.init(ours.getEncoded());
        assertArrayEquals(IV16, sun.getParameterSpec(IvParameterSpec.class).getIV());
        AlgorithmParameters again = AlgorithmParameters.getInstance("AES128", "Ixvetro");
        again.init(sun.getEncoded(), "ASN.1");
        assertArrayEquals(IV16, again.getParameterSpec(IvParameterSpec.class).getIV());

        ours = AlgorithmParameters.getInstance("RC2", "Ixvetro");
        ours.init(new RC2ParameterSpec(40, IV8));
        sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
        sun.init(new RC2ParameterSpec(40, IV8));
        // With 40 effective bits, the two RC2 encodings must match byte for byte, and decoding
        // must return both values.
        assertArrayEquals(sun.getEncoded(), ours.getEncoded());
        again = AlgorithmParameters.getInstance("RC2", "Ixvetro");
        again.init(sun.getEncoded());
        RC2ParameterSpec spec = again.getParameterSpec(RC2ParameterSpec.class);
        assertEquals(40, spec.getEffectiveKeyBits());
        assertArrayEquals(IV8, spec.getIV());

        ours = AlgorithmParameters.getInstance("AES128", "Ixvetro");
        try {
            // Only the default and ASN.1 encodings are accepted; RAW must raise IOException.
            ours.init(IV16, "RAW");
            fail("format RAW accepted");
        } catch (java.io.IOException expected) {
        }
    }
}
