package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with SHA-1 and DES.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>

  */

public final class PBEWithSHA1AndDESSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithSHA1AndDESSpi() {
        // Binds the SHA-1 and DES PBE identifier to the cipher name "DES"; all further setup is in
        // the superclass.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithSHA1AndDES_CBC, "DES");
    }
}
