/*
 * Supplies IV-based algorithm parameters for AES-192, tagged with the AES-192 CBC OID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class AES192AlgorithmParametersSpi
    extends IVAlgorithmParametersSpi
{
    public AES192AlgorithmParametersSpi()
    {
        super("AES192", AlgID.aes192_CBC.getOID());
    }
}
