/*
 * Wraps a SunJCE javax.crypto.Cipher behind the library's BlockCipher. init maps the identifier's
 * OID and the padding to a transformation name, checks the key, settles the IV, and keys the JDK
 * cipher for encryption. encrypt and decrypt first call direction, which re-initializes the JDK
 * cipher only when the mode changes, then run sends the part to update or doFinal. keySpec,
 * paramSpec and direction are set by init and reused on every direction switch.
 */
package com.ixvetro.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ixvetro.ASN1.ASN1ObjectID;

/**
 * AES (ECB and CBC, by its six identifiers), DES-CBC, DES-EDE3-CBC and RC2-CBC over the JDK's
 * SunJCE provider. A part with <code>pad</code> false goes to the JDK cipher's update, the last
 * part to its doFinal. The JDK cipher is keyed in the direction of the first part after
 * initialization; a CBC identifier without an IV gets one from the random source, and
 * {@link #getAlgID()} then carries it.
 */
public class JDKBlockCipher extends BlockCipher {

    /**
     * Null until init succeeds; direction checks this before any use.
     */
    private javax.crypto.Cipher cipher;

    private SecretKeySpec keySpec;

    private AlgorithmParameterSpec paramSpec;

    /**
     * The JDK mode constant last passed to cipher.init; direction compares against it to skip
     * needless re-keying.
     */
    private int direction;

    protected void init(AlgorithmIdentifier algID, Key key, Padding.ID padding, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        if (!(key instanceof SymmetricKey))
            throw new InvalidKeyException("A block cipher needs a symmetric key");
        byte[] keyBytes = ((SymmetricKey) key).getKey();
        ASN1ObjectID oid = algID.getOID();
        String name;
        boolean cbc = true;
        // A positive value marks an AES OID and is its key length in bytes. For example, a 16-byte
        // key with a 32-byte AES OID fails with "AES-256 needs a 32-byte key, not 16 bytes", since
        // 32 * 8 = 256.
        int aesLength = AlgID.aesKeyLength(oid);
        if (aesLength > 0) {
            if (keyBytes.length != aesLength)
                throw new InvalidKeyException("AES-" + aesLength * 8 + " needs a " + aesLength
                    + "-byte key, not " + keyBytes.length + " bytes");
            name = "AES";
            // Only the three ECB OIDs turn CBC off; every other AES OID runs in CBC.
            cbc = !(oid.equals(AlgID.aes128_ECB.getOID()) || oid.equals(AlgID.aes192_ECB.getOID())
                || oid.equals(AlgID.aes256_ECB.getOID()));
        } else if (oid.equals(AlgID.RC2_CBC.getOID())) name = "RC2";
        else if (oid.equals(AlgID.DES_CBC.getOID())) name = "DES";
        else if (oid.equals(AlgID.DES_EDE3_CBC.getOID())) name = "DESede";
        else throw new AlgorithmIdentifierException("Not a block cipher: " + oid.toStringCompact());
        if (keyBytes.length == 0) throw new InvalidKeyException("Empty key");
        if (padding != Padding.NONE && padding != Padding.PKCS5)
            throw new AlgorithmIdentifierException("Unknown padding: " + padding);
        try {
            // For example, DES_CBC gives "DES/CBC/" followed by the padding's string form.
            cipher = javax.crypto.Cipher.getInstance(name + (cbc ? "/CBC/" : "/ECB/") + padding, "SunJCE");
        } catch (GeneralSecurityException ex) {
            throw new AlgorithmIdentifierException(ex.toString());
        }
        keySpec = new SecretKeySpec(keyBytes, name);
        paramSpec = null;
        // Runs before paramSpec is built, so the JDK cipher and the stored algID use the same IV.
        if (cbc) algID = withIV(algID, cipher.getBlockSize(), random);
        if (algID instanceof RC2AlgorithmIdentifier) {
            RC2AlgorithmIdentifier rc2 = (RC2AlgorithmIdentifier) algID;
            // An effective key length of 0 means none is given, so only the IV is passed.
            paramSpec = rc2.getEffectiveKeyLength() == 0 ? new IvParameterSpec(rc2.getIV())
                : new RC2ParameterSpec(rc2.getEffectiveKeyLength(), rc2.getIV());
        } else if (cbc) paramSpec = new IvParameterSpec(((CBCAlgorithmIdentifier) algID).getIV());
        this.algID = algID;
        // Keyed for encryption now, so that a key or IV the JDK refuses is refused at initialization.
        try {
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, paramSpec);
        } catch (java.security.InvalidKeyException ex) {
            throw new InvalidKeyException(ex.getMessage());
        } catch (InvalidAlgorithmParameterException ex) {
            throw new AlgorithmIdentifierException(ex.getMessage());
        }
        // Recorded so that a first encrypt needs no re-keying, while a first decrypt does.
        direction = javax.crypto.Cipher.ENCRYPT_MODE;
    }

    /**
     * Returns the CBC (or RC2) identifier for the OID of the given one with its IV, made from the
     * random source when it has none.
     */
    private static AlgorithmIdentifier withIV(AlgorithmIdentifier algID, int blockSize, RandomBitsSource random)
        throws AlgorithmIdentifierException {
        // Decides which identifier class is built; it is also checked against the given class
        // below.
        boolean rc2 = algID.getOID().equals(AlgID.RC2_CBC.getOID());
        byte[] iv;
        int effectiveKeyLength = 0;
        if (algID instanceof RC2AlgorithmIdentifier) {
            iv = ((RC2AlgorithmIdentifier) algID).getIV();
            effectiveKeyLength = ((RC2AlgorithmIdentifier) algID).getEffectiveKeyLength();
        } else if (algID instanceof CBCAlgorithmIdentifier) iv = ((CBCAlgorithmIdentifier) algID).getIV();
        else if (rc2) {
            RC2AlgorithmIdentifier read = new RC2AlgorithmIdentifier(algID.getOID(), algID.getParameters());
            iv = read.getIV();
            effectiveKeyLength = read.getEffectiveKeyLength();
        } else iv = new CBCAlgorithmIdentifier(algID.getOID(), algID.getParameters()).getIV();
        // Returns the identifier unchanged only when it has an IV and is already of the right
        // kind: a CBCAlgorithmIdentifier for a non-RC2 OID, or not one for RC2.
        if (iv != null && (algID instanceof CBCAlgorithmIdentifier) == !rc2) return algID;
        if (iv == null)
            iv = (random == null ? RandomBitsSource.getDefault() : random).randomBytes(new byte[blockSize]);
        return rc2 ? (AlgorithmIdentifier) new RC2AlgorithmIdentifier(iv, effectiveKeyLength)
            : new CBCAlgorithmIdentifier(algID.getOID(), iv);
    }

    private void direction(int opMode) throws CipherException {
        if (cipher == null) throw new CipherException("Cipher not initialized");
        // cipher.init resets the JDK cipher's buffered input. Skipping it for an unchanged mode
        // keeps consecutive parts of one message together. Switching direction mid-message drops
        // what was buffered.
        if (direction == opMode) return;
        try {
            cipher.init(opMode, keySpec, paramSpec);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex.toString());
        }
        direction = opMode;
    }

    public byte[] encrypt(byte[] input, int offset, int len, boolean pad) throws CipherException {
        direction(javax.crypto.Cipher.ENCRYPT_MODE);
        return run(input, offset, len, pad);
    }

    public byte[] decrypt(byte[] input, int offset, int len, boolean pad) throws CipherException {
        direction(javax.crypto.Cipher.DECRYPT_MODE);
        return run(input, offset, len, pad);
    }

    private byte[] run(byte[] input, int offset, int len, boolean pad) throws CipherException {
        byte[] out;
        try {
            out = pad ? cipher.doFinal(input, offset, len) : cipher.update(input, offset, len);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex.toString());
        }
        // update returns null when it produces no output, as with a part shorter than a block.
        // Callers get an empty array instead.
        return out == null ? new byte[0] : out;
    }

    public int getBlockSize() {
        // Needs init first, because cipher is null until then.
        return cipher.getBlockSize();
    }
}
