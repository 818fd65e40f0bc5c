package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with SHA-1 and a 128-bit RC4 key.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>

  */

public final class PBEWithSHA1AndRC4128Spi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndRC4128Spi() {
        // The 128-bit key length is carried by the identifier; the cipher name stays plain "RC4".
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHAAnd128BitRC4, "RC4");
    }
}
