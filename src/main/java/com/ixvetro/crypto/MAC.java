package com.ixvetro.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A message authentication code keyed with a symmetric key: HMAC-SHA1 (AlgID.hmacSHA), over the
 * JDK's SunJCE provider.
 */
public class MAC {

    private Mac mac;

    private MAC() {
    }

    /**
     * Returns a MAC for the identifier, keyed with the given key.
     * @exception AlgorithmIdentifierException if the algorithm is not HMAC-SHA1 or the key is unusable
     */
    public static MAC getInstance(AlgorithmIdentifier algID, SymmetricKey key) throws AlgorithmIdentifierException {
        MAC m = new MAC();
        m.initialize(algID, key);
        return m;
    }

    /**
     * Keys this MAC for a new message.
     * @exception AlgorithmIdentifierException if the algorithm is not HMAC-SHA1 or the key is unusable
     */
    public void initialize(AlgorithmIdentifier algID, SymmetricKey key) throws AlgorithmIdentifierException {
        // The OID is checked before the key, so a wrong algorithm is reported first.
        if (!algID.getOID().equals(AlgID.hmacSHA.getOID()))
            throw new AlgorithmIdentifierException("Unknown MAC: " + algID.getOID().toStringCompact());
        // SecretKeySpec rejects a zero-length key with IllegalArgumentException, which the catch
        // below would not convert, so the empty key is refused here.
        if (key.keySize() == 0) throw new AlgorithmIdentifierException("Empty MAC key");
        try {
            Mac m = Mac.getInstance("HmacSHA1", "SunJCE");
            m.init(new SecretKeySpec(key.getKey(), "HmacSHA1"));
            // Assigned only after init succeeds, so a failed re-initialization leaves the
            // previously keyed Mac in place.
            mac = m;
        } catch (GeneralSecurityException ex) {
            throw new AlgorithmIdentifierException(ex.toString());
        }
    }

    public void update(byte b) {
        mac.update(b);
    }

    public void update(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    /**
     * Returns the MAC of the data given since the MAC was keyed, and starts a new message.
     */
    public byte[] computeMAC() {
        // doFinal resets the Mac under the same key, so the next message needs no re-keying.
        return mac.doFinal();
    }

    /**
     * Drops the data given since the MAC was keyed or last computed; the key stays.
     */
    public void reset() {
        mac.reset();
    }
}
