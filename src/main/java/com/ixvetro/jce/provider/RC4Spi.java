package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * The RC4 stream cipher.
 */
public final class RC4Spi extends IxvetroStreamCipherSpi
{
    public RC4Spi()
    {
        // The RC4 identifier is the only thing passed to the stream cipher base.
        super(AlgID.RC4);
    }
}
