package com.ixvetro.utils;

import java.util.Hashtable;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.JDKBlockCipher;
import com.ixvetro.crypto.RC4Cipher;
import com.ixvetro.crypto.RSApkcs1;

/**
 * Maps object identifiers to the classes that serve them. Each OID has a table of named mappings
 * ("cipher", "privateKey", ...); the library starts with a "cipher" mapping for every symmetric
 * cipher identifier and for rsaEncryption, and callers may add their own.
 */
public class OIDManager {

    /**
     * Built on the first getOIDManager call and shared afterwards.
     */
    private static OIDManager manager;

    /**
     * OID to Hashtable of name to mapped object; Hashtable makes each single get or put
     * synchronized.
     */
    private Hashtable mappings = new Hashtable();

    private OIDManager() {
        ASN1ObjectID[] blockCiphers = {
            AlgID.aes128_ECB.getOID(), AlgID.aes128_CBC.getOID(), AlgID.aes192_ECB.getOID(),
            AlgID.aes192_CBC.getOID(), AlgID.aes256_ECB.getOID(), AlgID.aes256_CBC.getOID(),
            AlgID.RC2_CBC.getOID(), AlgID.DES_CBC.getOID(), AlgID.DES_EDE3_CBC.getOID(),
        };
        // Every listed block-cipher identifier maps to the same class.
        for (int i = 0; i < blockCiphers.length; i++)
            putCipher(blockCiphers[i], JDKBlockCipher.class);
        putCipher(AlgID.RC4.getOID(), RC4Cipher.class);
        putCipher(AlgID.rsaEncryption.getOID(), RSApkcs1.class);
    }

    private void putCipher(ASN1ObjectID oid, Class c) {
        // A fresh table replaces any earlier one for the OID rather than adding to it.
        Hashtable map = new Hashtable();
        map.put("cipher", c);
        mappings.put(oid, map);
    }

    /**
     * Returns the manager shared by the whole library.
     */
    public static synchronized OIDManager getOIDManager() {
        // The method is synchronized, so concurrent first calls create only one manager.
        if (manager == null) manager = new OIDManager();
        return manager;
    }

    /**
     * Returns what the given name maps to for the OID, or null.
     */
    public Object getMapping(ASN1ObjectID oid, String name) {
        Hashtable map = getMappings(oid);
        return map == null ? null : map.get(name);
    }

    /**
     * Returns the table of mappings of the OID, or null when it has none.
     */
    public Hashtable getMappings(ASN1ObjectID oid) {
        // The stored table itself, not a copy: a put on it changes the mapping for everyone.
        return (Hashtable) mappings.get(oid);
    }

    /**
     * Sets the table of mappings of the OID, replacing any earlier one.
     */
    public void setMappings(ASN1ObjectID oid, Hashtable map) {
        // A null table throws NullPointerException, as Hashtable takes no null values.
        mappings.put(oid, map);
    }
}
