/*
 * Supplies SHA-1 hashing by passing a library MessageDigest made for the SHA-1 identifier to the
 * superclass constructor, which may throw AlgorithmIdentifierException.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

/**
 * The SHA-1 message digest.
 */
public final class SHA1Spi extends IxvetroMessageDigestSpi
{
    public SHA1Spi()
        throws AlgorithmIdentifierException
    {
        super(new MessageDigest(AlgID.sha1));
    }
}
