package com.ixvetro.crypto;

/**
 * Thrown when a key does not suit the algorithm.
 */
public class InvalidKeyException extends Exception {

    /**
     * JDKBlockCipher also turns the JDK's own key refusals into this exception.
     */
    public InvalidKeyException(String message) {
        super(message);
    }
}
