/*
 * Encrypts a fixed text with each of the provider's PBE schemes and compares the ciphertext with
 * the JDK. Where SunJCE has the same scheme, its PBE cipher is the reference. Otherwise the test
 * derives key and IV itself with pbkdf1 or pkcs12 and feeds them to SunJCE's plain DES, DESede or
 * RC2 in CBC mode with PKCS5 padding. ours builds a key from the password alone and passes the
 * fixed salt and count as PBEParameterSpec, so both sides start from the same inputs. Further
 * tests cover round trips, keys that carry their own salt and count, and refusals.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The twelve PBE schemes through JCA. SunJCE's PBE ciphers, and the JDK's digests with
 * SunJCE's DES, DESede and RC2, are the oracle.
 */
public class PBETest {

    private static final char[] PASSWORD = "correct horse".toCharArray();
    private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8 };
    private static final int COUNT = 1000;
    /**
     * The 26-character phrase repeated four times is 104 bytes, cut to 100. Since 100 is not a
     * multiple of 8, PKCS#5 padding adds 4 bytes, and the block ciphertexts are 104 bytes long.
     */
    private static final byte[] TEXT = java.util.Arrays.copyOf("Text for the PBE schemes. ".repeat(4).getBytes(), 100);

    @BeforeClass
    public static void setUp() {
        Security.addProvider(new Ixvetro());
    }

    /**
     * The key holds only the password, so the salt and count must come from the cipher parameters.
     */
    private static SecretKey pbeKey(String name, char[] password) throws Exception {
        return SecretKeyFactory.getInstance(name, "Ixvetro").generateSecret(new PBEKeySpec(password));
    }

    private static byte[] ours(String name, int mode, char[] password, byte[] text) throws Exception {
        Cipher c = Cipher.getInstance(name, "Ixvetro");
        c.init(mode, pbeKey(name, password), new PBEParameterSpec(SALT, COUNT));
        return c.doFinal(text);
    }

    private static byte[] jdk(String transformation, byte[] key, AlgorithmParameterSpec spec) throws Exception {
        Cipher c = Cipher.getInstance(transformation, "SunJCE");
        // The key's algorithm is the transformation up to the first '/', e.g. "RC2" from
        // "RC2/CBC/PKCS5Padding".
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))), spec);
        return c.doFinal(TEXT);
    }

    @Test
    public void blockAndRC4SchemesRoundTripWithParametersOrTheKeysOwn() throws Exception {
        String[] names = { "PBEWithMD5AndDES", "PBEWithSHA1AndRC4_128" };
        for (int i = 0; i < names.length; i++) {
            byte[] ct = ours(names[i], Cipher.ENCRYPT_MODE, PASSWORD, TEXT);
            assertArrayEquals(names[i], TEXT, ours(names[i], Cipher.DECRYPT_MODE, PASSWORD, ct));
            // A key that holds the salt and iteration count needs no PBEParameterSpec.
            SecretKey k = SecretKeyFactory.getInstance(names[i], "Ixvetro")
                .generateSecret(new PBEKeySpec(PASSWORD, SALT, COUNT));
            Cipher c = Cipher.getInstance(names[i], "Ixvetro");
            c.init(Cipher.ENCRYPT_MODE, k);
            // The key carries the same salt and count that ours passes as parameters, so the
            // ciphertext must equal ct byte for byte.
            assertArrayEquals(names[i], ct, c.doFinal(TEXT));
            c.init(Cipher.DECRYPT_MODE, k);
            assertArrayEquals(names[i], TEXT, c.doFinal(ct));
        }
    }

    /**
     * PKCS#5 v1.5 PBKDF1 with the JDK's digest: key = first 8 bytes, IV = next 8.
     */
    private static byte[] pbkdf1(String digest) throws Exception {
        // The first hash covers the password bytes and then the salt, followed by COUNT - 1
        // rehashes, 1000 in all. MD2 and MD5 give 16 bytes and SHA-1 gives 20, of which the caller
        // uses only the first 16.
        MessageDigest md = MessageDigest.getInstance(digest, "SUN");
        // Here the password goes in as one ASCII byte per char, unlike the two-byte form in
        // pkcs12.
        md.update(new String(PASSWORD).getBytes("US-ASCII"));
        byte[] dk = md.digest(SALT);
        for (int i = 1; i < COUNT; i++)
            dk = md.digest(dk);
        return dk;
    }

    @Test
    public void pkcs5SchemesGivePBKDF1WithSunJCECiphers() throws Exception {
        // PBEWithMD5AndDES is checked against SunJCE's own PBE cipher. The schemes below are
        // checked against the pbkdf1 derivation instead.
        assertArrayEquals(sunPBE("PBEWithMD5AndDES"), ours("PBEWithMD5AndDES", Cipher.ENCRYPT_MODE, PASSWORD, TEXT));
        String[][] schemes = { { "PBEWithMD2AndDES", "MD2", "DES" }, { "PBEWithMD2AndRC2", "MD2", "RC2" },
            { "PBEWithMD5AndRC2", "MD5", "RC2" }, { "PBEWithSHA1AndDES", "SHA-1", "DES" },
            { "PBEWithSHA1AndRC2", "SHA-1", "RC2" } };
        for (int i = 0; i < schemes.length; i++) {
            byte[] dk = pbkdf1(schemes[i][1]);
            byte[] key = new byte[8];
            byte[] iv = new byte[8];
            System.arraycopy(dk, 0, key, 0, 8);
            System.arraycopy(dk, 8, iv, 0, 8);
            // RC2 is given 64 effective key bits to match the 8-byte key, while DES takes only the
            // IV.
            AlgorithmParameterSpec spec = schemes[i][2].equals("RC2") ? new RC2ParameterSpec(64, iv) : new IvParameterSpec(iv);
            assertArrayEquals(schemes[i][0], jdk(schemes[i][2] + "/CBC/PKCS5Padding", key, spec),
                ours(schemes[i][0], Cipher.ENCRYPT_MODE, PASSWORD, TEXT));
        }
    }

    private static byte[] sunPBE(String name) throws Exception {
        SecretKey k = SecretKeyFactory.getInstance(name, "SunJCE").generateSecret(new PBEKeySpec(PASSWORD));
        Cipher c = Cipher.getInstance(name, "SunJCE");
        c.init(Cipher.ENCRYPT_MODE, k, new PBEParameterSpec(SALT, COUNT));
        return c.doFinal(TEXT);
    }

    /**
     * PKCS#12 appendix B with SHA-1 (password as BMPString with two zero bytes at the end).
     */
    private static byte[] pkcs12(int id, int n) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1", "SUN");
        // Each char becomes two bytes, a zero high byte and the char's low 8 bits, followed by two
        // trailing zero bytes. "correct horse" has 13 chars, so pw is 28 bytes.
        byte[] pw = new byte[PASSWORD.length * 2 + 2];
        for (int i = 0; i < PASSWORD.length; i++)
            pw[2 * i + 1] = (byte) PASSWORD[i];
        byte[] in = new byte[64 + 64 * ((pw.length + 63) / 64)];
        for (int i = 0; i < in.length; i++)
            in[i] = i < 64 ? SALT[i % SALT.length] : pw[(i - 64) % pw.length];
        byte[] out = new byte[n];
        // Each round yields 20 bytes of SHA-1, so n = 24 needs two rounds (20 + 4 bytes) and n = 8
        // needs one.
        for (int done = 0; done < n; done += 20) {
            // The hashed input starts with 64 copies of id. The test passes 1 for key bytes and 2
            // for IV bytes.
            for (int i = 0; i < 64; i++)
                md.update((byte) id);
            byte[] a = md.digest(in);
            for (int r = 1; r < COUNT; r++)
                a = md.digest(a);
            System.arraycopy(a, 0, out, done, Math.min(20, n - done));
            for (int j = 0; j < in.length; j += 64) {
                int carry = 1;
                for (int k = 63; k >= 0; k--) {
                    carry += (in[j + k] & 0xff) + (a[k % 20] & 0xff);
                    in[j + k] = (byte) carry;
                    carry >>>= 8;
                }
            }
        }
        return out;
    }

    @Test
    public void pkcs12BlockSchemesMatchSunJCE() throws Exception {
        String[] names = { "PBEWithSHA1AndDESede", "PBEWithSHA1AndRC2_40", "PBEWithSHA1AndRC2_128" };
        // The PKCS#12 three-key DESede and RC2 schemes exist in SunJCE, so they are compared with
        // it directly.
        for (int i = 0; i < names.length; i++)
            assertArrayEquals(names[i], sunPBE(names[i]), ours(names[i], Cipher.ENCRYPT_MODE, PASSWORD, TEXT));
        byte[] k = pkcs12(1, 24);
        IvParameterSpec iv = new IvParameterSpec(pkcs12(2, 8));
        // Two-key DESede runs under K1 || K2 || K1.
        System.arraycopy(k, 0, k, 16, 8);
        assertArrayEquals(jdk("DESede/CBC/PKCS5Padding", k, iv),
            ours("PBEWithSHA1AndDES2ede", Cipher.ENCRYPT_MODE, PASSWORD, TEXT));
    }

    @Test
    public void pkcs12RC4SchemesMatchSunJCE() throws Exception {
        String[] names = { "PBEWithSHA1AndRC4_40", "PBEWithSHA1AndRC4_128" };
        for (int i = 0; i < names.length; i++)
            assertArrayEquals(names[i], sunPBE(names[i]), ours(names[i], Cipher.ENCRYPT_MODE, PASSWORD, TEXT));
        try {
            // A mode or padding suffix on the RC4 scheme is refused with NoSuchAlgorithmException.
            Cipher.getInstance("PBEWithSHA1AndRC4_128/CBC/NoPadding", "Ixvetro");
            fail("CBC accepted for RC4");
        } catch (NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void refusesOtherKeysMissingParametersAndWrongPasswords() throws Exception {
        Cipher c = Cipher.getInstance("PBEWithMD5AndDES", "Ixvetro");
        try {
            // A plain DES key that did not come from the PBE factory is refused, even with full
            // parameters.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"), new PBEParameterSpec(SALT, COUNT));
            fail("non-PBE key accepted");
        } catch (InvalidKeyException expected) {
        }
        try {
            // A key made from the password alone, with no PBEParameterSpec, leaves no salt or
            // count, so init must fail with InvalidKeyException.
            c.init(Cipher.ENCRYPT_MODE, pbeKey("PBEWithMD5AndDES", PASSWORD));
            fail("init without PBEParameterSpec accepted");
        } catch (InvalidKeyException expected) {
        }
        byte[] ct = ours("PBEWithSHA1AndDESede", Cipher.ENCRYPT_MODE, PASSWORD, TEXT);
        try {
            // Decrypting under another password must end in BadPaddingException from the padding
            // check.
            ours("PBEWithSHA1AndDESede", Cipher.DECRYPT_MODE, "wrong password".toCharArray(), ct);
            fail("decrypted under a wrong password");
        } catch (BadPaddingException expected) {
        }
    }
}
