package com.ixvetro.crypto;

/**
 * Thrown when a cipher operation fails.
 */
public class CipherException extends Exception {

    public CipherException(String message) {
        // Carries only a message. Causes are passed in as their text.
        super(message);
    }
}
