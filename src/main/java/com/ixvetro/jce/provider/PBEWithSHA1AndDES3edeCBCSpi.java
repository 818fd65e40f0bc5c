package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with SHA-1 with DES 3 key.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>

  */

public final class PBEWithSHA1AndDES3edeCBCSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndDES3edeCBCSpi() {
        // Three-key triple DES shares the name "DESede" with the two-key variant; only the
        // identifier tells them apart.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC, "DESede");
    }
}
