/*
 * Reads a DER X.509 CRL into its signed body, signature algorithm and signature bits, then decodes
 * the body into version, issuer, update dates, a table of revoked entries keyed by serial number,
 * and extension values split into critical and non-critical OID sets. Encoding, length, equality
 * and verification all work from the sequences kept by input, so input must run before any of them
 * on an object built with the no-argument constructor.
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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Implementation of X.509 Certificate Revocation List.
 *
 */
public class CRLImpl
    extends X509CRL
    implements ASN1Object
{
    /** Raw contents, already in ASN.1 format. */
    private ASN1Sequence contents;

    /**
     * Kept as decoded so verify can feed the exact signed bytes to the signature engine.
     */
    private ASN1Sequence tbsCertList;

    private AlgorithmIdentifier sigAlgID;

    private byte [] sigBytes;


    /**
     * Maps each entry's serial number to its X509CRLEntryImpl; null when the CRL has no
     * revokedCertificates sequence.
     */
    private Hashtable revokedCertificatesTable;
    /**
     * Built from the table on the first getRevokedCertificates call and cached after that.
     */
    private Set revokedCertificates;
    
    /** Version number of CRL. */
    private int version;

    // Not yet used.
    /** Issuer's public key (optional). */
    private PublicKey pubKey;

    /**
     * Set by the first input; a later input on the same object must decode an equal issuer or it
     * throws.
     */
    private X500Name issuer;
    private Date thisUpdate;
    private Date nextUpdate;

    /**
     * Keys are compact OID strings and values are the raw contents of each extension's OCTET
     * STRING; null when the [0] block is absent.
     */
    private Hashtable extensions;
    private Set criticalOIDs;
    private Set nonCriticalOIDs;
    /**
     * Set by any critical extension at all, since none are interpreted here.
     */
    private boolean unsupportedCriticalExtension;

    /** True if fully decoded already. */
    protected boolean decoded;

    /**
     * Construct without data.
     *
     */
    public CRLImpl() {
    }

    /**
     * Construct from an ASN.1 input stream.
     *
     */
    public CRLImpl(InputStream is) throws IOException
    {
	input(is);
    }

    public boolean isRevoked(Certificate cert)
    {
    	// Non-X.509 certificates, and CRLs without revoked entries, are reported as not revoked.
    	if (!cert.getType().equals("X.509") || revokedCertificatesTable == null) return false;
    	try {
	    // The certificate is parsed again from its encoding only to get its serial number; checked
	    // exceptions are wrapped because this method cannot declare them.
	    X509Impl x509 = new X509Impl(new UnsyncByteArrayInputStream(cert.getEncoded()));
	    if (revokedCertificatesTable.containsKey(x509.getSerialNumber())) return true;
	    return false;
    	} catch(CertificateEncodingException ex) {
    		throw new RuntimeException(ex.toString());
    	} catch(IOException ex) {
    		throw new RuntimeException(ex.toString());
    	}
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNo)
    {
    	if (revokedCertificatesTable == null) return null;    	
	return (X509CRLEntry)revokedCertificatesTable.get(serialNo);
    }

    public Set getRevokedCertificates()
    {
    	if (revokedCertificatesTable == null) return null;
    	// Later calls return the same cached set.
    	if (revokedCertificates != null) return revokedCertificates;
    	revokedCertificates = new HashSet();
    	Enumeration e = revokedCertificatesTable.elements();
    	while (e.hasMoreElements()) {
    		revokedCertificates.add(e.nextElement());
    	}
    	return revokedCertificates;
    }    
    
    /**
     * Input this object as an ASN.1 item from the input stream.
     *
     */
    public void input(InputStream is)
	throws IOException
    {
    	// The outer SEQUENCE holds the body, the algorithm and the BIT STRING in that order; its
    	// encoding is reread as a stream so the three are taken one after another.
    	contents = new ASN1Sequence(is);    	
    	ASN1SequenceInputStream sis = new ASN1SequenceInputStream(Utils.toStream(contents));
    	tbsCertList = new ASN1Sequence(sis);
    	sigAlgID = new AlgorithmIdentifier(sis);
    	sigBytes = ASN1BitString.inputValue(sis);
	sis.terminate();

	ASN1SequenceInputStream tbs = new ASN1SequenceInputStream(Utils.toStream(tbsCertList));
	
	// version number (INTEGER tag)
	if (tbs.getCurrentTag() == 2) {
	    // The encoded version counts from zero, so an INTEGER 1 is stored as version 2; a missing
	    // version field means version 1.
	    version = ASN1Integer.inputValue(tbs).intValue() + 1;
	} else {
	    version = 1;
	}
	// sigAlgID
	AlgorithmIdentifier tbsSigAlgID = new AlgorithmIdentifier(tbs);
	// The algorithm inside the signed body must name the same OID as the outer one, or input
	// fails.
	if (!tbsSigAlgID.getOID().equals(sigAlgID.getOID())) {
	    throw new IOException("Inconsistent signature algorithm IDs");
	}

	// issuer
	X500Name issuer2 = new X500Name(tbs);
	if (issuer == null) {
	    issuer = issuer2;
	} else if (!issuer.equals(issuer2)) {
	    throw new IOException("Expected issuer {"+issuer+
	    						"}, got issuer {"+issuer2+"}");
	}

	// update dates (UTCTime or GeneralizedTime tag)
	thisUpdate = ASN1Date.inputValue(tbs);
	// nextUpdate is optional and is read only when the next tag is UTCTime (23) or GeneralizedTime
	// (24); otherwise it stays null.
	if (tbs.getCurrentTag() == 23 ||
	    tbs.getCurrentTag() == 24) {
	    nextUpdate = ASN1Date.inputValue(tbs);
	} else {
	    nextUpdate = null;
	}

	// revoked certificates (SEQUENCE tag)
	if (tbs.getCurrentTag() == 16) {
	    ASN1SequenceInputStream crl = new ASN1SequenceInputStream(tbs);
		revokedCertificatesTable = new Hashtable();
	    // Each entry is parsed from the nested sequence until it is used up.
	    while (crl.hasMoreData()) {
		X509CRLEntryImpl rc = new X509CRLEntryImpl(crl);		
		// A repeated serial number replaces the earlier entry.
		revokedCertificatesTable.put(rc.getSerialNumber(),rc);
	    }
	    crl.terminate();
	} else {
	    revokedCertificatesTable = null;
	}

	// extensions (context-specific tag [0])
	unsupportedCriticalExtension = false;
	// Extensions come wrapped in an explicit [0] holding a SEQUENCE of extension SEQUENCEs.
	if (tbs.getCurrentTag() == 0) {
	    ASN1ConstructedInputStream ext =
		new ASN1ConstructedInputStream(tbs);
	    ASN1SequenceInputStream extensionsStream =
		new ASN1SequenceInputStream(ext);
	    extensions = new Hashtable();
	    criticalOIDs = new HashSet();
	    nonCriticalOIDs = new HashSet();
	    while (extensionsStream.hasMoreData()) {
		ASN1SequenceInputStream extension =
		    new ASN1SequenceInputStream(extensionsStream);
		String type = new ASN1ObjectID(extension).toStringCompact();
		// An omitted BOOLEAN means the extension is not critical.
		boolean critical = false;
		// BOOLEAN tag
		if (extension.getCurrentTag() == 1) {
		    critical = ASN1Boolean.inputValue(extension);
		} 
		if (critical) {
		    criticalOIDs.add(type);
		    unsupportedCriticalExtension = true;
		} else {
		    nonCriticalOIDs.add(type);
		}
		// A repeated OID replaces the earlier stored value.
		extensions.put(type,ASN1OctetString.inputValue(extension));
		extension.terminate();
	    }
	    extensionsStream.terminate();
	    ext.terminate();
	} else {
	    extensions = null;
	    criticalOIDs = null;
	}

	// The body stream is closed only after every optional field has been checked in order.
	tbs.terminate();
    }

    /**
     * Output this object as an ASN.1 item to the output stream.
     *
     */
    public void output(OutputStream os) throws IOException
    {
		contents.output(os);
    }

    /**
     * Length of the encoding of this object as an ASN.1 item.
     *
     */
    public int length()
    {
        return contents.length();
    }

    /**
     * Raw DER encoding of this CRL.
     *
     */
    public byte [] getEncoded()
    {
    	 // Returns the encoding kept from input.
    	 return Utils.toBytes(contents);
    }

    public byte [] getTBSCertList()
    {
    	return Utils.toBytes(tbsCertList);
    }

    public byte [] getSignature()
    {
        return sigBytes;
    }

    public void verify(PublicKey key, String sigProvider)
	throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
	    NoSuchProviderException, SignatureException
    {
	Signature sigObj;
	// A given provider name selects that provider; null lets the platform pick any provider for
	// the algorithm name.
	if (sigProvider != null)
            sigObj = Signature.getInstance(getSigAlgName(), sigProvider);
        else
            sigObj = Signature.getInstance(getSigAlgName());
	sigObj.initVerify(key);
	// The signature covers only the encoding of the signed body.
	sigObj.update(getTBSCertList());
	if (!sigObj.verify(getSignature()))
	    throw new SignatureException("Signature does not verify");
    }

    public void verify(PublicKey key)
	throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
	    NoSuchProviderException, SignatureException
    {
	// The cast picks the String overload rather than any other two-argument verify.
	verify(key, (String)null);
    }

    public Date getThisUpdate()
    {
	return thisUpdate;
    }

    public Date getNextUpdate()
    {
	return nextUpdate;
    }

    public Principal getIssuerDN()
    {
	return issuer;
    }

    public String getSigAlgOID()
    {
    	// The OID is rendered in compact dotted form.
    	return sigAlgID.getOID().toStringCompact();
    }

    public String getSigAlgName()
    {
	return sigAlgID.toString();
    }

    public byte[] getSigAlgParams()
    {
    	return Utils.toBytes(sigAlgID.getParameters());
    }

    public int getVersion()
    {
	return version;
    }

    public Set getCriticalExtensionOIDs()
    {
	return criticalOIDs;
    }

    public Set getNonCriticalExtensionOIDs()
    {
	return nonCriticalOIDs;
    }

    public byte[] getExtensionValue(String oid)
    {
	if (extensions == null) return null;
	// The value is handed out as the DER OCTET STRING around the stored contents.
	byte[] value = (byte[])extensions.get(oid);
	return value == null ? null : Utils.toBytes(new ASN1OctetString(value));
    }

    public boolean hasUnsupportedCriticalExtension()
    {
	return unsupportedCriticalExtension;
    }

    public boolean equals(Object o)
    {
    	try {
	    	if (o == null || !(o instanceof X509CRL)) return false;
	    	// CRLs are equal when their encodings match byte for byte; a CRLException from the
	    	// other side counts as unequal.
	    	return Utils.areEqual(getEncoded(),((X509CRL)o).getEncoded());
    	} catch(CRLException ex) {
    		return false;
    	}
    }
    
    public int hashCode()
    {
    	// The hash comes from the same encoding that equals compares, so equal CRLs get equal
    	// hashes.
    	return (new String(getEncoded())).hashCode();
    }
    
    public String toString()
    {
        String s = "";
        s += "{ thisUpdate = " + thisUpdate;
        s += ", nextUpdate = " + nextUpdate;
        s += ", issuer = " + issuer;
        // This calls getSigAlgOID, which reads sigAlgID, so toString also needs input to have run.
        s += ", sigAlgOID = " + getSigAlgOID();
        s += " }";
        return s;
    }

}
