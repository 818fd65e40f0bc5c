/*
 * Checks that every engine type and algorithm name in NAMES resolves to a service of the
 * registered provider. It also checks that each engine's standard getInstance(String, String)
 * returns an object bound to that same provider instance. Engine classes are loaded by name and
 * called by reflection, so one nested loop covers all twelve rows. At the end, the total number of
 * services the provider lists is pinned.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;

import org.junit.Test;

public class IxvetroProviderTest {

    /** Every type and name the provider offers, aliases included. */
    private static final String[][] NAMES = {
        {"javax.crypto.Cipher", "AES", "AES128", "AES192", "AES256", "RC2", "RC4", "ARCFOUR", "RSA",
            "PBEWithMD2AndDES", "PBEWithMD2AndRC2", "PBEWithMD5AndDES", "PBEWithMD5AndRC2",
            "PBEWithSHA1AndDES", "PBEWithSHA1AndRC2", "PBEWithSHA1AndDESede", "PBEWithSHA1AndDES2ede",
            "PBEWithSHA1AndRC2_128", "PBEWithSHA1AndRC2_40", "PBEWithSHA1AndRC4_128", "PBEWithSHA1AndRC4_40"},
        {"javax.crypto.SecretKeyFactory",
            "PBEWithMD2AndDES", "PBEWithMD2AndRC2", "PBEWithMD5AndDES", "PBEWithMD5AndRC2",
            "PBEWithSHA1AndDES", "PBEWithSHA1AndRC2", "PBEWithSHA1AndDESede", "PBEWithSHA1AndDES2ede",
            "PBEWithSHA1AndRC2_128", "PBEWithSHA1AndRC2_40", "PBEWithSHA1AndRC4_128", "PBEWithSHA1AndRC4_40"},
        {"javax.crypto.KeyGenerator", "AES", "AES128", "AES192", "AES256", "HmacSHA1", "HmacMD5"},
        {"javax.crypto.Mac", "HmacSHA1"},
        {"java.security.MessageDigest", "MD2", "MD5", "SHA-1", "SHA1", "SHA"},
        {"java.security.KeyPairGenerator", "DSA", "DH", "DiffieHellman"},
        {"java.security.KeyFactory", "RSA", "DSA", "DH", "DiffieHellman"},
        {"javax.crypto.KeyAgreement", "DH", "DiffieHellman"},
        {"java.security.AlgorithmParameters", "AES128", "AES192", "AES256", "RC2", "DH", "DiffieHellman", "DSA"},
        {"java.security.AlgorithmParameterGenerator", "DH", "DiffieHellman", "DSA"},
        {"java.security.KeyStore", "PKCS8"},
        {"java.security.cert.CertificateFactory", "X.509", "X509"},
    };

    @Test
    public void everyNameInstantiatesThroughGetInstance() throws Exception {
        Security.addProvider(new Ixvetro());
        Provider p = Security.getProvider("Ixvetro");
        int services = 0;
        for (int i = 0; i < NAMES.length; i++) {
            Class engine = Class.forName(NAMES[i][0]);
            // getSimpleName gives the type string that Provider.getService expects, e.g. "Cipher"
            // from javax.crypto.Cipher.
            String type = engine.getSimpleName();
            // Each engine class listed has a static getInstance(String algorithm, String
            // provider), so invoke below passes null as the receiver.
            Method getInstance = engine.getMethod("getInstance", new Class[] {String.class, String.class});
            for (int j = 1; j < NAMES[i].length; j++) {
                assertNotNull(type + "." + NAMES[i][j], p.getService(type, NAMES[i][j]));
                Object o = getInstance.invoke(null, new Object[] {NAMES[i][j], "Ixvetro"});
                // getProvider is also called reflectively, since the engine classes share no
                // common type that declares it.
                assertSame(p, engine.getMethod("getProvider").invoke(o));
            }
        }
        // getServices lists each service once, whatever its aliases, so the 66 names in NAMES come
        // down to 57 services.
        for (Object s : p.getServices())
            services++;
        assertEquals(57, services);
    }
}
