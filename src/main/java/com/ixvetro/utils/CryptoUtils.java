/*
 * Turns DER-encoded SubjectPublicKeyInfo and PrivateKeyInfo structures into library RSA, DSA or DH
 * key objects. Both public readers split the outer SEQUENCE into an algorithm identifier and
 * wrapped key bytes, close that sequence, then branch on the identifier's OID. RSA key bytes are
 * parsed as their own SEQUENCE of INTEGERs. DSA and DH key bytes hold one INTEGER, read by
 * inputInteger, and take their domain parameters from the identifier through parameters. Any other
 * OID ends in an IOException.
 */
package com.ixvetro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1BitString;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAParams;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;

/**
 * Reads the standard encodings of public-key material into library keys: the X.509
 * SubjectPublicKeyInfo and the PKCS#8 PrivateKeyInfo, for RSA, DSA and DH keys.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Reads one SubjectPublicKeyInfo element from the stream, leaving the stream just after it.
     */
    public static PublicKey inputSPKI(InputStream is) throws IOException {
        ASN1SequenceInputStream spki = new ASN1SequenceInputStream(is);
        AlgorithmIdentifier algID = new AlgorithmIdentifier(spki);
        // The BIT STRING's contents are the encoded key; they are decoded only after the outer
        // sequence is closed.
        byte[] keyBits = ASN1BitString.inputValue(spki);
        // Closing here leaves the caller's stream just after the SubjectPublicKeyInfo, whatever
        // the key type.
        spki.terminate();

        ASN1ObjectID oid = algID.getOID();
        if (oid.equals(AlgID.rsaEncryption.getOID())) {
            // The RSA key bits are a SEQUENCE of modulus then public exponent, read in that order.
            ASN1SequenceInputStream key =
                new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(keyBits));
            BigInteger n = ASN1Integer.inputValue(key);
            BigInteger e = ASN1Integer.inputValue(key);
            key.terminate();
            return new RSAPublicKey(n, e);
        } else if (oid.equals(AlgID.dsa.getOID())) {
            // DSA and DH bits carry only the public value; the domain parameters come from the
            // algorithm identifier, and their absence raises an IOException.
            return new DSAPublicKey(inputInteger(keyBits), new DSAParams(parameters(algID)));
        } else if (oid.equals(AlgID.dh.getOID())) {
            return new DHPublicKey(inputInteger(keyBits), new DHParams(parameters(algID)));
        }
        throw new IOException("Unknown public key algorithm: " + oid.toStringCompact());
    }

    /**
     * Reads one PrivateKeyInfo element (attributes, if any, are skipped) from the stream.
     */
    public static PrivateKey inputPrivateKey(InputStream is) throws IOException {
        ASN1SequenceInputStream pki = new ASN1SequenceInputStream(is);
        // The PrivateKeyInfo version is read and discarded without any check of its value.
        ASN1Integer.inputValue(pki);
        AlgorithmIdentifier algID = new AlgorithmIdentifier(pki);
        byte[] keyBytes = ASN1OctetString.inputValue(pki);
        // Passing true lets the sequence close with the optional attributes still unread, which is
        // how they are skipped.
        pki.terminate(true);

        ASN1ObjectID oid = algID.getOID();
        if (oid.equals(AlgID.rsaEncryption.getOID())) {
            ASN1SequenceInputStream key =
                new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(keyBytes));
            // Fields follow the PKCS#1 RSAPrivateKey order, and the leading version is discarded.
            ASN1Integer.inputValue(key);
            BigInteger n = ASN1Integer.inputValue(key);
            BigInteger e = ASN1Integer.inputValue(key);
            BigInteger d = ASN1Integer.inputValue(key);
            BigInteger p = ASN1Integer.inputValue(key);
            BigInteger q = ASN1Integer.inputValue(key);
            BigInteger dP = ASN1Integer.inputValue(key);
            BigInteger dQ = ASN1Integer.inputValue(key);
            BigInteger qInv = ASN1Integer.inputValue(key);
            // a multi-prime key lists further primes; the two-prime CRT values above suffice
            key.terminate(true);
            // the JDK writes a key without CRT values with zeros in their place
            if (p.signum() == 0 || q.signum() == 0)
                return new RSAPrivateKey(n, d);
            // The constructor takes d before e, the reverse of the order in which they were read.
            return new RSAPrivateKey(n, d, e, p, q, dP, dQ, qInv);
        } else if (oid.equals(AlgID.dsa.getOID())) {
            return new DSAPrivateKey(inputInteger(keyBytes), new DSAParams(parameters(algID)));
        } else if (oid.equals(AlgID.dh.getOID())) {
            return new DHPrivateKey(inputInteger(keyBytes), new DHParams(parameters(algID)));
        }
        throw new IOException("Unknown private key algorithm: " + oid.toStringCompact());
    }

    /**
     * Reads exactly one INTEGER and refuses leftovers: bytes 02 01 05 give 5, while 02 01 05 00
     * fail on the trailing byte.
     */
    private static BigInteger inputInteger(byte[] encoded) throws IOException {
        UnsyncByteArrayInputStream is = new UnsyncByteArrayInputStream(encoded);
        BigInteger v = ASN1Integer.inputValue(is);
        if (is.read() != -1)
            throw new IOException("Trailing data after the key value");
        return v;
    }

    /**
     * Returns the algorithm parameters as a stream to read them from.
     */
    private static InputStream parameters(AlgorithmIdentifier algID) throws IOException {
        // The parameters are re-encoded to DER so that DSAParams and DHParams can parse them from
        // a stream; a missing parameter field is an error.
        ASN1Object params = algID.getParameters();
        if (params == null)
            throw new IOException("No parameters for " + algID.getOID().toStringCompact());
        return Utils.toStream(params);
    }
}
