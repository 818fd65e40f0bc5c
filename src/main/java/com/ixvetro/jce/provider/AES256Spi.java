/*
 * Block cipher fixed to AES-256, starting from the AES-256 ECB algorithm ID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public class AES256Spi
    extends IxvetroBlockCipherSpi
{
    public AES256Spi()
    {
        super(AlgID.aes256_ECB);
    }
}
