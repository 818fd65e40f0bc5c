/*
 * Generic AES key generator that starts as AES-128 CBC. A size-based engineInit switches the
 * shared generator to the 192- or 256-bit variant before the parent's init runs.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

import java.security.SecureRandom;

public final class AESKeyGeneratorSpi
    extends IxvetroKeyGeneratorSpi
{
    public AESKeyGeneratorSpi()
        throws AlgorithmIdentifierException
    {
        super(SymmetricKeyGenerator.getInstance(AlgID.aes128_CBC), "AES");
    }

    public void engineInit(int keysize, SecureRandom random)
    {
        // pick the AES variant matching the requested key size
        try {
            // Any size other than 128, 192 or 256 leaves the current algorithm ID as it stands and
            // is passed on to the parent unchanged.
            if (keysize == 128) {
                skg.setAlgID(AlgID.aes128_CBC);
            }
            else if (keysize == 192) {
                skg.setAlgID(AlgID.aes192_CBC);
            }
            else if (keysize == 256) {
                skg.setAlgID(AlgID.aes256_CBC);
            }
        }
        catch (AlgorithmIdentifierException ex) {
            // Becomes an unchecked exception because this engineInit declares no checked
            // exceptions.
            throw new IllegalStateException(ex.toString());
        }

        // Runs after setAlgID, so the parent initialises with the variant just chosen.
        super.engineInit(keysize, random);
    }

}
