package com.ixvetro.jce.provider;

/**
 *   Engine provider for key generation for the HMAC-MD5 algorithm.
 *   <p>
 *   Warning, this class does rely on and will call internal ixvetro implementation classes!
 *   </p>
 *
 *
 */

public final class HmacMD5SecretKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {
    /**
     * Keys come from the generic symmetric generator; only the name "HmacMD5" sets this class
     * apart.
     */
    public HmacMD5SecretKeyGeneratorSpi() {
        super(new com.ixvetro.crypto.SymmetricKeyGenerator(), "HmacMD5");
    }
}
