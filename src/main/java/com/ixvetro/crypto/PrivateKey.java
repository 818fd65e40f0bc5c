package com.ixvetro.crypto;

/**
 * A private key; its encoding is a PKCS#8 PrivateKeyInfo.
 */
public interface PrivateKey extends Key {

    /**
     * Returns the DER PrivateKeyInfo, which PrivateKeyPKCS8 writes unchanged when no password is
     * set.
     */
    byte[] getEncoded();
}
