package com.ixvetro.jce.provider;

/**
   Algorithm factory provider for PBE with MD2 and RC2.

  * <p>
  *	Warning, this class does rely on and will call internal ixvetro
  *	implementation classes!
  * </p>
  *

  */

public final class PBEWithMD2AndRC2Spi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithMD2AndRC2Spi() {
        // Binds the MD2 and RC2 PBE identifier to the cipher name "RC2"; all further setup is in
        // the superclass.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithMD2AndRC2_CBC, "RC2");
    }
}
