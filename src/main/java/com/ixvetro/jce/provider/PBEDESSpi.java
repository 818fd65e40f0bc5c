package com.ixvetro.jce.provider;

/**
 *  The PBE version of DES.
 *
 *  Uses CBC mode and PKCS5Padding.
 *  <p>
 *  Warning, this class does rely on and will call internal ixvetro implementation classes!
 *  </p>
 *
 *
 */

public final class PBEDESSpi extends IxvetroPBESpi {
    /**
     * Mode and padding are preset, so the cipher works without engineSetMode or engineSetPadding.
     */
    public PBEDESSpi() {
        super(com.ixvetro.crypto.AlgID.DES_EDE3_CBC);
        mode = "CBC";
        padding = "PKCS5Padding";
    }
    
    /**
     * Eight bytes, the block size that PKCS5Padding pads to.
     */
    protected int engineGetBlockSize() {
        return 8;
    }
}
