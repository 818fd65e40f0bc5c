package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1BitString;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

/**
 * Builds the two envelopes of public-key encodings: the X.509 SubjectPublicKeyInfo and the
 * PKCS#8 PrivateKeyInfo (version 0, no attributes).
 */
final class KeyEncoding {

    /**
     * Holds only static builders and is never instantiated.
     */
    private KeyEncoding() {
    }

    /**
     * SEQUENCE { algorithm, subjectPublicKey BIT STRING }.
     */
    static byte[] subjectPublicKeyInfo(AlgorithmIdentifier algID, byte[] keyBits) {
        // keyBits becomes the whole BIT STRING content, such as the encoded INTEGER y of a DSA
        // key.
        ASN1Sequence spki = new ASN1Sequence();
        spki.addElement(algID);
        spki.addElement(new ASN1BitString(keyBits));
        return Utils.toBytes(spki);
    }

    /**
     * SEQUENCE { version 0, privateKeyAlgorithm, privateKey OCTET STRING }.
     */
    static byte[] privateKeyInfo(AlgorithmIdentifier algID, byte[] key) {
        ASN1Sequence pki = new ASN1Sequence();
        // Version 0 is the only PrivateKeyInfo version written, and no attributes follow the key.
        pki.addElement(new ASN1Integer(0));
        pki.addElement(algID);
        pki.addElement(new ASN1OctetString(key));
        return Utils.toBytes(pki);
    }
}
