/*
 * A key store that holds at most one private key under one alias, backed by a PrivateKeyPKCS8
 * object that handles encoding, decoding and passwords. A key enters either through
 * engineSetKeyEntry, which translates the JCE key to the internal form, or through engineLoad,
 * which reads and parses the whole stream. engineStore writes the PKCS8 object out, and
 * engineGetKey asks it for the key under a password and translates the result back to JCE.
 * Certificate operations, deletion and raw-byte entries throw. Every alias is reported as a key
 * entry.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PrivateKeyPKCS8;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 *   Provider for a simple KeyStore interface of Key Store with a single
 *   PKCS#8 entry.
 *
 */

public class PKCS8KeyStoreSpi extends KeyStoreSpi {
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException,
        UnrecoverableKeyException {
        // A null alias counts as a match, and a different alias returns null. The password must be
        // non-null, because new String(char[]) throws NullPointerException on null.
        if (alias != null && !label.equals(alias))
            return null;
        return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(pkcs8.getKey(new String(password)));
    }
    
    /**
     * Like the two methods below it, this throws an unchecked RuntimeException rather than
     * KeyStoreException.
     */
    public Certificate[] engineGetCertificateChain(String alias) {
        throw new RuntimeException("Method not supported");
    }
    
    public Certificate engineGetCertificate(String alias) {
        throw new RuntimeException("Method not supported");
    }
    
    public Date engineGetCreationDate(String alias) {
        throw new RuntimeException("This method is not supported");
    }
    
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        if (!(key instanceof PrivateKey))
            throw new KeyStoreException("The key is not a private key");
        // The new alias and key replace any earlier entry, and the chain is ignored; the JCE key
        // kept in this field is read only by engineSize.
        label = alias;
        this.key = (PrivateKey) key;
        pkcs8.setPrivateKey(IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey) key));
        // A null password keeps whatever password the PKCS8 object already had.
        if (password != null)
            pkcs8.setPassword(new String(password));
    }
    
    
    public void engineSetKeyEntry(String alias, byte[] key,
				  Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("This method is not supported");
    }
    
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("This method is not supported");
    }
    
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { 
        throw new KeyStoreException("Operation not supported");
    }
    
    public Enumeration engineAliases() {
        Vector vec = new Vector();
        // There is always exactly one alias, the label, even when engineSize reports 0.
        vec.addElement(label);
        return vec.elements();
    }
    public boolean engineContainsAlias(String alias) {
        // The match is exact and case-sensitive; a null alias gives false.
        return label.equals(alias);
    }
    public int engineSize() {
        // Reports 1 after either engineSetKeyEntry or a load from a non-null stream.
        return key == null && encKey == null ? 0 : 1;
    }
    
    /**
     * True for any alias, including ones that are not in the store.
     */
    public boolean engineIsKeyEntry(String alias) {
        return true;
    }
    
    public  boolean engineIsCertificateEntry(String alias) {
        return false;
    }
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }
    
    public void engineStore(OutputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
          // A non-null password given here replaces the one set at key entry or load time before
          // the key is written.
          if (password != null)
              pkcs8.setPassword(new String(password));
          pkcs8.output(stream);
      }
    
    public void engineLoad(InputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
          // A null stream leaves the store as it is, following the KeyStore convention for
          // starting empty.
          if (stream == null)
              return;
          // The entire stream is read into memory and kept, and a non-null encKey is what makes
          // engineSize report one entry.
          encKey = stream.readAllBytes();
          pkcs8.input(new ByteArrayInputStream(encKey));
          // On this path the password is set only after input has parsed the bytes.
          if (password != null)
              pkcs8.setPassword(new String(password));
      }
    private PrivateKey key;
    private byte[] encKey;
    private PrivateKeyPKCS8 pkcs8 = new PrivateKeyPKCS8();
    /**
     * The default alias until a key entry is set.
     */
    private String label = "Key";
    private byte[] contents;
}
