package com.ixvetro.jce.provider;

/**
  * Algorithm factory provider for PBE with SHA-1 with DES 2 key.
  * <p>
  * Warning, this class does rely on and will call internal ixvetro
  * implementation classes!
  * </p>
  *
  */

public final class PBEWithSHA1AndDES2edeCBCSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndDES2edeCBCSpi() {
        // Two-key triple DES still uses the name "DESede"; the number of keys comes from the
        // identifier alone.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHAAnd2_KeyTripleDES_CBC, "DESede");
    }
}
