/*
 * Parses one revoked-certificate entry of a CRL from a DER SEQUENCE and answers the X509CRLEntry
 * queries from the parsed fields. input keeps the whole SEQUENCE in contents, then reads the
 * serial number and the revocation date. When more data follows, it reads a SEQUENCE of
 * extensions, filling the extension map and the critical and non-critical OID sets together.
 * getEncoded, output, length, equals and hashCode all work from the stored contents, so two
 * entries compare equal exactly when their encodings match.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Boolean;
import com.ixvetro.ASN1.ASN1Date;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class X509CRLEntryImpl extends java.security.cert.X509CRLEntry implements ASN1Object {
  private BigInteger serialNo;
  private Date revocationDate;
    /**
     * Mapping from an OID of an extension to its value
     */
  private Hashtable extensions;
  /**
   * Both sets, like extensions, are null when the entry carries no extensions, so callers of the
   * getters must handle null rather than an empty set.
   */
  private Set criticalOIDs, nonCriticalOIDs;
  private ASN1Sequence contents;
  /**
   * Set by input whenever any extension is marked critical, because no critical OID is recognised
   * here.
   */
  private boolean unsupportedCriticalExtension;

  public X509CRLEntryImpl(InputStream is) throws IOException {
    input(is);
  }

  public byte[] getEncoded() {
    return Utils.toBytes(contents);
  }
  public BigInteger getSerialNumber() {
    return serialNo;
  }
  public Date getRevocationDate() {
    return revocationDate;
  }
  public boolean hasExtensions() {
    return extensions != null;
  }
  public Set getCriticalExtensionOIDs() {
    return criticalOIDs;
  }  
  public Set getNonCriticalExtensionOIDs() {
    return nonCriticalOIDs;
  }
  public byte[] getExtensionValue(String oid) {
    if (extensions == null)
      return null;
    // The value is handed out as the DER OCTET STRING around the stored contents.
    byte[] value = (byte[]) extensions.get(oid);
    return value == null ? null : Utils.toBytes(new ASN1OctetString(value));
  }
  public boolean hasUnsupportedCriticalExtension() {
    return unsupportedCriticalExtension;
  }
  public String toString() {
    return "serialNo = " + serialNo + ", revocationDate = " + revocationDate;
  }
  public int hashCode() {
    // Hashes the encoded bytes, so entries that equals treats as equal also share a hash code.
    return new String(getEncoded()).hashCode();
  }
  public void input(InputStream is) throws IOException {
    contents = new ASN1Sequence(is);
    ASN1SequenceInputStream sis = new ASN1SequenceInputStream(Utils.toStream(contents));
    serialNo = new ASN1Integer(sis).getValue();
    revocationDate = new ASN1Date(sis).getValue();
    
    // Anything after the revocation date is taken as the extensions SEQUENCE. Each item is itself
    // a SEQUENCE of OID, optional BOOLEAN and OCTET STRING.
    if (sis.hasMoreData()) {//extensions are present
      ASN1SequenceInputStream extensionsStream = new ASN1SequenceInputStream(sis);
      extensions = new Hashtable();
      criticalOIDs = new HashSet();
      nonCriticalOIDs = new HashSet();
      while (extensionsStream.hasMoreData()) {
        ASN1SequenceInputStream extension = new ASN1SequenceInputStream(extensionsStream);
        String type = new ASN1ObjectID(extension).toStringCompact();
        boolean critical = false;
        // Tag 1 is the universal BOOLEAN tag; when it is absent the extension defaults to
        // non-critical.
        if (extension.getCurrentTag() == 1)
          critical = ASN1Boolean.inputValue(extension);
        if (critical) {
          criticalOIDs.add(type);
          unsupportedCriticalExtension = true;
        }
        else {
          nonCriticalOIDs.add(type);
        }
        // Only the OCTET STRING contents are kept, and getExtensionValue wraps them again. A
        // repeated OID keeps only its last value in the map.
        extensions.put(type, ASN1OctetString.inputValue(extension));
        extension.terminate();
      }
      extensionsStream.terminate();
    } else {
      // Reset so that calling input again with an entry that has no extensions clears the
      // extension data an earlier call stored.
      extensions = null;
      criticalOIDs = null;
      nonCriticalOIDs = null;
    }
    sis.terminate();
 
  }

  public void output(OutputStream os) throws IOException {
    contents.output(os);
  }
  public int length() {
    return contents.length();
  }
  public boolean equals(Object o) {
    try {
      if (o == null || !(o instanceof X509CRLEntry) )
        return false;
      // Any X509CRLEntry can match, not only this class; if the other entry fails to encode, the
      // result is false.
      return Utils.areEqual(getEncoded(), ((X509CRLEntry) o).getEncoded());
    } catch (CRLException ex) {
      return false;
    }
  }
}
