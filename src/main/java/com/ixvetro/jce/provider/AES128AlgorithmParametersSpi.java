/*
 * Supplies IV-based algorithm parameters for AES-128, tagged with the AES-128 CBC OID.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class AES128AlgorithmParametersSpi
    extends IVAlgorithmParametersSpi
{
    public AES128AlgorithmParametersSpi()
    {
        super("AES128", AlgID.aes128_CBC.getOID());
    }
}
