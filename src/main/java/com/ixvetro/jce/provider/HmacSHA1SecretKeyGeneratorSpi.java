package com.ixvetro.jce.provider;

/**
   Engine provider for key generation for the HMAC-SHA-1 algorithm.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>
  *

  */

public final class HmacSHA1SecretKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {
    /**
     * Keys come from the generic symmetric generator; only the name "HmacSHA1" sets this class
     * apart.
     */
    public HmacSHA1SecretKeyGeneratorSpi() {
        super(new com.ixvetro.crypto.SymmetricKeyGenerator(), "HmacSHA1");
    }
}
