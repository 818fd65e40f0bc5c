/*
 * Tests the provider's RSA, DSA and DH key factories and its PKCS8 key store. setUp makes
 * reference keys with the JDK's own generators. The factory tests rebuild each key from value
 * specs and from its X.509 or PKCS#8 encoding. For RSA and DSA they require matching values and
 * byte-equal encodings. The key store tests write keys with store, read them back with load, and
 * also read DER files from the classpath root.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KeyFactory "RSA", "DSA", "DH" and KeyStore "PKCS8", with the JDK's providers and files
 * made once with openssl 3 as the oracle:
 *   openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:512 -outform DER -out rsa512.rsa
 *   openssl pkcs8 -topk8 -nocrypt -inform DER -in rsa512.rsa -outform DER -out rsa512.der
 *   openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES -inform DER -in rsa512.der -outform DER
 *           -out rsa512-pbe.der -passout pass:secret
 *   openssl req -new -x509 -key rsa512.der -keyform DER -subj "/CN=Ixvetro test" -days 36500
 *           -set_serial 1 -outform DER -out rsa512-cert.der
 */
public class KeyFactoryTest {

    /**
     * Reference key pairs from SunRsaSign, SUN and SunJCE, made once for the whole class.
     */
    private static KeyPair rsa, dsa, dh;
    /**
     * One certificate read from the resources. KeyStore.setKeyEntry needs a chain for a private
     * key, so store attaches it to every entry.
     */
    private static Certificate[] chain;

    @BeforeClass
    public static void setUp() throws Exception {
        // The provider must be registered before any lookup by its name.
        Security.addProvider(new Ixvetro());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
        kpg = KeyPairGenerator.getInstance("DSA", "SUN");
        kpg.initialize(512);
        dsa = kpg.generateKeyPair();
        kpg = KeyPairGenerator.getInstance("DH", "SunJCE");
        kpg.initialize(512);
        dh = kpg.generateKeyPair();
        chain = new Certificate[] { CertificateFactory.getInstance("X.509", "SUN")
            .generateCertificate(resource("rsa512-cert.der")) };
    }

    /**
     * The leading slash resolves the name from the classpath root. getResourceAsStream returns
     * null when the resource is absent, so resourceBytes would then fail on readAllBytes.
     */
    private static InputStream resource(String name) {
        return KeyFactoryTest.class.getResourceAsStream("/" + name);
    }

    private static byte[] resourceBytes(String name) throws Exception {
        return resource(name).readAllBytes();
    }

    @Test
    public void rsaKeyFactory() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("RSA", "Ixvetro");
        RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) rsa.getPrivate();

        // p1 is built from modulus and exponent, and p2 from the JDK's X.509 encoding. Both must
        // re-encode to exactly the JDK's bytes.
        RSAPublicKey p1 = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent()));
        RSAPublicKey p2 = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(pub.getModulus(), p2.getModulus());
        assertArrayEquals(pub.getEncoded(), p1.getEncoded());
        assertArrayEquals(pub.getEncoded(), p2.getEncoded());

        // The CRT spec carries the modulus, both exponents, both primes, both prime exponents and
        // the coefficient. A key rebuilt from it must encode like the original PKCS#8 bytes.
        RSAPrivateCrtKeySpec crtSpec = kf.getKeySpec(priv, RSAPrivateCrtKeySpec.class);
        RSAPrivateCrtKey k1 = (RSAPrivateCrtKey) kf.generatePrivate(crtSpec);
        RSAPrivateCrtKey k2 = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
        assertEquals(priv.getCrtCoefficient(), k2.getCrtCoefficient());
        assertArrayEquals(priv.getEncoded(), k1.getEncoded());
        assertArrayEquals(priv.getEncoded(), k2.getEncoded());
        // A spec with only the modulus and private exponent still yields a private key. Only its
        // exponent is compared, since it carries no CRT values.
        java.security.interfaces.RSAPrivateKey plain = (java.security.interfaces.RSAPrivateKey)
            kf.generatePrivate(new RSAPrivateKeySpec(priv.getModulus(), priv.getPrivateExponent()));
        assertEquals(priv.getPrivateExponent(), plain.getPrivateExponent());

        // asking the plain spec of a CRT key gives the CRT spec
        assertTrue(kf.getKeySpec(k1, RSAPrivateKeySpec.class) instanceof RSAPrivateCrtKeySpec);
        assertEquals(pub.getModulus(), kf.getKeySpec(p1, RSAPublicKeySpec.class).getModulus());
        assertArrayEquals(pub.getEncoded(), kf.getKeySpec(p1, X509EncodedKeySpec.class).getEncoded());
        assertArrayEquals(priv.getEncoded(), kf.getKeySpec(k1, PKCS8EncodedKeySpec.class).getEncoded());

        // translateKey turns a JDK key into the provider's own key with equal values. A key that
        // already belongs to the provider comes back as the very same object.
        Key t = kf.translateKey(priv);
        assertEquals(priv.getPrivateExponent(), ((RSAPrivateCrtKey) t).getPrivateExponent());
        assertSame(p1, kf.translateKey(p1));
        try {
            // A spec class foreign to RSA is refused with InvalidKeySpecException.
            kf.getKeySpec(p1, DSAPublicKeySpec.class);
            fail("DSA spec of an RSA key");
        } catch (InvalidKeySpecException expected) {
        }
        try {
            // A secret key is neither public nor private, so translateKey refuses it with
            // InvalidKeyException.
            kf.translateKey(new SecretKeySpec(new byte[16], "AES"));
            fail("secret key translated");
        } catch (java.security.InvalidKeyException expected) {
        }
    }

    @Test
    public void dsaKeyFactory() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("DSA", "Ixvetro");
        DSAPublicKey pub = (DSAPublicKey) dsa.getPublic();
        DSAPrivateKey priv = (DSAPrivateKey) dsa.getPrivate();
        java.security.interfaces.DSAParams p = pub.getParams();

        // These are the same checks as for RSA, over DSA: values come from specs or SUN's
        // encodings, and the re-encodings must be byte-equal to SUN's.
        DSAPublicKey p1 = (DSAPublicKey) kf.generatePublic(new DSAPublicKeySpec(pub.getY(), p.getP(), p.getQ(), p.getG()));
        DSAPublicKey p2 = (DSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(pub.getY(), p2.getY());
        assertArrayEquals(pub.getEncoded(), p1.getEncoded());
        assertArrayEquals(pub.getEncoded(), p2.getEncoded());

        DSAPrivateKey k1 = (DSAPrivateKey) kf.generatePrivate(new DSAPrivateKeySpec(priv.getX(), p.getP(), p.getQ(), p.getG()));
        DSAPrivateKey k2 = (DSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
        assertEquals(priv.getX(), k2.getX());
        assertArrayEquals(priv.getEncoded(), k1.getEncoded());
        assertArrayEquals(priv.getEncoded(), k2.getEncoded());

        assertEquals(pub.getY(), kf.getKeySpec(p1, DSAPublicKeySpec.class).getY());
        // getKeySpec and translateKey must keep x and y unchanged, both for the factory's own keys
        // and for SUN's.
        assertEquals(priv.getX(), kf.getKeySpec(k1, DSAPrivateKeySpec.class).getX());
        assertEquals(pub.getY(), ((DSAPublicKey) kf.translateKey(pub)).getY());
        assertEquals(priv.getX(), ((DSAPrivateKey) kf.translateKey(priv)).getX());
    }

    @Test
    public void dhKeyFactory() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("DH", "Ixvetro");
        DHPublicKey pub = (DHPublicKey) dh.getPublic();
        DHPrivateKey priv = (DHPrivateKey) dh.getPrivate();

        // Unlike RSA and DSA, DH keys are compared by value only, not by their encoded bytes
        // against SunJCE's.
        DHPublicKey p1 = (DHPublicKey) kf.generatePublic(new DHPublicKeySpec(pub.getY(), pub.getParams().getP(), pub.getParams().getG()));
        DHPublicKey p2 = (DHPublicKey) kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(pub.getY(), p2.getY());
        assertEquals(pub.getParams().getP(), p2.getParams().getP());
        DHPrivateKey k1 = (DHPrivateKey) kf.generatePrivate(new DHPrivateKeySpec(priv.getX(), priv.getParams().getP(), priv.getParams().getG()));
        DHPrivateKey k2 = (DHPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
        assertEquals(priv.getX(), k2.getX());

        // SunJCE reads our encoding of the public key
        DHPublicKey back = (DHPublicKey) KeyFactory.getInstance("DH", "SunJCE")
            .generatePublic(new X509EncodedKeySpec(p1.getEncoded()));
        // p1 was built from a spec, so this shows the provider's own X.509 encoding carries y, p
        // and g in a form SunJCE decodes.
        assertEquals(pub.getY(), back.getY());
        assertEquals(pub.getParams().getP(), back.getParams().getP());
        assertEquals(pub.getParams().getG(), back.getParams().getG());

        assertEquals(pub.getY(), kf.getKeySpec(p1, DHPublicKeySpec.class).getY());
        assertEquals(priv.getX(), kf.getKeySpec(k1, DHPrivateKeySpec.class).getX());
        assertEquals(pub.getY(), ((DHPublicKey) kf.translateKey(pub)).getY());
        assertEquals(priv.getX(), ((DHPrivateKey) kf.translateKey(priv)).getX());

        // SunEC supplies a valid point and curve, so the EC spec is well formed. The DH factory
        // must still refuse it with InvalidKeySpecException.
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "SunEC");
        ec.initialize(256);
        ECPublicKey ecKey = (ECPublicKey) ec.generateKeyPair().getPublic();
        try {
            kf.generatePublic(new ECPublicKeySpec(ecKey.getW(), ecKey.getParams()));
            fail("EC key spec accepted");
        } catch (InvalidKeySpecException expected) {
        }
    }

    /**
     * Builds an in-memory PKCS8 store holding one key entry and returns its serialized bytes.
     * load(null, null) starts the store empty, and the same password protects both the entry and
     * the output.
     */
    private static byte[] store(PrivateKey key, String alias, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS8", "Ixvetro");
        ks.load(null, null);
        ks.setKeyEntry(alias, key, password, chain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password);
        return out.toByteArray();
    }

    /**
     * Loads bytes written by store, or a resource file, into a fresh PKCS8 store. The password
     * decrypts an encrypted file and is null for the plain file in pkcs8StoreReadsOpensslFile.
     */
    private static KeyStore load(byte[] file, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS8", "Ixvetro");
        ks.load(new ByteArrayInputStream(file), password);
        return ks;
    }

    @Test
    public void pkcs8StoreRoundTrip() throws Exception {
        char[] pw = "s3cret".toCharArray();
        // RSA and DSA private keys both go through the same write, external decrypt and reload
        // checks.
        PrivateKey[] keys = { rsa.getPrivate(), dsa.getPrivate() };
        for (int i = 0; i < keys.length; i++) {
            byte[] file = store(keys[i], "mine", pw);
            // SunJCE decrypts the EncryptedPrivateKeyInfo to the key's own encoding
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(file);
            // The test expects the file to be encrypted under PBEWithSHA1AndDESede. The salt and
            // iteration count come from the algorithm parameters in the file itself.
            Cipher c = Cipher.getInstance("PBEWithSHA1AndDESede", "SunJCE");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede", "SunJCE")
                .generateSecret(new PBEKeySpec(pw)), epki.getAlgParameters());
            assertArrayEquals(keys[i].getEncoded(), epki.getKeySpec(c).getEncoded());

            KeyStore ks = load(file, pw);
            // The entry was written under alias "mine" but is read back as "Key". Whatever alias
            // is used when writing, the loaded store names its single entry "Key".
            String alias = (String) Collections.list(ks.aliases()).get(0);
            assertEquals("Key", alias);
            assertArrayEquals(keys[i].getEncoded(), ks.getKey(alias, pw).getEncoded());
        }
        // no password ever: a plain PrivateKeyInfo
        assertArrayEquals(rsa.getPrivate().getEncoded(), store(rsa.getPrivate(), "mine", null));
    }

    @Test
    public void pkcs8StoreReadsOpensslFile() throws Exception {
        // plain is the unencrypted PKCS#8 file, and the encrypted file must decrypt to exactly
        // these bytes.
        byte[] plain = resourceBytes("rsa512.der");
        KeyStore ks = load(resourceBytes("rsa512-pbe.der"), "secret".toCharArray());
        assertArrayEquals(plain, ks.getKey("Key", "secret".toCharArray()).getEncoded());
        // An unencrypted file loads with a null password, and getKey then returns the key whatever
        // password it is given.
        assertArrayEquals(plain, load(plain, null).getKey("Key", "any".toCharArray()).getEncoded());
    }

    @Test
    public void pkcs8StoreCountsItsKeyRefusesWrongPasswordAndTakesANewOne() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS8", "Ixvetro");
        ks.load(null, null);
        assertEquals(0, ks.size());
        // A key entry set with no password still counts, taking size from 0 to 1.
        ks.setKeyEntry("mine", rsa.getPrivate(), null, chain);
        assertEquals(1, ks.size());

        ks = load(resourceBytes("rsa512-pbe.der"), "secret".toCharArray());
        assertEquals(1, ks.size());
        try {
            // A wrong key password must raise UnrecoverableKeyException.
            ks.getKey("Key", "wrong".toCharArray());
            fail("wrong password accepted");
        } catch (UnrecoverableKeyException expected) {
        }
        // Any alias other than "Key" finds nothing, and getKey returns null.
        assertEquals(null, ks.getKey("mine", "secret".toCharArray()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Storing under a new password re-encrypts the same key. The result decrypts with the new
        // password to the original file's key, and the old password no longer opens it.
        ks.store(out, "new".toCharArray());
        assertArrayEquals(resourceBytes("rsa512.der"),
            load(out.toByteArray(), "new".toCharArray()).getKey("Key", "new".toCharArray()).getEncoded());
        try {
            load(out.toByteArray(), "secret".toCharArray()).getKey("Key", "secret".toCharArray());
            fail("the old password still opens the file");
        } catch (UnrecoverableKeyException expected) {
        }
    }
}
