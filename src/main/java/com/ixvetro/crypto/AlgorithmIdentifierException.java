package com.ixvetro.crypto;

/**
 * Thrown when an algorithm identifier or its parameters are unknown or malformed.
 */
public class AlgorithmIdentifierException extends Exception {

    public AlgorithmIdentifierException(String message) {
        // Carries only a message. Causes are passed in as their text.
        super(message);
    }
}
