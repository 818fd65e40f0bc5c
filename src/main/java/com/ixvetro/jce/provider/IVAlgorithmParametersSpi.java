package com.ixvetro.jce.provider;

import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 *  Base class for the <code>AlgorithmParameters</code> engine provider for algorithms 
 *  using an Initialization Vector.
 *  <p>
 *  Warning, this class does rely on and will call internal ixvetro implementation classes!
 *  </p>
 *
 *
 */


public abstract class IVAlgorithmParametersSpi extends IxvetroAlgorithmParametersSpi {
    protected IVAlgorithmParametersSpi(String algName, com.ixvetro.ASN1.ASN1ObjectID oid) {
        super(algName);
        this.oid = oid;
    }
    
    /**
     * Accepts any identifier. One that is not already CBC is re-parsed from its encoding, and an
     * encoding failure surfaces as NoSuchAlgorithmException.
     */
    IVAlgorithmParametersSpi(com.ixvetro.crypto.AlgorithmIdentifier algID) 
      throws NoSuchAlgorithmException {
          this(IxvetroAlgorithmParametersSpi.oidToString(algID.getOID()),
              algID.getOID());
          if (algID instanceof com.ixvetro.crypto.CBCAlgorithmIdentifier) 
              this.algID = (com.ixvetro.crypto.CBCAlgorithmIdentifier) algID;
          else {
              try {
                  this.algID = new com.ixvetro.crypto.CBCAlgorithmIdentifier(Utils.toStream(algID));
              } catch (IOException e) {
                  throw new NoSuchAlgorithmException(e.toString());
              }
          }
          oid = algID.getOID();
      }
    
    /**
     *  This will return, or <code>null</code> if there is none, the IV associated
     *  with this algorithm parameter.  This is an efficiency method - it allows the 
     *  provider for the algorithm to access directly the IV byte array, if it knows
     *  this is the proper subclass of algorithms <code>AlgorithmParameterSpi</code>.
     *  <strong>No copy is made of the IV!  The array must not be altered.</strong>
     */
    byte[] getIV() {
        return algID == null ? null :  algID.getIV();
    }
    
    protected byte[] engineGetEncoded() throws IOException {
        // Null both when uninitialised and when the identifier carries no parameters.
        if (algID == null || algID.getParameters() == null)
            return null;
        return Utils.toBytes(algID.getParameters());
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) 
        throws InvalidParameterSpecException {
        // A request for IvParameterSpec still fails when no IV is set.
        if (paramSpec.equals(IvParameterSpec.class) &&
            getIV() != null)
          return new IvParameterSpec(getIV());
        
        throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
    }
    
    protected void engineInit(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
        // The old IV is cleared before the new one is built, so a rejected spec also leaves the
        // object empty.
        erase();
	if (paramSpec instanceof IvParameterSpec) {
    	    algID = new com.ixvetro.crypto.CBCAlgorithmIdentifier(oid,
          ((IvParameterSpec) paramSpec).getIV());
            return;
        }
        throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
    }
    
    protected void engineInit(byte[] params) throws IOException {
        erase();
        // A null array leaves the object empty without error.
        if (params == null)
            return;
        try {
            com.ixvetro.ASN1.ASN1Object obj = com.ixvetro.ASN1.ASN1Utils.inputASN1Object(params);
            algID = new com.ixvetro.crypto.CBCAlgorithmIdentifier(oid, obj);
        } catch (com.ixvetro.crypto.AlgorithmIdentifierException ex) {
            // Wrapped as IOException, the only checked exception this method may throw.
            throw new IOException(ex.toString());
        }
    }
    
    protected String engineToString() {
        return getIV() != null ? 
               "IV=" + Utils.toHexString(getIV())
               : "";
    }
    
    /**
     * Zero-fills the IV array returned by getIV before the identifier is dropped.
     */
    private void erase() {
        if (getIV() != null)
            Utils.setArray(getIV(), (byte) 0);
        algID = null;
    }
    
    private com.ixvetro.crypto.CBCAlgorithmIdentifier algID;
    /**
     * Fixed at construction; every identifier that engineInit builds reuses it.
     */
    private com.ixvetro.ASN1.ASN1ObjectID oid;
}
