package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * X.500 name.
 *
 */
public class X500Name implements Principal, ASN1Object
{
    /** Common name (CN) identifier. */
    private final static ASN1ObjectID at_commonName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,3);

    /** Vector of X.500 Relative Distinguished Names. */
    private Vector rdnSequence = new Vector();

    /** Common name taken from the RDNs. */
    private String name;

    private String stringContents;
    
    private ASN1Sequence contents;

    private int hash = -1;

    /**
     * Construct from an ASN.1 input stream.
     *
     */
    public X500Name(InputStream is) throws IOException
    {
	input(is);
    }

    /**
     * Get the relative distinguished name at the given index.
     *
     */
    public X500RDN componentAt(int i)
    {
	return (X500RDN)rdnSequence.elementAt(i);
    }

    /**
     * Input this object as an ASN.1 item from the input stream.
     *
     */
    public void input(InputStream is)
	throws IOException
    {
	contents = new ASN1Sequence(is);
	int size = contents.size();
    for (int i = 0; i < size; i++) {
		// Each RDN is re-read from its own element's encoding; rdnSequence keeps the received
		// order.
		rdnSequence.addElement(new X500RDN(Utils.toStream(contents.elementAt(i))));
	}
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

    public String getName()
    {
	if (name == null) {
	    int size = rdnSequence.size();
	    for (int i = 0; i < size; i++) {
		X500RDN rdn = componentAt(i);
		Enumeration e = rdn.types();
		while (e.hasMoreElements()) {
		    ASN1ObjectID type = (ASN1ObjectID)e.nextElement();
		    ASN1Object o = rdn.getValue(type);
		    if (!(o instanceof ASN1String)) continue;
		    ASN1String value = (ASN1String)o;
		    // The last common-name value found wins, and the result is cached, so later RDN
		    // changes are ignored.
		    if (!type.equals(X500RDN.id_at_commonName)) continue;
		    name = value.getValue();
		}
	    }
	}
	return name;
    }

    public String toString()
    {
	if (stringContents == null) {
	    StringBuffer s = new StringBuffer();
	    // RDNs are printed last to first, e.g. a sequence C, O, CN prints as CN=..,O=..,C=..
	    for (int i = rdnSequence.size() - 1; i >= 0; i--) {
		X500RDN rdn = componentAt(i);
		s.append(rdn.toString());
		s.append(',');
	    }
	    // Remove last ','
	    if (s.length() > 0) s.setLength(s.length() - 1);
	    stringContents = s.toString();
	}
	return stringContents;
    }

    public boolean equals(Object o) {
    	
	if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		X500Name x = (X500Name)o;
		byte [] s1 = Utils.toBytes(x);
		byte [] s2 = Utils.toBytes(this);
		// Equality compares encodings, so names differing only in case or whitespace are unequal
		// here, unlike X500RDN.equals.
		return Utils.areEqual(s1,s2);		
    }

    public int hashCode()
    {
    	// -1 marks not yet computed; a string whose hash is truly -1 is just recomputed each call.
    	if (hash == -1) hash = toString().hashCode();
    	return hash;
    }
}
