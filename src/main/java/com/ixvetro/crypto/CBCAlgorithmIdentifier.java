package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;

import com.ixvetro.ASN1.ASN1Null;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;

/**
 * The identifier of a block cipher in CBC mode, whose parameters are the initialization vector as
 * an OCTET STRING (as for AES, DES and DES-EDE3). The IV may be absent, then the parameters are too.
 */
public class CBCAlgorithmIdentifier extends AlgorithmIdentifier {

    private byte[] iv;

    /**
     * An identifier carrying the given IV, or no parameters when the IV is null.
     */
    public CBCAlgorithmIdentifier(ASN1ObjectID oid, byte[] iv) {
        // The IV is cloned both for the OCTET STRING and for the field, so later changes to the
        // caller's array reach neither.
        super(oid, iv == null ? null : new ASN1OctetString((byte[]) iv.clone()));
        this.iv = iv == null ? null : (byte[]) iv.clone();
    }

    /**
     * An identifier whose IV is read from the given parameters: an OCTET STRING, or null (or NULL)
     * for none.
     * @exception AlgorithmIdentifierException if the parameters are not an OCTET STRING
     */
    public CBCAlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params) throws AlgorithmIdentifierException {
        // An explicit NULL counts as no IV, and output then omits the parameters instead of
        // writing NULL.
        super(oid, params instanceof ASN1Null ? null : params);
        iv = ivOf(this.params);
    }

    public CBCAlgorithmIdentifier(InputStream is) throws IOException {
        super(is);
    }

    public void input(InputStream is) throws IOException {
        super.input(is);
        // The same NULL rule applies to decoded input as to the constructor.
        if (params instanceof ASN1Null) params = null;
        try {
            iv = ivOf(params);
        } catch (AlgorithmIdentifierException ex) {
            // Rethrown as IOException to fit the signature of input. Only the message is kept.
            throw new IOException(ex.getMessage());
        }
    }

    private static byte[] ivOf(ASN1Object params) throws AlgorithmIdentifierException {
        if (params == null) return null;
        if (!(params instanceof ASN1OctetString))
            throw new AlgorithmIdentifierException("CBC parameters must be an OCTET STRING IV");
        // Cloned so that iv never shares an array with whatever getValue returns.
        return (byte[]) ((ASN1OctetString) params).getValue().clone();
    }

    /**
     * Returns a copy of the initialization vector, or null when there is none.
     */
    public byte[] getIV() {
        return iv == null ? null : (byte[]) iv.clone();
    }
}
