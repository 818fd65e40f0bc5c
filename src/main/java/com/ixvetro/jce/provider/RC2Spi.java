/*
 * Ties the block cipher base to the RC2-CBC identifier and starts in CBC mode, the only mode
 * accepted when one is set.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

import java.security.NoSuchAlgorithmException;

public class RC2Spi extends IxvetroBlockCipherSpi
{
    public RC2Spi ()
    {
        super (AlgID.RC2_CBC);
        // CBC is the only mode engineSetMode accepts.
        this.mode = CBC_MODE;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        if (mode.equalsIgnoreCase("CBC"))
            this.mode = CBC_MODE;
        else throw new NoSuchAlgorithmException (mode + " not supported");
    }
}
