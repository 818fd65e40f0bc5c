package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Set;
import com.ixvetro.ASN1.ASN1SetInputStream;
import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * X.501 Relative Distinguished Name (a collection of zero or more AttributeTypeAndValues)
 * 
 */
public class X500RDN implements ASN1Object
{
    public static final ASN1ObjectID id_at_commonName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,3);

    public static final ASN1ObjectID id_at_localityName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,7);

    public static final ASN1ObjectID id_at_stateOrProvinceName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,8);

    public static final ASN1ObjectID id_at_organizationName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,10);

    public static final ASN1ObjectID id_at_organizationalUnitName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,11);

    public static final ASN1ObjectID id_at_countryName =
	new ASN1ObjectID(ASN1Utils.attrTypeID,6);

    public static final ASN1ObjectID emailAddress =
	new ASN1ObjectID(ASN1Utils.pkcsID,9,1);

	/*
	 * A list of attribute type object identifiers and their associated attribute values.
	 * 
	 * NOTE: The list has no particular order, even though it will be encoded in the
	 * order in which it was received when the decoder creates an X500RDN.
	 */
    private Hashtable attrSet;

    /** The ASN.1 encoding */
    private ASN1Set contents = null;

    /**
	 * Accept a single attribute name/value pair.
     *
     */
    public X500RDN(ASN1ObjectID type, ASN1Object value)
    {
		attrSet = new Hashtable();
		AttributeTypeAndValue tv = new AttributeTypeAndValue(type, value);
		attrSet.put(type, tv);
		contents = new ASN1Set();
		contents.addElement(tv);
    }

    /**
     * Construct from the ASN input stream.
     *
     */
    public X500RDN(InputStream is) throws IOException
    {
		input(is);
    }

    public Enumeration types()
    {
        return attrSet.keys();
    }

    public ASN1Object getValue(ASN1ObjectID type)
    {
        AttributeTypeAndValue tv =
        	(AttributeTypeAndValue)attrSet.get(type);
        return (tv != null) ? tv.getValue() : null;
    }

    /**
     * Get hash code: that of the attribute types, since equals lets values differ in case and
     * whitespace.
     *
     */
    public int hashCode()
    {
        return attrSet.keySet().hashCode();
    }

    /**
     * Strip String down to a kind of normal form for comparison.
     *
     */
    private static String fixWhitespace(String s)
    {
        s = s.trim();
        if (s.length() == 0) {
            return s;
        }
        StringBuffer buf = new StringBuffer();
        // The first character is kept as is; after trimming it cannot be whitespace.
        buf.append(s.charAt(0));
        int len = s.length();
        for (int i = 1; i < len; i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                // A run of whitespace becomes one space, e.g. "a  \t b" becomes "a b".
                if (!Character.isWhitespace(s.charAt(i-1))) {
                    buf.append(' ');
                }
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Does this RDN equal the given RDN?
     *
     */
    public boolean equals(Object o)
    {

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		X500RDN x = (X500RDN)o;
		if (attrSet.size() != x.attrSet.size()) return false;
		Enumeration e = attrSet.elements();
		Enumeration f = x.attrSet.elements();

		// Both tables are walked in their own enumeration order, so equal sets can compare unequal
		// if their hash orders differ.
		while (e.hasMoreElements() && f.hasMoreElements()) {
			AttributeTypeAndValue a = (AttributeTypeAndValue)e.nextElement();
			AttributeTypeAndValue b = (AttributeTypeAndValue)f.nextElement();
			if (!a.getType().equals(b.getType())) {
				return false;
			}
			// If classes are different then reject...
			if (a.getValue().getClass() != b.getValue().getClass()) {
				return false;
			}
			if (a.getValue() instanceof ASN1String) {
				ASN1String s = (ASN1String)a.getValue();
				ASN1String t = (ASN1String)b.getValue();
				// If both are PrintableStrings (tag 19), then compare case insensitively.
				if (s.getTag() == 19 &&
					t.getTag() == 19) {
					if (!fixWhitespace(s.getValue()).equalsIgnoreCase(fixWhitespace(t.getValue()))) {
						return false;
					}
				} else {
					if (!s.getValue().equals(t.getValue())) {
						return false;
					}
				}
				continue;
			}
			// Non-string values are compared by their encoded bytes.
			if (!Utils.areEqual(Utils.toBytes(a.getValue()),
				Utils.toBytes(b.getValue()))) {
				return false;
			}
		}

		return true;
    }

    /**
     * Abbreviated attribute type name, or null if the type is unknown.
     *
     */
    private static String getTypeName(ASN1ObjectID oid)
    {
        if (oid.equals(id_at_commonName)) {
            return "CN";
        }
        if (oid.equals(id_at_localityName)) {
            return "L";
        }
        if (oid.equals(id_at_stateOrProvinceName)) {
            return "ST";
        }
        if (oid.equals(id_at_organizationName)) {
            return "O";
        }
        if (oid.equals(id_at_organizationalUnitName)) {
            return "OU";
        }
        if (oid.equals(id_at_countryName)) {
            return "C";
        }
        if (oid.equals(emailAddress)) {
            return "Email";
        }
        return null;
    }

    /**
     * Print string representation of this object.
     *
     */
    public String toString()
    {
        return toString(false);
    }

    /**
     * Produce escaped string encoding of the name.
     *
     */
    private String toString(boolean escapeUnicode)
    {
        StringBuffer s = new StringBuffer();
        Enumeration e = attrSet.elements();
        while (e.hasMoreElements()) {
            AttributeTypeAndValue tv = (AttributeTypeAndValue)e.nextElement();
            String name = getTypeName(tv.getType());
            // Unknown types print as a dotted OID; non-string values print as '#' followed by hex
            // of their encoding.
            s.append((name != null)?name:tv.getType().toStringCompact());
            s.append('=');
            ASN1Object value = tv.getValue();
            if (value instanceof ASN1String) {
                s.append(escapeValue(((ASN1String)value).getValue(),escapeUnicode));
            } else {
                s.append('#');
                s.append(Utils.toHexString(Utils.toBytes(value)));
            }
            s.append('+');
        }

        // remove last '+';
        if (s.length() > 0) {
            s.setLength(s.length() - 1);
        }

        return s.toString();
    }

    /**
     * Convert s to escaped representation.
     *
     */
    static String escapeValue(String s, boolean escapeUnicode)
    {
        StringBuffer t = new StringBuffer(s.length());
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // A run of non-ASCII characters is encoded together as UTF-8 so surrogate pairs stay
            // intact, then each byte becomes \xx.
            if (escapeUnicode && c >= 0x80) {
                StringBuffer u = new StringBuffer();
                while (true) {
                    u.append(c);
                    if (i + 1 == s.length() || s.charAt(i+1) < 0x80) {
                        break;
                    }
                    c = s.charAt(++i);
                }
                String hex = Utils.toHexString(Utils.toUTF8(u.toString()));
                for (int j = 0, size = hex.length(); j < size; j += 2) {
                    t.append('\\');
                    t.append(hex.charAt(j));
                    t.append(hex.charAt(j+1));
                }
            } else
	      if (c < 0x20 || c == 0x7f || ((i == 0) && (c == ' ')) || ((i == s.length() - 1) && ( c == ' '))) {
	        String hex = Integer.toString(c, 16);
                t.append('\\');
                if (c < 0x10) t.append('0');
		t.append(hex);
            } else {
                if (c == ',' || c == '+' || c == '"' || c == '\\' || c == '<' || c == '>' || c == ';' ||
                    (i == 0 && c == '#')) {
                    t.append('\\');
                }
                t.append(c);
            }
        }
        return t.toString();
    }

    /**
     * Undo escaping.
     *
     */
    static String unescapeValue(String s)
    {
        StringBuffer t = new StringBuffer(s.length());
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // A backslash drops and the next character is copied literally; hex escapes from
            // escapeValue are not decoded back. A trailing lone backslash is kept.
            if (s.charAt(i) == '\\' && i < (s.length() - 1)) {
                ++i;
                t.append(s.charAt(i));
            } else {
                t.append(s.charAt(i));
            }
        }
        return t.toString();
    }

    /**
     * Copy input to this RDN from the given input stream.
     *
     */
    public void input(InputStream is)
	throws IOException
    {
    	contents = new ASN1Set(is);
		
		attrSet = new Hashtable();
		
		ASN1SetInputStream setIS =
			new ASN1SetInputStream(Utils.toStream(contents));    	

		while (setIS.hasMoreData()) {
			AttributeTypeAndValue tv = new AttributeTypeAndValue(setIS);
			// Entries are keyed by type, so a repeated type within one set keeps only the last
			// value.
			if (tv != null) {
				attrSet.put(tv.getType(),tv);
			}
		}
	    setIS.terminate();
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
}
