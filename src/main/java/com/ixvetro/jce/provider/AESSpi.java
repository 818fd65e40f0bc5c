/*
 * AES block cipher whose key size is read from the key at init time. Each of the three engineInit
 * overloads first rebuilds the inherited algorithm ID from the key's bit length and the current
 * mode, then defers to the parent's init. Until the first init the ID is AES-128 ECB. Keys of 128,
 * 192 or 256 bits are accepted; any other length is rejected before the parent init is reached.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class AESSpi
    extends IxvetroBlockCipherSpi
{
    public AESSpi()
    {
        // Starting ID only; updateAlgID replaces it on every init.
        super(AlgID.aes128_ECB);
    }

    /**
     * The ID must match the key before the parent init reads it.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        updateAlgID(key);
        super.engineInit(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        updateAlgID(key);
        super.engineInit(opmode, key, paramSpec, random);
    }

    protected void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        updateAlgID(key);
        super.engineInit(opmode, key, random);
    }

    /**
     * Every init path calls this before the parent init, so the parent sees an ID matching the
     * key, e.g. a 192-bit key in ECB mode gives AES-192 ECB.
     */
    private void updateAlgID(Key key)
        throws InvalidKeyException
    {
        // use key to resolve algID really.
        SymmetricKey k = IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key);

        // Example: a 256-bit key with mode other than ECB yields the AES-256 CBC OID.
        int bitLength = k.getBitLength();
        // anything but ECB uses CBC
        if (bitLength == 128) {
            if (this.mode == ECB_MODE) {
                // Only the OID changes; the parameters of the previous ID are copied into the new
                // one.
                algID = new AlgorithmIdentifier(AlgID.aes128_ECB.getOID(), algID.getParameters());
            }
            else {
                algID = new AlgorithmIdentifier(AlgID.aes128_CBC.getOID(), algID.getParameters());
            }
        }
        else if (bitLength == 192) {
            if (this.mode == ECB_MODE) {
                algID = new AlgorithmIdentifier(AlgID.aes192_ECB.getOID(), algID.getParameters());
            }
            else {
                algID = new AlgorithmIdentifier(AlgID.aes192_CBC.getOID(), algID.getParameters());
            }
        }
        else if (bitLength == 256) {
            if (this.mode == ECB_MODE) {
                algID = new AlgorithmIdentifier(AlgID.aes256_ECB.getOID(), algID.getParameters());
            }
            else {
                algID = new AlgorithmIdentifier(AlgID.aes256_CBC.getOID(), algID.getParameters());
            }
        }
        else {
            // Thrown before any parent init call, so such a key never reaches the parent.
            throw new InvalidKeyException("Key length not supported: "+bitLength);
        }
    }
}
