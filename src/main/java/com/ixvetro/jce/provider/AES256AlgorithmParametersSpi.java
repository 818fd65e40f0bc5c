/*
 * Supplies IV-based algorithm parameters for AES-256, tagged with the AES-256 CBC OID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class AES256AlgorithmParametersSpi
    extends IVAlgorithmParametersSpi
{
    public AES256AlgorithmParametersSpi()
    {
        super("AES256", AlgID.aes256_CBC.getOID());
    }
}
