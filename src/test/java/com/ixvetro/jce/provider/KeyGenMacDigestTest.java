/*
 * Exercises the provider's key generators, HMAC-SHA1 and its MD2, MD5 and SHA-1 digests through
 * the JCA engine classes. generate checks each key's name, format and freshness, then returns it
 * for length checks. Some returned keys are also handed to a SunJCE engine, which must accept
 * them. The MAC and digest tests compare hex output from the shared HexFormat with fixed expected
 * strings. They also check reset behaviour and the handling of caller-supplied output buffers.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key generators, HMAC-SHA1 and the MD2, MD5 and SHA-1 digests through JCA, with the
 * published test vectors (RFC 2202, RFC 1319, RFC 1321, FIPS 180) and SunJCE as the oracle.
 */
public class KeyGenMacDigestTest {

    private static final HexFormat HEX = HexFormat.of();

    @BeforeClass
    public static void setUp() {
        Security.addProvider(new Ixvetro());
    }

    /**
     * bits of 0 skips init, so the generator's default size is used. Two calls in a row must give
     * different keys, and the key's name must match the one requested, e.g. "AES192" rather than
     * "AES".
     */
    private static SecretKey generate(String alg, int bits) throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(alg, "Ixvetro");
        if (bits > 0) kg.init(bits);
        SecretKey k = kg.generateKey();
        assertEquals(alg, k.getAlgorithm());
        assertEquals("RAW", k.getFormat());
        assertFalse(Arrays.equals(k.getEncoded(), kg.generateKey().getEncoded()));
        return k;
    }

    @Test
    public void keyGeneratorsGiveKeysOfTheirLengthAndName() throws Exception {
        // AES defaults to 16 bytes, and init(128), init(192) and init(256) give 16, 24 and 32
        // bytes. AES192 and AES256 fix their size without init.
        assertEquals(16, generate("AES", 0).getEncoded().length);
        assertEquals(16, generate("AES", 128).getEncoded().length);
        assertEquals(24, generate("AES", 192).getEncoded().length);
        SecretKey aes = generate("AES", 256);
        assertEquals(32, aes.getEncoded().length);
        javax.crypto.Cipher.getInstance("AES", "SunJCE").init(javax.crypto.Cipher.ENCRYPT_MODE, aes);
        assertEquals(24, generate("AES192", 0).getEncoded().length);
        assertEquals(32, generate("AES256", 0).getEncoded().length);
        SecretKey hmac = generate("HmacSHA1", 0);
        // An HmacSHA1 key defaults to 64 bytes, while init(160) gives 20, since init counts bits.
        assertEquals(64, hmac.getEncoded().length);
        assertEquals(20, generate("HmacSHA1", 160).getEncoded().length);
        Mac.getInstance("HmacSHA1", "SunJCE").init(hmac);
        try {
            // These key generators take only a size, so a parameter spec must raise
            // InvalidAlgorithmParameterException.
            KeyGenerator.getInstance("AES", "Ixvetro").init(new IvParameterSpec(new byte[16]));
            fail("parameter spec accepted");
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    /**
     * Returns n bytes, each set to the low 8 bits of b; fill(20, 0x0b) gives twenty bytes of 0x0b.
     */
    private static byte[] fill(int n, int b) {
        byte[] r = new byte[n];
        Arrays.fill(r, (byte) b);
        return r;
    }

    @Test
    public void hmacSHA1GivesRFC2202Results() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1", "Ixvetro");
        assertEquals(20, mac.getMacLength());
        mac.init(new SecretKeySpec(fill(20, 0x0b), "HmacSHA1"));
        mac.update("Hi There".getBytes());
        // doFinal(out, 5) writes the 20-byte MAC at offsets 5 to 24 of a 25-byte buffer. formatHex
        // reads back just that range, so the expected value proves the offset is honoured.
        byte[] out = new byte[25];
        mac.doFinal(out, 5);
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", HEX.formatHex(out, 5, 25));
        // doFinal and reset keep the key for the next message.
        mac.update((byte) 1);
        // The byte fed in before reset is dropped, so the next one-shot doFinal over "Hi There"
        // must give the same MAC as before.
        mac.reset();
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", HEX.formatHex(mac.doFinal("Hi There".getBytes())));
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(512);
        try {
            // An RSA private key is not a secret key, so init must throw InvalidKeyException.
            mac.init(kpg.generateKeyPair().getPrivate());
            fail("non-secret key accepted");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void digestsGivePublishedVectors() throws Exception {
        String[][] vectors = {
            { "MD2", "da853b0d3f88d99b30283a69e6ded6bb" },
            { "MD5", "900150983cd24fb0d6963f7d28e17f72" },
            { "SHA-1", "a9993e364706816aba3e25717850c26c9cd0d89d" },
        };
        for (int i = 0; i < vectors.length; i++) {
            MessageDigest md = MessageDigest.getInstance(vectors[i][0], "Ixvetro");
            assertEquals(vectors[i][1], HEX.formatHex(md.digest("abc".getBytes())));
            // digest() reset the state: "abc" again, in pieces, gives its own digest.
            md.update((byte) 'a');
            md.update("bc".getBytes(), 0, 2);
            // buf is exactly the digest length: 16 bytes for MD2 and MD5, 20 for SHA-1.
            byte[] buf = new byte[md.getDigestLength()];
            try {
                // One byte short must raise DigestException without losing the pending "abc". The
                // following full-length call still returns the "abc" digest, and its return value
                // is the number of bytes written.
                md.digest(buf, 0, buf.length - 1);
                fail("short digest accepted");
            } catch (DigestException expected) {
            }
            assertEquals(buf.length, md.digest(buf, 0, buf.length));
            assertEquals(vectors[i][1], HEX.formatHex(buf));
        }
    }
}
