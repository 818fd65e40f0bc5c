/*
 * Block cipher fixed to AES-128, starting from the AES-128 ECB algorithm ID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public class AES128Spi
    extends IxvetroBlockCipherSpi
{
    public AES128Spi()
    {
        super(AlgID.aes128_ECB);
    }
}
