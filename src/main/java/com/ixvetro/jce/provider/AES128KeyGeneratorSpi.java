/*
 * Generates 128-bit AES keys: the parent drives a symmetric key generator created for AES-128 CBC
 * and reports the algorithm name AES128.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

public final class AES128KeyGeneratorSpi
    extends IxvetroKeyGeneratorSpi
{
    public AES128KeyGeneratorSpi()
        throws AlgorithmIdentifierException
    {
        super(SymmetricKeyGenerator.getInstance(AlgID.aes128_CBC), "AES128");
    }
}
