package com.ixvetro.crypto;

/**
 * A public key and its private key, as a key pair generator makes them.
 */
public class KeyPair {

    private PublicKey publicKey;
    private PrivateKey privateKey;

    /**
     * Holds both keys as given; neither is checked against the other or for null.
     */
    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublic() {
        return publicKey;
    }

    public PrivateKey getPrivate() {
        return privateKey;
    }
}
