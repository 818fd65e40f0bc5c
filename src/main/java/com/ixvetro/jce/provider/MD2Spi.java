/*
 * Supplies MD2 hashing by building a library MessageDigest for the MD2 identifier and handing it
 * to the superclass constructor.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

/**
 * The MD2 message digest.
 */
public final class MD2Spi extends IxvetroMessageDigestSpi
{
    public MD2Spi()
        throws AlgorithmIdentifierException
    {
        super(new MessageDigest(AlgID.md2));
    }
}
