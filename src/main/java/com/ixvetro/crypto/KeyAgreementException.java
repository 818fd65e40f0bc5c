package com.ixvetro.crypto;

/**
 * Thrown when a key agreement cannot be completed.
 */
public class KeyAgreementException extends Exception {

    /**
     * generateSecret throws this when the private or the public key has not been set.
     */
    public KeyAgreementException(String message) {
        super(message);
    }
}
