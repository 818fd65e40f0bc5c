/*
 * Parses a DER-encoded X.509 certificate and answers the X509Certificate queries from the parsed
 * fields. input reads the outer SEQUENCE into contents and splits it into the to-be-signed part,
 * the signature algorithm and the signature bits. It then walks the to-be-signed SEQUENCE in
 * order: optional version, serial number, inner algorithm, issuer, validity, subject, public key,
 * optional unique IDs and optional extensions. Key usage and basic constraints are decoded lazily
 * from the extension map and cached in fields that input resets. verify checks the stored
 * signature over the exact to-be-signed bytes, and equals and hashCode work from the whole
 * encoding.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1BitString;
import com.ixvetro.ASN1.ASN1Boolean;
import com.ixvetro.ASN1.ASN1ConstructedInputStream;
import com.ixvetro.ASN1.ASN1Date;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class X509Impl extends X509Certificate implements ASN1Object {
  private final static String keyUsageOID = "2.5.29.15";
  private final static String basicConstraintsOID = "2.5.29.19";
  /**
   * Both hold encodings as read: contents is the whole certificate and tbsCert its to-be-signed
   * part, which getTBSCertificate returns for signature checks.
   */
  private ASN1Sequence tbsCert, contents;
  private AlgorithmIdentifier sigAlgID;
  private byte[] sigBytes;
  /**
   * One-based version: an encoded 0 means version 1 and an encoded 2 means version 3.
   */
  private int version;
  private BigInteger serialNo;
  private X500Name subject;
  /**
   * One entry per bit of the unique ID BIT STRING; null when the certificate has none, as with
   * issuerID.
   */
  private boolean[] subjectID;
  private PublicKey pubKey;
  private X500Name issuer;
  private boolean[] issuerID;
  private Date notBeforeDate, notAfterDate;
    /**
     * Mapping from an OID of an extension to its value
     */
  private Hashtable extensions;
  private Set criticalOIDs, nonCriticalOIDs;
  private boolean unsupportedCriticalExtension;
  /**
   * Cache for getBasicConstraints, where -1 means not yet decoded or not a CA.
   */
  private int basicConstraints = -1;

 /**
  * Cache for getKeyUsage, null until first decoded.
  */
 private boolean[] keyUsage;

  /**
   * Leaves every field unset, so input must run before the getters have any parsed data to return.
   */
  public  X509Impl() {
  }

  public  X509Impl(InputStream is) throws IOException {
    input(is);
  }

  public void input(InputStream is) throws IOException {
    contents = new ASN1Sequence(is);
    ASN1SequenceInputStream sis = new ASN1SequenceInputStream(Utils.toStream(contents));
    tbsCert = new ASN1Sequence(sis);
    sigAlgID = new AlgorithmIdentifier(sis);
    sigBytes = ASN1BitString.inputValue(sis);
    sis.terminate();

    ASN1SequenceInputStream tbs = new ASN1SequenceInputStream(Utils.toStream(tbsCert));
    // Tag 0 here is the explicit [0] wrapper of the version; when it is absent the certificate is
    // version 1.
    if (tbs.getCurrentTag() == 0) {
      ASN1ConstructedInputStream ver = new ASN1ConstructedInputStream(tbs);
      BigInteger v = ASN1Integer.inputValue(ver);
      // The stored integer is one less than the version number, so 2 gives version 3.
      version = v.intValue() + 1;
      ver.terminate();
    } else {
      version = 1;
    }
    serialNo = ASN1Integer.inputValue(tbs);
    
    AlgorithmIdentifier tbsSigAlgID = new AlgorithmIdentifier(tbs);
    // The algorithm inside the signed part must name the same OID as the one outside it, otherwise
    // parsing fails.
    if (!tbsSigAlgID.getOID().equals(sigAlgID.getOID())) {
      throw new IOException("Inconsistent signature algorithm IDs");
    }
    
    X500Name issuer2 = new X500Name(tbs);
    // On a fresh object issuer is null and is simply taken. If an earlier input call set it, the
    // new certificate must carry an equal issuer name or an IOException is thrown.
    if (issuer == null) {
      issuer = issuer2;
    } else {
      if (!issuer.equals(issuer2))
        throw new IOException("Expected issuer {" + issuer + "}, got issuer {" + 
                              issuer2 + "}");
    }

    // The validity SEQUENCE holds notBefore and then notAfter, read in that order.
    ASN1SequenceInputStream val = new ASN1SequenceInputStream(tbs);
    notBeforeDate = ASN1Date.inputValue(val);
    notAfterDate = ASN1Date.inputValue(val);
    val.terminate();

    subject = new X500Name(tbs);
    pubKey = IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(CryptoUtils.inputSPKI(tbs));
 
    // implicitly tagged unique IDs are re-tagged as BIT STRING before reading
    if (tbs.getCurrentTag() == 1) { 
        // Tag 1 marks the issuer unique ID; 3 is the universal BIT STRING tag that ASN1BitString
        // reads.
        tbs.setCurrentTag(3);
      ASN1BitString bs = new ASN1BitString(tbs);
      // Each bit becomes one array entry, so a 5-bit string yields a boolean[5].
      issuerID = new boolean[bs.bitLength()];
      for (int i = 0, size = bs.bitLength(); i < size; i++) {
        issuerID[i] = bs.testBit(i);
      }
    }
    if (tbs.getCurrentTag() == 2) {
        // Tag 2 marks the subject unique ID; it is checked after the issuer ID, so both may appear
        // in that order.
        tbs.setCurrentTag(3);
      ASN1BitString bs = new ASN1BitString(tbs);
      subjectID = new boolean[bs.bitLength()];
      for (int i = 0, size = bs.bitLength(); i < size; i++) {
        subjectID[i] = bs.testBit(i);
      }
    }

    // Cleared first so that a reused object does not keep the flag from an earlier certificate.
    unsupportedCriticalExtension = false;
    // Tag 3 is the explicit [3] wrapper holding a SEQUENCE of extensions. Each extension is a
    // SEQUENCE of OID, optional BOOLEAN critical flag and OCTET STRING value.
    if (tbs.getCurrentTag() == 3) {
      ASN1ConstructedInputStream ext = new ASN1ConstructedInputStream(tbs);
      ASN1SequenceInputStream extensionsStream = new ASN1SequenceInputStream(ext);
      extensions = new Hashtable();
      criticalOIDs = new HashSet();
      nonCriticalOIDs = new HashSet();
      while (extensionsStream.hasMoreData()) {
        ASN1SequenceInputStream extension = new ASN1SequenceInputStream(extensionsStream);
        String type = new ASN1ObjectID(extension).toStringCompact();
        boolean critical = false;
        // Tag 1 is the universal BOOLEAN tag; without it the extension is non-critical.
        if (extension.getCurrentTag() == 1)
          critical = ASN1Boolean.inputValue(extension);
        if (critical) {
          criticalOIDs.add(type);
          // Critical key usage and basic constraints are decoded by getKeyUsage and
          // getBasicConstraints, and any other critical OID sets the unsupported flag.
          if (!type.equals(keyUsageOID) && 
              !type.equals(basicConstraintsOID))
            unsupportedCriticalExtension = true;
        } else {
          nonCriticalOIDs.add(type);
        }
        // Only the OCTET STRING contents are stored; getExtensionValue wraps them again, and the
        // two lazy decoders parse them directly.
        extensions.put(type, ASN1OctetString.inputValue(extension));
        extension.terminate();
      }
      extensionsStream.terminate();
      ext.terminate();
    } else {
      extensions = null;
      criticalOIDs = null;
      nonCriticalOIDs = null;
    }

    // The caches are dropped so that the next getter call decodes the new certificate's
    // extensions.
    keyUsage = null;

    basicConstraints = -1;
    tbs.terminate();
  }
  public void output(OutputStream os) throws IOException {
    contents.output(os);
  }
  public int length() {
    return contents.length();
  }
  
  public byte[] getEncoded() {
    return Utils.toBytes(contents);
  }
  public byte[] getTBSCertificate() {
    return Utils.toBytes(tbsCert);
  }
  public byte[] getSignature() {
    return sigBytes;
  }
  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
    InvalidKeyException, NoSuchProviderException, SignatureException {
    Signature sigObj;
    // With no provider named, the first installed provider supporting the algorithm name is used.
    if (sigProvider != null) 
      sigObj = Signature.getInstance(getSigAlgName(), sigProvider);
    else  
      sigObj = Signature.getInstance(getSigAlgName());
    sigObj.initVerify(key);
    // The signature is checked over the to-be-signed encoding exactly as it was read. The
    // algorithm name comes from the text form of sigAlgID.
    sigObj.update(getTBSCertificate());
    if (!sigObj.verify(getSignature()))
      throw new SignatureException("Signature does not verify");
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
    InvalidKeyException, NoSuchProviderException, SignatureException {
      // The cast picks the String overload, which then falls back to the default provider lookup.
      verify(key, (String)null);
  }
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    checkValidity(new Date());
  }
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    // Both bounds are inclusive: a date equal to notBefore or notAfter passes, because before and
    // after are strict comparisons.
    if (date.before(notBeforeDate))
      throw new CertificateNotYetValidException("Certificate not yet valid");
    else if (date.after(notAfterDate)) 
      throw new CertificateExpiredException("Certificate expired");
  }

  public Principal getSubjectDN() {
    return subject;
  }
  public boolean[] getSubjectUniqueID() {
    return subjectID;
  }
  public PublicKey getPublicKey() {
    return pubKey;
  }
  public Date getNotBefore() {
    return notBeforeDate;
  }
  public Date getNotAfter() {
    return notAfterDate;
  }
  public Principal getIssuerDN() {
    return issuer;
  }
  public boolean[] getIssuerUniqueID() {
    return issuerID;
  }
  public BigInteger getSerialNumber() {
    return serialNo;
  }
  public String getSigAlgOID() {
    return sigAlgID.getOID().toStringCompact();
  }
  public String getSigAlgName() {
    return sigAlgID.toString();
  }
  public byte[] getSigAlgParams() {
    return Utils.toBytes(sigAlgID.getParameters());
  }
  public int getVersion() {
    return version;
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

  public int getBasicConstraints() {
    // A result of -1 is not cached, so for a certificate without the extension or a non-CA one,
    // the value is decoded again on each call.
    if (basicConstraints == -1) {
      byte[] value = extensions == null ? null : (byte[]) extensions.get(basicConstraintsOID);
      if (value == null)
        return -1;
      try {
        ASN1SequenceInputStream sisValue = new 
          ASN1SequenceInputStream(new UnsyncByteArrayInputStream(value));
        boolean ca = false;
        // Both fields are optional; cA is read only when the next tag is BOOLEAN, otherwise it
        // stays false.
        if (sisValue.hasMoreData()) {
          if (sisValue.getCurrentTag() == 1)
            ca = ASN1Boolean.inputValue(sisValue);
        }
        // A path length is accepted only when cA is true. A CA with no path length returns
        // Integer.MAX_VALUE, a non-CA certificate -1.
        if (sisValue.hasMoreData()) { //pathlen constraint
          // Malformed content or a read failure surfaces as an unchecked RuntimeException, since
          // the getter declares no checked exceptions.
          if (!ca) 
            throw new RuntimeException("Malformed extension contents");
          basicConstraints = ASN1Integer.inputValue(sisValue).intValue();
        } else if (ca)
          basicConstraints = Integer.MAX_VALUE;
        sisValue.terminate();
      } catch (IOException ex) {
        throw new RuntimeException(ex.toString());
      }
    }
    return basicConstraints;
  }

  public boolean[] getKeyUsage() {
    // Decoded once and cached, while a missing extension returns null and is looked up again on
    // the next call.
    if (keyUsage == null) {
      byte[] value = extensions == null ? null : (byte[]) extensions.get(keyUsageOID);
      if (value == null)
        return null;
      int i = 0;
      try {
        // The stored value is the BIT STRING itself, copied one boolean per bit, so a 9-bit string
        // gives a boolean[9].
        ASN1BitString b = new ASN1BitString(new UnsyncByteArrayInputStream(value));
        keyUsage = new boolean[b.bitLength()];
        for (; i < keyUsage.length; i++) {
          keyUsage[i] = b.testBit(i);
        }
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw new RuntimeException("Unknown key usage flag: " + i);
      } catch (IOException ex) {
        throw new RuntimeException(ex.toString());
      }
    }  
    return keyUsage;
  }

  public boolean equals(Object o) {
    try {
      // Any X509Certificate can match, not only this class, through a byte-for-byte comparison of
      // the full encodings.
      if (o == null || !(o instanceof X509Certificate) )
        return false;
      return Utils.areEqual(getEncoded(), ((X509Certificate) o).getEncoded());
    } catch (CertificateEncodingException ex) {
      return false;
    }
  }
  
  public int hashCode() {
    // Built from the encoded bytes so that it agrees with equals.
    return new String(getEncoded()).hashCode();
  }
  public String toString() {
    String s = "";
    s += "{ notBefore = " + notBeforeDate;
    s += ", notAfter = " + notAfterDate;
    s += ", subject = " + subject;
    s += ", issuer = " + issuer;
    s += ", serialNo = " + serialNo;
    // getSigAlgOID reads sigAlgID, so toString needs input to have run first.
    s += ", sigAlgOID = " + getSigAlgOID();
    s += " }";
    return s;
  }
}
