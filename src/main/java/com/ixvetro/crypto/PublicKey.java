package com.ixvetro.crypto;

/**
 * A public key; its encoding is an X.509 SubjectPublicKeyInfo.
 */
public interface PublicKey extends Key {
}
