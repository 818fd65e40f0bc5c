package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;

import com.ixvetro.ASN1.ASN1ConstructedInputStream;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

/**
 * A password-based encryption scheme of PKCS#5 v1.5 (1.2.840.113549.1.5.x) or PKCS#12
 * (1.2.840.113549.1.12.1.x), with its parameters SEQUENCE { salt OCTET STRING, iterationCount
 * INTEGER } (PBEParameter and pkcs-12PbeParams have the same form). The twelve constants name the
 * schemes and carry no parameters; {@link #createCipher(String)} derives key and IV from a password,
 * the salt and the iteration count, and returns the scheme's cipher.
 */
public class PBEAlgorithmIdentifier extends AlgorithmIdentifier {

    /**
     * Arc prefixes: each scheme adds its number, so pkcs5 with 3 gives 1.2.840.113549.1.5.3.
     */
    private static final ASN1ObjectID pkcs5 = new ASN1ObjectID("1.2.840.113549.1.5");

    private static final ASN1ObjectID pkcs12 = new ASN1ObjectID("1.2.840.113549.1.12.1");

    /**
     * The arguments are OID, digest, cipher, key length in bytes, RC2 effective key bits (0 for
     * none) and whether PKCS#12 derivation is used.
     */
    public static final PBEAlgorithmIdentifier pbeWithMD2AndDES_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 1), AlgID.md2, AlgID.DES_CBC, 8, 0, false);

    /**
     * For the PKCS#5 v1.5 schemes, createCipher always takes 8 key bytes and 8 IV bytes from one
     * digest, whatever key length is given here.
     */
    public static final PBEAlgorithmIdentifier pbeWithMD2AndRC2_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 4), AlgID.md2, AlgID.RC2_CBC, 8, 64, false);

    public static final PBEAlgorithmIdentifier pbeWithMD5AndDES_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 3), AlgID.md5, AlgID.DES_CBC, 8, 0, false);

    public static final PBEAlgorithmIdentifier pbeWithMD5AndRC2_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 6), AlgID.md5, AlgID.RC2_CBC, 8, 64, false);

    public static final PBEAlgorithmIdentifier pbeWithSHA1AndDES_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 10), AlgID.sha1, AlgID.DES_CBC, 8, 0, false);

    public static final PBEAlgorithmIdentifier pbeWithSHA1AndRC2_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs5, 11), AlgID.sha1, AlgID.RC2_CBC, 8, 64, false);

    public static final PBEAlgorithmIdentifier pbeWithSHAAnd128BitRC4 =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 1), AlgID.sha1, AlgID.RC4, 16, 0, true);

    public static final PBEAlgorithmIdentifier pbeWithSHAAnd40BitRC4 =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 2), AlgID.sha1, AlgID.RC4, 5, 0, true);

    public static final PBEAlgorithmIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 3), AlgID.sha1, AlgID.DES_EDE3_CBC, 24, 0, true);

    /** Two-key triple DES: 16 bytes are derived, the cipher runs under K1 || K2 || K1. */
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd2_KeyTripleDES_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 4), AlgID.sha1, AlgID.DES_EDE3_CBC, 16, 0, true);

    public static final PBEAlgorithmIdentifier pbeWithSHAAnd128BitRC2_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 5), AlgID.sha1, AlgID.RC2_CBC, 16, 128, true);

    /**
     * The two values agree: 5 key bytes times 8 gives 40 effective bits.
     */
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd40BitRC2_CBC =
        new PBEAlgorithmIdentifier(new ASN1ObjectID(pkcs12, 6), AlgID.sha1, AlgID.RC2_CBC, 5, 40, true);

    /**
     * The lookup table for input; an OID not listed here is refused.
     */
    private static final PBEAlgorithmIdentifier[] schemes = {
        pbeWithMD2AndDES_CBC, pbeWithMD2AndRC2_CBC, pbeWithMD5AndDES_CBC, pbeWithMD5AndRC2_CBC,
        pbeWithSHA1AndDES_CBC, pbeWithSHA1AndRC2_CBC, pbeWithSHAAnd128BitRC4, pbeWithSHAAnd40BitRC4,
        pbeWithSHAAnd3_KeyTripleDES_CBC, pbeWithSHAAnd2_KeyTripleDES_CBC, pbeWithSHAAnd128BitRC2_CBC,
        pbeWithSHAAnd40BitRC2_CBC,
    };

    private AlgorithmIdentifier digest;

    private AlgorithmIdentifier cipherID;

    /**
     * Key length in bytes; only PKCS#12 derivation reads it.
     */
    private int keyLength;

    /**
     * Nonzero only for the RC2 schemes, and it makes createCipher build an RC2 identifier.
     */
    private int effectiveKeyBits;

    private boolean pkcs12Scheme;

    /**
     * Null for the twelve constants, which carry no parameters; createCipher refuses to run
     * without it.
     */
    private byte[] salt;

    private int iterationCount;

    private PBEAlgorithmIdentifier(ASN1ObjectID oid, AlgorithmIdentifier digest, AlgorithmIdentifier cipherID,
        int keyLength, int effectiveKeyBits, boolean pkcs12Scheme) {
        super(oid);
        this.digest = digest;
        this.cipherID = cipherID;
        this.keyLength = keyLength;
        this.effectiveKeyBits = effectiveKeyBits;
        this.pkcs12Scheme = pkcs12Scheme;
    }

    /**
     * The given scheme with its parameters.
     * @param scheme one of the twelve scheme constants
     * @param salt the salt (copied)
     * @param iterationCount the iteration count, at least 1
     */
    public PBEAlgorithmIdentifier(PBEAlgorithmIdentifier scheme, byte[] salt, int iterationCount) {
        // Copies the scheme's fixed properties; only the salt and the count differ between
        // instances.
        this(scheme.oid, scheme.digest, scheme.cipherID, scheme.keyLength, scheme.effectiveKeyBits,
            scheme.pkcs12Scheme);
        setParameters((byte[]) salt.clone(), iterationCount);
    }

    private void setParameters(byte[] salt, int iterationCount) {
        this.salt = salt;
        this.iterationCount = iterationCount;
        ASN1Sequence seq = new ASN1Sequence();
        // The encoded parameters keep their own copy, so the salt field and params cannot change
        // each other.
        seq.addElement(new ASN1OctetString((byte[]) salt.clone()));
        seq.addElement(new ASN1Integer(iterationCount));
        params = seq;
    }

    /**
     * Reads an AlgorithmIdentifier whose OID is one of the twelve schemes, with its parameters.
     * It takes the stream of the enclosing element (an EncryptedPrivateKeyInfo, say): a static
     * <code>input(InputStream)</code> cannot be declared beside the instance one of ASN1Object.
     * @exception IOException if the encoding is malformed or names another algorithm
     */
    public static PBEAlgorithmIdentifier input(ASN1ConstructedInputStream is) throws IOException {
        // Placeholder fields; input fills them from the matching scheme.
        PBEAlgorithmIdentifier algID = new PBEAlgorithmIdentifier(null, null, null, 0, 0, false);
        algID.input((InputStream) is);
        return algID;
    }

    /**
     * Reads this identifier from the stream: one of the twelve schemes with its parameters.
     * @exception IOException if the encoding is malformed or names another algorithm
     */
    public void input(InputStream is) throws IOException {
        super.input(is);
        PBEAlgorithmIdentifier scheme = null;
        for (int i = 0; i < schemes.length; i++)
            if (schemes[i].oid.equals(oid)) scheme = schemes[i];
        if (scheme == null) throw new IOException("Not a PBE scheme: " + oid.toStringCompact());
        // Only the two-element form, an OCTET STRING salt then an INTEGER count, is accepted.
        if (!(params instanceof ASN1Sequence) || ((ASN1Sequence) params).size() != 2
            || !(((ASN1Sequence) params).elementAt(0) instanceof ASN1OctetString)
            || !(((ASN1Sequence) params).elementAt(1) instanceof ASN1Integer))
            throw new IOException("Malformed PBE parameters");
        digest = scheme.digest;
        cipherID = scheme.cipherID;
        keyLength = scheme.keyLength;
        effectiveKeyBits = scheme.effectiveKeyBits;
        pkcs12Scheme = scheme.pkcs12Scheme;
        ASN1Sequence seq = (ASN1Sequence) params;
        salt = (byte[]) ((ASN1OctetString) seq.elementAt(0)).getValue().clone();
        // intValue keeps only the low 32 bits of the count; createCipher refuses any result below
        // 1.
        iterationCount = ((ASN1Integer) seq.elementAt(1)).getValue().intValue();
    }

    /**
     * Derives key and IV from the password, the salt and the iteration count by this scheme, and
     * returns the scheme's cipher keyed for one whole message (PKCS5 padding for block ciphers).
     * @exception CipherException if the identifier has no parameters or the cipher cannot be keyed
     */
    public Cipher createCipher(String password) throws CipherException {
        if (salt == null) throw new CipherException("No salt and iteration count for " + this);
        // Checked here rather than on construction or decoding, where the count is not
        // range-checked.
        if (iterationCount < 1) throw new CipherException("Invalid iteration count: " + iterationCount);
        byte[] key, iv = null;
        // RC4 is the only stream cipher among the schemes: it gets no IV and no padding.
        boolean block = !cipherID.getOID().equals(AlgID.RC4.getOID());
        if (pkcs12Scheme) {
            byte[] pw = bmpPassword(password);
            key = pkcs12Derive(pw, 1, keyLength);
            // Purpose 2 gives 8 IV bytes, the block size of DES, DES-EDE3 and RC2.
            if (block) iv = pkcs12Derive(pw, 2, 8);
        } else {
            // PKCS#5 v1.5 takes the password as UTF-8. dk is one digest, 16 bytes for MD2 and MD5
            // and 20 for SHA-1, and only its first 16 bytes are used.
            byte[] dk = pbkdf1(Utils.toUTF8(password));
            key = new byte[8];
            iv = new byte[8];
            System.arraycopy(dk, 0, key, 0, 8);
            System.arraycopy(dk, 8, iv, 0, 8);
        }
        // Two-key triple DES: 16 derived bytes become 24 as K1 || K2 || K1, the last 8 repeating
        // the first 8.
        if (cipherID.getOID().equals(AlgID.DES_EDE3_CBC.getOID()) && key.length == 16) {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            key = k;
        }
        AlgorithmIdentifier algID;
        if (!block) algID = cipherID;
        else if (effectiveKeyBits != 0) algID = new RC2AlgorithmIdentifier(iv, effectiveKeyBits);
        else algID = new CBCAlgorithmIdentifier(cipherID.getOID(), iv);
        try {
            // Key errors and identifier errors both surface as CipherException.
            return Cipher.getInstance(algID, new SymmetricKey(key, cipherID), block ? Padding.PKCS5 : Padding.NONE);
        } catch (InvalidKeyException ex) {
            throw new CipherException(ex.getMessage());
        } catch (AlgorithmIdentifierException ex) {
            throw new CipherException(ex.getMessage());
        }
    }

    /**
     * PKCS#5 v1.5 PBKDF1: the digest iterated over password || salt.
     */
    private byte[] pbkdf1(byte[] password) throws CipherException {
        return hashIterated(newDigest(), password, salt);
    }

    /**
     * Hashes first followed by second, then hashes the result again until the iteration count is
     * reached.
     */
    private byte[] hashIterated(MessageDigest md, byte[] first, byte[] second) {
        // With iterationCount 1 the result is H(first || second); with 3 it is H(H(H(first ||
        // second))).
        md.init();
        md.update(first, 0, first.length);
        md.update(second, 0, second.length);
        md.computeCurrent();
        byte[] h = md.getDigestBits();
        for (int r = 1; r < iterationCount; r++) {
            md.init();
            md.update(h, 0, h.length);
            md.computeCurrent();
            h = md.getDigestBits();
        }
        return h;
    }

    /**
     * The password as a BMPString (big-endian UTF-16) with two zero bytes at the end, as PKCS#12
     * appendix B.1 has it.
     */
    private static byte[] bmpPassword(String password) {
        // Each char gives two bytes, high byte first, so 'A' gives 00 41. An empty password gives
        // just the two zero bytes.
        byte[] pw = new byte[password.length() * 2 + 2];
        for (int i = 0; i < password.length(); i++) {
            pw[2 * i] = (byte) (password.charAt(i) >>> 8);
            pw[2 * i + 1] = (byte) password.charAt(i);
        }
        return pw;
    }

    /**
     * PKCS#12 appendix B.2: n bytes of key material for the given purpose (1 key, 2 IV).
     */
    private byte[] pkcs12Derive(byte[] password, int id, int n) throws CipherException {
        MessageDigest md = newDigest();
        // u is the digest length, 20 for SHA-1, the digest of every PKCS#12 scheme. v is SHA-1's
        // 64-byte input block.
        int u = md.getDigestLength();
        int v = 64;
        byte[] d = new byte[v];
        Utils.setArray(d, (byte) id);
        // Salt and password are repeated to whole v-byte blocks: an 8-byte salt and a 20-byte
        // password both become 64 bytes.
        byte[] s = repeat(salt, v);
        byte[] p = repeat(password, v);
        byte[] i = new byte[s.length + p.length];
        System.arraycopy(s, 0, i, 0, s.length);
        System.arraycopy(p, 0, i, s.length, p.length);
        byte[] out = new byte[n];
        byte[] b = new byte[v];
        // Each round yields u bytes, so 24 key bytes take two SHA-1 rounds, 20 bytes then 4.
        for (int done = 0; done < n; done += u) {
            byte[] a = hashIterated(md, d, i);
            System.arraycopy(a, 0, out, done, Math.min(u, n - done));
            if (done + u >= n) break;
            for (int k = 0; k < v; k++)
                b[k] = a[k % u];
            // I_j = (I_j + B + 1) mod 2^(8v) for each v-byte block of I.
            for (int j = 0; j < i.length; j += v) {
                // The starting carry supplies the +1. The carry out of each block's top byte is
                // dropped, which gives the mod 2^(8v).
                int carry = 1;
                for (int k = v - 1; k >= 0; k--) {
                    carry += (i[j + k] & 0xff) + (b[k] & 0xff);
                    i[j + k] = (byte) carry;
                    carry >>>= 8;
                }
            }
        }
        return out;
    }

    /**
     * Concatenates copies of the bytes to the next multiple of v bytes (none for no bytes).
     */
    private static byte[] repeat(byte[] bytes, int v) {
        // Rounds up to a whole block: 8 bytes with v 64 give 64, 65 give 128, and 0 gives 0, so
        // the loop never takes a modulo by zero.
        byte[] r = new byte[(bytes.length + v - 1) / v * v];
        for (int k = 0; k < r.length; k++)
            r[k] = bytes[k % bytes.length];
        return r;
    }

    /**
     * An unknown digest becomes a CipherException, so createCipher reports one kind of failure.
     */
    private MessageDigest newDigest() throws CipherException {
        try {
            return new MessageDigest(digest);
        } catch (AlgorithmIdentifierException ex) {
            throw new CipherException(ex.getMessage());
        }
    }
}
