/*
 * Holds one set of DSA domain values p, q and g and converts them between the JCA parameter-spec
 * form and an encoded byte form. Each init method first clears the held values, then fills them
 * from a DSAParameterSpec or by parsing bytes. The getters return null while nothing is held. The
 * overloads that take a format accept only the name "ASN.1", in any case, and then defer to the
 * plain versions.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 *  The DSA <code>AlgorithmParameters</code> engine provider.
 *  <p>
 *  Warning, this class does rely on and will call internal ixvetro implementation classes!
 *  </p>
 *
 *
 */

public final class DSAAlgorithmParametersSpi extends AlgorithmParametersSpi {
    
    /**
     * Null until an init succeeds, and reset to null at the start of every init, so a rejected
     * init leaves nothing from an earlier one.
     */
    private com.ixvetro.crypto.DSAParams params;
    
    protected byte[] engineGetEncoded() throws IOException {
        // An empty object yields null rather than an exception; Utils.toBytes does the encoding.
        if (params != null)
            return Utils.toBytes(params);
        return null;
    }
    
    protected byte[] engineGetEncoded(String format) 
        throws IOException {
        // The comparison ignores case, so "asn.1" passes; any other name throws the unchecked
        // InvalidParameterException, not IOException.
        if (!format.equalsIgnoreCase("ASN.1"))
            throw new InvalidParameterException("Format unsupported: " + format);
        return engineGetEncoded();
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) 
        throws InvalidParameterSpecException {
        if (params == null)
            return null;
        // Uses equals on the class, so only DSAParameterSpec itself matches; a subclass or a
        // supertype request falls through to the exception.
        if (paramSpec.equals(DSAParameterSpec.class))
          return new DSAParameterSpec(params.getP(), params.getQ(), params.getG());
        
        throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
    }
    
    protected void engineInit(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
          // Cleared before the type check, so passing an unsupported spec also discards any
          // previous values.
          params = null;
          if (paramSpec instanceof DSAParameterSpec) {
              DSAParameterSpec dsaParams = (DSAParameterSpec) paramSpec;
              params = new com.ixvetro.crypto.DSAParams(dsaParams.getP(), 
                          dsaParams.getQ(), dsaParams.getG());
              return;
          }
          throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
      }
    
    /**
     * A null array leaves the object empty without error; otherwise the DSAParams stream
     * constructor parses the bytes.
     */
    protected void engineInit(byte[] params) throws IOException {
        this.params = null;
        if (params == null)
            return;
        this.params = new com.ixvetro.crypto.DSAParams(new ByteArrayInputStream(params));
    }
    
    protected void engineInit(byte[] params, String format) 
        throws IOException {
        if (!format.equalsIgnoreCase("ASN.1"))
            throw new InvalidParameterException("Format unsupported: " + format);
        engineInit(params);
    }
    
    protected String engineToString() {
        // No separators are placed between the values: p=23, q=11, g=4 prints as "DSA
        // Parameter={p=23q=11g=4}".
        return "DSA Parameter={p=" + params.getP() + 
               "q=" + params.getQ() +
               "g=" + params.getG() + "}";
    }
}
