package com.ixvetro.jce.provider;

/**
  * Algorithm factory provider for PBE with MD5 and DES.
  *
  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>
  *
  */

public final class PBEWithMD5AndDESSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithMD5AndDESSpi() {
        // Binds the MD5 and DES PBE identifier to the cipher name "DES"; all further setup is in
        // the superclass.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithMD5AndDES_CBC, "DES");
    }
}
