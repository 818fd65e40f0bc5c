/*
 * Generates 192-bit AES keys: the parent drives a symmetric key generator created for AES-192 CBC
 * and reports the algorithm name AES192.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

public final class AES192KeyGeneratorSpi
    extends IxvetroKeyGeneratorSpi
{
    public AES192KeyGeneratorSpi()
        throws AlgorithmIdentifierException
    {
        super(SymmetricKeyGenerator.getInstance(AlgID.aes192_CBC), "AES192");
    }
}
