package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with SHA-1 and a 40-bit RC2 key.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>
  */

public final class PBEWithSHA1AndRC240CBCSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndRC240CBCSpi() {
        // The 40-bit key length is carried by the identifier; the cipher name stays plain "RC2".
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHAAnd40BitRC2_CBC, "RC2");
    }
}
