/*
 * Keeps RC2 algorithm parameters, an IV and an effective key length, in one
 * RC2AlgorithmIdentifier. That identifier is set from a parameter spec, from encoded bytes or from
 * an existing identifier, and is read back as a spec, an encoding or text. Each engineInit first
 * erases the previous value, so a failed init leaves the object empty.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.RC2AlgorithmIdentifier;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public final class RC2AlgorithmParametersSpi extends IxvetroAlgorithmParametersSpi
{	
	private RC2AlgorithmIdentifier algID;
	
	public RC2AlgorithmParametersSpi ()
	{
		super ("RC2");
	}
	
	/**
	 * Only identifiers with the RC2-CBC OID are accepted; a different identifier class is
	 * re-parsed from its encoded form into an RC2AlgorithmIdentifier.
	 */
	RC2AlgorithmParametersSpi (AlgorithmIdentifier algID)
	throws NoSuchAlgorithmException
	{
		this ();
	     
		if (!algID.getOID().equals (AlgID.RC2_CBC.getOID()))
			throw new NoSuchAlgorithmException ("Invalid algorithm " +
				"identifier: " + algID);
		 try {
		    	if (algID instanceof RC2AlgorithmIdentifier)
		    	    this.algID = (RC2AlgorithmIdentifier) algID;
		    	else
			        this.algID = new RC2AlgorithmIdentifier 
			            (Utils.toStream (algID));
		 } catch (IOException ex) {
		  	throw new NoSuchAlgorithmException (ex.toString ());
		}
	}
		
	/**
	 * Returns null until parameters are set.
	 */
	byte[] getIV ()
	{
		return algID == null ? null : algID.getIV ();
	}
	
	/**
	 * Returns 0 until parameters are set.
	 */
	int getEffectiveKeyLength ()
	{
		return algID == null ? 0 : algID.getEffectiveKeyLength ();
	}
	
	protected byte[] engineGetEncoded() throws IOException
    {        
        // Only the parameters part of the identifier is encoded, not the OID, and the result is
        // null when nothing is set.
        return (algID == null || algID.getParameters() == null) ?
            null : Utils.toBytes (algID.getParameters());                
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec (Class paramSpec)
        throws InvalidParameterSpecException
    {
        // A request for RC2ParameterSpec gives both values, IvParameterSpec gives only the IV, and
        // any other class throws.
        if (paramSpec.equals (RC2ParameterSpec.class))
            return new RC2ParameterSpec (getEffectiveKeyLength (), getIV ());
        else
            if (paramSpec.equals (IvParameterSpec.class))
                return new IvParameterSpec (getIV ());
        
        throw new InvalidParameterSpecException ("Invalid parameter: " + 
            paramSpec);
    }
        
    protected void engineInit (AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
    {
        // Erasing first means a rejected spec leaves the object empty.
        erase ();
        
        if (paramSpec instanceof RC2ParameterSpec)
        {
            byte[] iv = ((RC2ParameterSpec) paramSpec).getIV ();
            int effectiveKeyLength = ((RC2ParameterSpec) paramSpec).getEffectiveKeyBits ();
            this.algID = new RC2AlgorithmIdentifier (iv, effectiveKeyLength);        
        } else
                if (paramSpec instanceof IvParameterSpec)
        {
            byte[] iv = ((IvParameterSpec) paramSpec).getIV ();
            // A bare IV gives an effective key length of 0.
            this.algID = new RC2AlgorithmIdentifier (iv, 0);            
            }
                else
                    throw new InvalidParameterSpecException ("Invalid parameter: " + 
                        paramSpec);
    }    
 
    protected void engineInit (byte[] params) throws IOException
    {
        erase ();
        // Null bytes leave the object empty rather than failing.
        if (params == null) return;        
        
        try {
            ASN1Object obj = ASN1Utils.inputASN1Object (params);
        
            // The decoded parameters are paired with the RC2-CBC OID to rebuild a full identifier.
            this.algID = new RC2AlgorithmIdentifier (AlgID.RC2_CBC.getOID(),
                            obj);                        
        }
        catch (AlgorithmIdentifierException ex)
        {
            throw new IOException (ex.toString());
        }
    }
			
	protected String engineToString()
	{
		return "RC2 Algorithm Parameters: IV=" + 
		    (getIV() != null ? Utils.toHexString (getIV()) : "") +
			", effectiveKeyBits=" + getEffectiveKeyLength ();
	}
	
	private void erase ()
	{
	    // Overwrites with zeros the array getIV returns, then drops the identifier.
	    if (getIV() != null)
            Utils.setArray (getIV(), (byte) 0);
	    algID = null;
	}
}
