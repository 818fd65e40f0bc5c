package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Item within a relative distinguished name.
 *
 */
public class AttributeTypeAndValue implements ASN1Object
{
	private ASN1Sequence contents;

    private ASN1ObjectID type = null;
    private ASN1Object value = null;

    /**
     * Construct given the type and value of this attribute.
     *
     */
    public AttributeTypeAndValue(ASN1ObjectID type, ASN1Object value)
    {
	this.type = type;
	this.value = value;
    }

    /**
     * Construct from an ASN.1 input stream.
     *
     */
    public AttributeTypeAndValue(InputStream is)
	throws IOException
    {
	input(is);
    }

    /**
     * Type of this attribute e.g., common name.
     *
     */
    public ASN1ObjectID getType()
    {
	return type;
    }

    /**
     * Value of this attribute.
     *
     */
    public ASN1Object getValue()
    {
	return value;
    }

    /**
     * Input this object as an ASN.1 item from the input stream.
     *
     */
    public void input(InputStream is)
	throws IOException
    {
    	// The decoded sequence is cached so output() and length() re-emit the received encoding
    	// instead of rebuilding it.
    	contents = new ASN1Sequence(is);
    	
    	ASN1SequenceInputStream seq =
    		new ASN1SequenceInputStream(Utils.toStream(contents));
    	// The type must be read before the value; the value is read as whatever ASN.1 item
    	// follows, so its class depends on the tag found.
    	type = new ASN1ObjectID(seq);    		
	value = ASN1Utils.inputASN1Object(seq);
	seq.terminate();
    }

    /**
     * Output this object as an ASN.1 item to the output stream.
     *
     */
    public void output(OutputStream os) throws IOException
    {
		toASN1Sequence().output(os);
    }

    /**
     * Length of the encoding of this object as an ASN.1 item.
     *
     */
    public int length()
    {
        return toASN1Sequence().length();
    }
    
    private ASN1Sequence toASN1Sequence()
    {
    	// Only built once; later changes to type or value are not reflected in the cached
    	// encoding.
    	if (contents == null) {
		ASN1Sequence s = new ASN1Sequence();
		s.addElement(type);
		s.addElement(value);
		contents = s;
    	}
    	return contents;
    }
}
