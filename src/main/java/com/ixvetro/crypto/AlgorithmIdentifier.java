/*
 * Describes an X.509 algorithm identifier as an OID plus optional parameters, read from and
 * written to ASN.1 sequences. It turns the OID into a readable name through a static table of
 * dotted OIDs and JCA names. An identifier is either built from its parts or read from a stream by
 * input. Both output and length rebuild a fresh sequence on each call, so changing oid or params
 * in a subclass is reflected in the next encoding.
 */
package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.ASN1.ASN1Utils;

/**
 * An X.509 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * Its string form is the JCA name of the algorithm, or the dotted object identifier when the
 * algorithm is unknown.
 */
public class AlgorithmIdentifier implements ASN1Object {

    /**
     * Maps compact dotted OID strings to JCA names. It is filled once by the static block and only
     * read after that. Several OIDs share one name, for example six OIDs map to "AES".
     */
    private static final Hashtable names = new Hashtable();

    static {
        String[][] table = {
            { "1.2.840.113549.1.1.1", "RSA" },
            { "1.2.840.113549.1.1.7", "RSA" },
            { "1.2.840.113549.1.1.2", "MD2withRSA" },
            { "1.2.840.113549.1.1.4", "MD5withRSA" },
            { "1.2.840.113549.1.1.5", "SHA1withRSA" },
            { "1.3.14.3.2.29", "SHA1withRSA" },
            { "1.2.840.113549.1.1.14", "SHA224withRSA" },
            { "1.2.840.113549.1.1.11", "SHA256withRSA" },
            { "1.2.840.113549.1.1.12", "SHA384withRSA" },
            { "1.2.840.113549.1.1.13", "SHA512withRSA" },
            { "1.2.840.10040.4.1", "DSA" },
            { "1.2.840.10040.4.3", "SHA1withDSA" },
            { "2.16.840.1.101.3.4.3.1", "SHA224withDSA" },
            { "2.16.840.1.101.3.4.3.2", "SHA256withDSA" },
            { "1.2.840.10045.2.1", "EC" },
            { "1.2.840.10045.4.1", "SHA1withECDSA" },
            { "1.2.840.10045.4.3.1", "SHA224withECDSA" },
            { "1.2.840.10045.4.3.2", "SHA256withECDSA" },
            { "1.2.840.10045.4.3.3", "SHA384withECDSA" },
            { "1.2.840.10045.4.3.4", "SHA512withECDSA" },
            { "1.2.840.113549.1.3.1", "DH" },
            { "1.2.840.10046.2.1", "DH" },
            { "2.16.840.1.101.3.4.1.1", "AES" },
            { "2.16.840.1.101.3.4.1.2", "AES" },
            { "2.16.840.1.101.3.4.1.21", "AES" },
            { "2.16.840.1.101.3.4.1.22", "AES" },
            { "2.16.840.1.101.3.4.1.41", "AES" },
            { "2.16.840.1.101.3.4.1.42", "AES" },
            { "1.2.840.113549.3.2", "RC2" },
            { "1.2.840.113549.3.4", "RC4" },
            { "1.2.840.113549.3.7", "DESede" },
            { "1.3.14.3.2.7", "DES" },
            { "1.2.840.113549.2.7", "HmacSHA1" },
            { "1.3.6.1.5.5.8.1.1", "HmacMD5" },
            { "1.2.840.113549.2.2", "MD2" },
            { "1.2.840.113549.2.5", "MD5" },
            { "1.3.14.3.2.26", "SHA-1" },
            { "1.2.840.113549.1.5.1", "PBEWithMD2AndDES" },
            { "1.2.840.113549.1.5.4", "PBEWithMD2AndRC2" },
            { "1.2.840.113549.1.5.3", "PBEWithMD5AndDES" },
            { "1.2.840.113549.1.5.6", "PBEWithMD5AndRC2" },
            { "1.2.840.113549.1.5.10", "PBEWithSHA1AndDES" },
            { "1.2.840.113549.1.5.11", "PBEWithSHA1AndRC2" },
            { "1.2.840.113549.1.12.1.1", "PBEWithSHA1AndRC4_128" },
            { "1.2.840.113549.1.12.1.2", "PBEWithSHA1AndRC4_40" },
            { "1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede" },
            { "1.2.840.113549.1.12.1.4", "PBEWithSHA1AndDES2ede" },
            { "1.2.840.113549.1.12.1.5", "PBEWithSHA1AndRC2_128" },
            { "1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40" },
        };
        // Each row is a pair: the dotted OID first, then the name.
        for (int i = 0; i < table.length; i++)
            names.put(table[i][0], table[i][1]);
    }

    protected ASN1ObjectID oid;

    /**
     * Null means the encoding has no parameters. Any non-null value is written after the OID.
     */
    protected ASN1Object params;

    public AlgorithmIdentifier(ASN1ObjectID oid) {
        this(oid, null);
    }

    public AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params) {
        this.oid = oid;
        this.params = params;
    }

    public AlgorithmIdentifier(InputStream is) throws IOException {
        // input is overridable, so a subclass's input runs from here, before the subclass
        // constructor's own body and field initializers.
        input(is);
    }

    public ASN1ObjectID getOID() {
        return oid;
    }

    /**
     * Returns the parameters, or null when the encoding has none.
     */
    public ASN1Object getParameters() {
        return params;
    }

    public void input(InputStream is) throws IOException {
        ASN1SequenceInputStream sis = new ASN1SequenceInputStream(is);
        oid = new ASN1ObjectID(sis);
        // Whatever follows the OID inside the sequence becomes the parameters. If nothing follows,
        // params is null, so reading back an output leaves params null again.
        params = sis.hasMoreData() ? ASN1Utils.inputASN1Object(sis) : null;
        sis.terminate();
    }

    public void output(OutputStream os) throws IOException {
        toSequence().output(os);
    }

    public int length() {
        return toSequence().length();
    }

    /**
     * Builds a new sequence on each call, so the encoding always reflects the current oid and
     * params fields.
     */
    private ASN1Sequence toSequence() {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(oid);
        // Leaving out null parameters gives a one-element SEQUENCE rather than an empty slot.
        if (params != null) seq.addElement(params);
        return seq;
    }

    /**
     * Returns the JCA name of the algorithm ("SHA256withRSA", "AES", ...), or the dotted object
     * identifier when the algorithm is unknown.
     */
    public String toString() {
        // The lookup key must be the compact dotted form, because the table is keyed that way. For
        // example, 1.2.840.113549.1.1.11 gives "SHA256withRSA", while an OID missing from the
        // table, such as 1.2.3, is returned as "1.2.3".
        String dotted = oid.toStringCompact();
        String name = (String) names.get(dotted);
        return name != null ? name : dotted;
    }
}
