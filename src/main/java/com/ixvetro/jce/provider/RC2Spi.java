package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

import java.security.NoSuchAlgorithmException;

public class RC2Spi extends IxvetroBlockCipherSpi
{
    public RC2Spi ()
    {
        super (AlgID.RC2_CBC);
        // Mode 1 stands for CBC, the only mode engineSetMode accepts.
        this.mode = 1;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        if (mode.equalsIgnoreCase("CBC"))
            this.mode = 1;
        else throw new NoSuchAlgorithmException (mode + " not supported");
    }
}
