/*
 * Generates 256-bit AES keys: the parent drives a symmetric key generator created for AES-256 CBC
 * and reports the algorithm name AES256.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

public final class AES256KeyGeneratorSpi
    extends IxvetroKeyGeneratorSpi
{
    public AES256KeyGeneratorSpi()
        throws AlgorithmIdentifierException
    {
        super(SymmetricKeyGenerator.getInstance(AlgID.aes256_CBC), "AES256");
    }
}
