package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.UnrecoverableKeyException;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;
import com.ixvetro.utils.Utils;

/**
 * A private key in a PKCS#8 file. It is written as a PrivateKeyInfo when no password is set, and
 * otherwise as an EncryptedPrivateKeyInfo under pbeWithSHAAnd3-KeyTripleDES-CBC (a fresh 8-byte
 * salt, 2048 iterations). It reads either form; an encrypted key, under any of the PBE schemes of
 * PKCS#5 v1.5 and PKCS#12, is decrypted when asked for with its password.
 */
public class PrivateKeyPKCS8 {

    private static final int SALT_LENGTH = 8;
    private static final int ITERATIONS = 2048;

    private PrivateKey key;
    private String password;
    private PBEAlgorithmIdentifier encAlgID;
    private byte[] encryptedKey;

    /**
     * Sets the key to write; it replaces any key read before.
     */
    public void setPrivateKey(PrivateKey key) {
        this.key = key;
        encAlgID = null;
        encryptedKey = null;
    }

    /**
     * Sets the password the key is written under and checked against. An encrypted key that was
     * read is first decrypted with the password set before, so that it can be written under the new
     * one; if that fails it stays encrypted.
     */
    public void setPassword(String password) {
        // Only a key read in encrypted form needs decrypting, and without an old password there is
        // nothing to try; the key then stays encrypted, to be opened later with the new password.
        if (encryptedKey != null && this.password != null) {
            try {
                // setPrivateKey drops the encrypted form, so output encrypts the clear key again
                // under the new password.
                setPrivateKey(getKey(this.password));
            } catch (UnrecoverableKeyException e) {
                // the new password may be the one the key was encrypted with
            }
        }
        this.password = password;
    }

    /**
     * Returns the key. An encrypted key read from a file is decrypted with the given password; a
     * key held in clear is given when no password was set or the given one is the one set.
     */
    public PrivateKey getKey(String password) throws UnrecoverableKeyException {
        if (encryptedKey != null) {
            if (password == null)
                throw new UnrecoverableKeyException("The key is encrypted: a password is needed");
            byte[] plain;
            try {
                plain = encAlgID.createCipher(password).decrypt(encryptedKey);
            } catch (CipherException e) {
                throw new UnrecoverableKeyException("Cannot decrypt the key (wrong password?): "
                    + e.getMessage());
            }
            try {
                return CryptoUtils.inputPrivateKey(new UnsyncByteArrayInputStream(plain));
            } catch (IOException | RuntimeException e) {
                // what a wrong password decrypts to is garbage, which may fail in any way
                throw new UnrecoverableKeyException("Cannot decrypt the key (wrong password?): "
                    + e.getMessage());
            }
        }
        if (key == null)
            throw new UnrecoverableKeyException("No key");
        // A clear key with no password set is returned for any argument, null included.
        if (this.password != null && !this.password.equals(password))
            throw new UnrecoverableKeyException("Wrong password");
        return key;
    }

    /**
     * Reads a PrivateKeyInfo or an EncryptedPrivateKeyInfo.
     */
    public void input(InputStream is) throws IOException {
        ASN1Sequence seq = new ASN1Sequence(is);
        // A PrivateKeyInfo begins with its version INTEGER, while an EncryptedPrivateKeyInfo
        // begins with its algorithm SEQUENCE. An empty SEQUENCE is taken as the encrypted form.
        if (seq.size() > 0 && seq.elementAt(0) instanceof ASN1Integer) {
            setPrivateKey(CryptoUtils.inputPrivateKey(Utils.toStream(seq)));
        } else {
            ASN1SequenceInputStream epki = new ASN1SequenceInputStream(Utils.toStream(seq));
            PBEAlgorithmIdentifier algID = PBEAlgorithmIdentifier.input(epki);
            byte[] data = ASN1OctetString.inputValue(epki);
            epki.terminate();
            // The clear key is dropped so that getKey and output work only from the encrypted
            // form; the password stays as set.
            key = null;
            encAlgID = algID;
            encryptedKey = data;
        }
    }

    /**
     * Writes the key: encrypted under the password when one is set, in clear otherwise. An
     * encrypted key that was read is written back as read when no password is set, and else
     * decrypted with the password and encrypted again under a fresh salt.
     */
    public void output(OutputStream os) throws IOException {
        PrivateKey plainKey = key;
        if (encryptedKey != null) {
            // Without a password the bytes cannot be opened, so they are written back with their
            // own algorithm, salt and iterations.
            if (password == null) {
                ASN1Sequence epki = new ASN1Sequence();
                epki.addElement(encAlgID);
                epki.addElement(new ASN1OctetString(encryptedKey));
                epki.output(os);
                return;
            }
            try {
                // A wrong password becomes an IOException before anything is written.
                plainKey = getKey(password);
            } catch (UnrecoverableKeyException e) {
                throw new IOException(e.getMessage());
            }
        }
        if (plainKey == null)
            throw new IOException("No key to write");
        if (password == null) {
            // The PrivateKeyInfo goes out as getEncoded gives it, with no wrapping.
            os.write(plainKey.getEncoded());
            return;
        }
        // A new salt on every write, so the same key and password give different bytes each time.
        byte[] salt = RandomBitsSource.getDefault().randomBytes(new byte[SALT_LENGTH]);
        PBEAlgorithmIdentifier algID = new PBEAlgorithmIdentifier(
            PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC, salt, ITERATIONS);
        byte[] data;
        try {
            data = algID.createCipher(password).encrypt(plainKey.getEncoded());
        } catch (CipherException e) {
            throw new IOException("Cannot encrypt the key: " + e.getMessage());
        }
        ASN1Sequence epki = new ASN1Sequence();
        epki.addElement(algID);
        epki.addElement(new ASN1OctetString(data));
        epki.output(os);
    }
}
