/*
 * Block cipher fixed to AES-192, starting from the AES-192 ECB algorithm ID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public class AES192Spi
    extends IxvetroBlockCipherSpi
{
    public AES192Spi()
    {
        super(AlgID.aes192_ECB);
    }
}
