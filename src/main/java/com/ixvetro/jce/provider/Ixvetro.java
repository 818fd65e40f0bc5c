/*
 * Registers the provider's engine classes with the JCA under the name Ixvetro. The constructor
 * fills the provider's property table through two helpers. One maps an engine type and algorithm
 * name to a class in this package; the other adds an alias entry that points to a name already
 * registered. The PBE ciphers and their secret key factories come from two parallel arrays walked
 * together.
 */
package com.ixvetro.jce.provider;

import java.security.Provider;

/**
 * The Ixvetro JCE provider. Install it with
 * <code>Security.addProvider(new Ixvetro())</code> (or <code>Security.insertProviderAt</code>)
 * and ask for its engines by the name "Ixvetro".
 */
public final class Ixvetro extends Provider {

    /**
     * Prefix joined to each short class name, so every registered class must live in
     * com.ixvetro.jce.provider.
     */
    private static final String PACKAGE = "com.ixvetro.jce.provider.";

    /**
     * Must stay index-aligned with PBE_FACTORIES: entry i of each array names the same scheme, and
     * the loop reads both arrays with one index.
     */
    private static final String[] PBE_NAMES = {
        "PBEWithMD2AndDES", "PBEWithMD2AndRC2", "PBEWithMD5AndDES", "PBEWithMD5AndRC2",
        "PBEWithSHA1AndDES", "PBEWithSHA1AndRC2", "PBEWithSHA1AndDESede", "PBEWithSHA1AndDES2ede",
        "PBEWithSHA1AndRC2_128", "PBEWithSHA1AndRC2_40", "PBEWithSHA1AndRC4_128", "PBEWithSHA1AndRC4_40"
    };

    private static final String[] PBE_FACTORIES = {
        "PBEWithMD2AndDESSpi", "PBEWithMD2AndRC2Spi", "PBEWithMD5AndDESSpi", "PBEWithMD5AndRC2Spi",
        "PBEWithSHA1AndDESSpi", "PBEWithSHA1AndRC2Spi", "PBEWithSHA1AndDES3edeCBCSpi",
        "PBEWithSHA1AndDES2edeCBCSpi", "PBEWithSHA1AndRC2128CBCSpi", "PBEWithSHA1AndRC240CBCSpi",
        "PBEWithSHA1AndRC4128Spi", "PBEWithSHA1AndRC440Spi"
    };

    public Ixvetro() {
        super("Ixvetro", "1.0", "Ixvetro JCE provider");

        register("Cipher", "AES", "AESSpi");
        register("Cipher", "AES128", "AES128Spi");
        register("Cipher", "AES192", "AES192Spi");
        register("Cipher", "AES256", "AES256Spi");
        register("Cipher", "RC2", "RC2Spi");
        register("Cipher", "RC4", "RC4Spi");
        // An alias must name its target exactly as registered; ARCFOUR resolves to the RC4 entry
        // above.
        alias("Cipher", "ARCFOUR", "RC4");
        register("Cipher", "RSA", "RSACipherSpi");
        // Each PBE name gets a cipher and a factory. The cipher class is picked by whether the
        // name contains RC4: PBEWithSHA1AndRC4_40 maps to PBERC4Spi, and PBEWithMD5AndRC2 maps to
        // PBEDESSpi.
        for (int i = 0; i < PBE_NAMES.length; i++) {
            register("Cipher", PBE_NAMES[i],
                PBE_NAMES[i].indexOf("RC4") >= 0 ? "PBERC4Spi" : "PBEDESSpi");
            register("SecretKeyFactory", PBE_NAMES[i], PBE_FACTORIES[i]);
        }

        register("KeyGenerator", "AES", "AESKeyGeneratorSpi");
        register("KeyGenerator", "AES128", "AES128KeyGeneratorSpi");
        register("KeyGenerator", "AES192", "AES192KeyGeneratorSpi");
        register("KeyGenerator", "AES256", "AES256KeyGeneratorSpi");
        register("KeyGenerator", "HmacSHA1", "HmacSHA1SecretKeyGeneratorSpi");
        register("KeyGenerator", "HmacMD5", "HmacMD5SecretKeyGeneratorSpi");

        register("Mac", "HmacSHA1", "HmacSHA1Spi");

        register("MessageDigest", "MD2", "MD2Spi");
        register("MessageDigest", "MD5", "MD5Spi");
        register("MessageDigest", "SHA-1", "SHA1Spi");
        // SHA1 and SHA are only alternate names; both resolve to the SHA-1 entry and so to
        // SHA1Spi.
        alias("MessageDigest", "SHA1", "SHA-1");
        alias("MessageDigest", "SHA", "SHA-1");

        register("KeyPairGenerator", "DSA", "DSAKeyPairGeneratorSpi");
        register("KeyPairGenerator", "DH", "DHKeyPairGeneratorSpi");
        alias("KeyPairGenerator", "DiffieHellman", "DH");

        // The same class name is stored under the RSA, DSA and DH entries, so a single factory
        // class serves all three algorithms.
        register("KeyFactory", "RSA", "IxvetroKeyFactorySpi");
        register("KeyFactory", "DSA", "IxvetroKeyFactorySpi");
        register("KeyFactory", "DH", "IxvetroKeyFactorySpi");
        alias("KeyFactory", "DiffieHellman", "DH");

        register("KeyAgreement", "DH", "DHKeyAgreementSpi");
        alias("KeyAgreement", "DiffieHellman", "DH");

        register("AlgorithmParameters", "AES128", "AES128AlgorithmParametersSpi");
        register("AlgorithmParameters", "AES192", "AES192AlgorithmParametersSpi");
        register("AlgorithmParameters", "AES256", "AES256AlgorithmParametersSpi");
        register("AlgorithmParameters", "RC2", "RC2AlgorithmParametersSpi");
        register("AlgorithmParameters", "DH", "DHAlgorithmParametersSpi");
        alias("AlgorithmParameters", "DiffieHellman", "DH");
        register("AlgorithmParameters", "DSA", "DSAAlgorithmParametersSpi");

        register("AlgorithmParameterGenerator", "DH", "DHAlgorithmParameterGeneratorSpi");
        alias("AlgorithmParameterGenerator", "DiffieHellman", "DH");
        register("AlgorithmParameterGenerator", "DSA", "DSAAlgorithmParameterGeneratorSpi");

        register("KeyStore", "PKCS8", "PKCS8KeyStoreSpi");

        // The X509 alias below points at this entry by its dotted name X.509.
        register("CertificateFactory", "X.509", "IxvetroX509CertificateFactorySpi");
        alias("CertificateFactory", "X509", "X.509");
    }

    private void register(String type, String name, String spiClass) {
        // Stores entries such as Cipher.AES -> com.ixvetro.jce.provider.AESSpi. Provider is a
        // Properties table, so a repeated key would replace the class stored earlier.
        put(type + "." + name, PACKAGE + spiClass);
    }

    private void alias(String type, String alias, String name) {
        // Stores entries such as Alg.Alias.MessageDigest.SHA1 -> SHA-1, the key form the JCA reads
        // to map an alias to a registered name.
        put("Alg.Alias." + type + "." + alias, name);
    }
}
