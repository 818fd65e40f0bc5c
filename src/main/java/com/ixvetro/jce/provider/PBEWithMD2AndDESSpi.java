package com.ixvetro.jce.provider;

/**
 *   Algorithm factory provider for PBE with MD2 and DES.
 *   <p>
 *   Warning, this class does rely on and will call internal ixvetro
 *   implementation classes!
 *   </p>
 *
 *
 */

public final class PBEWithMD2AndDESSpi extends IxvetroPBESecretKeyFactorySpi {
    public PBEWithMD2AndDESSpi() {
        // Binds the MD2 and DES PBE identifier to the cipher name "DES"; all further setup is in
        // the superclass.
        super(com.ixvetro.crypto.PBEAlgorithmIdentifier.pbeWithMD2AndDES_CBC, "DES");
    }
}
