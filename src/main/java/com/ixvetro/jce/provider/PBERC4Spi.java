package com.ixvetro.jce.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 *   The PBE version of RC4.
 *   <p>
 *   Warning, this class does rely on and will call internal ixvetro implementation classes!
 *   </p>
 *
 */

public final class PBERC4Spi extends IxvetroPBESpi {
    public PBERC4Spi() {
        super(com.ixvetro.crypto.AlgID.RC4);
        mode = "ECB";
        padding = "NoPadding";
    }
    
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Only ECB is accepted. The call checks the name and stores nothing, since the mode field
        // is already "ECB".
        if (!mode.equalsIgnoreCase("ECB"))
            throw new NoSuchAlgorithmException("ECB only supported");
    }
    
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NoPadding"))
            throw new NoSuchPaddingException("NoPadding only supported");
    }
    
    /**
     * A block size of 1 lets the cipher process input a single byte at a time.
     */
    protected int engineGetBlockSize() {
        return 1;
    }
    
}
