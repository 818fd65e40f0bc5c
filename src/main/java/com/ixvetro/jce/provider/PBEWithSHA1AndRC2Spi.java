package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with SHA-1 and RC2.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>
  *

  */
public final class PBEWithSHA1AndRC2Spi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndRC2Spi() {
        // Binds the SHA-1 and RC2 PBE identifier to the cipher name "RC2"; all further setup is in
        // the superclass.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHA1AndRC2_CBC, "RC2");
    }
}
