/*
 * Supplies MD5 hashing by passing a library MessageDigest made for the MD5 identifier to the
 * superclass constructor.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

/**
 * The MD5 message digest.
 */
public final class MD5Spi extends IxvetroMessageDigestSpi
{
    public MD5Spi()
        throws AlgorithmIdentifierException
    {
        super(new MessageDigest(AlgID.md5));
    }
}
