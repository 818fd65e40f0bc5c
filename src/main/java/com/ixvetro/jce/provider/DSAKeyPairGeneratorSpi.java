/*
 * Adapts an internal key-pair generator, created in the constructor for the DSA algorithm ID and
 * held by the superclass as kpg, to the JCA initialize calls. All three initialize paths end in
 * initialize(DSAParams, SecureRandom). That method copies p, q and g into an internal DSAParams,
 * chooses a random source, installs an algorithm identifier carrying those values and sets the
 * initialized flag. The modulus-length path either generates fresh parameters or fetches built-in
 * ones for 512, 768 or 1024 bits.
 */
package com.ixvetro.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.interfaces.DSAKeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * The DSA <code>KeyPairGenerator</code> engine provider.
 * <p>
 * Warning, this class does rely on and will call internal ixvetro
 * implementation classes!
 * </p>
 *
 *
 */

public class DSAKeyPairGeneratorSpi extends IxvetroKeyPairGeneratorSpi implements DSAKeyPairGenerator {
  public DSAKeyPairGeneratorSpi() throws com.ixvetro.crypto.AlgorithmIdentifierException {
    super(com.ixvetro.crypto.KeyPairGenerator.getInstance(com.ixvetro.crypto.AlgID.dsa));
  }
    
  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException {
    // DSAParameterSpec implements DSAParams, so the usual spec is accepted here; anything else,
    // including null, is rejected.
    if (params instanceof DSAParams) {
      initialize((DSAParams)params, random);
    } else
      throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameterSpec: "+
						   params);
  }
    
  public void initialize(DSAParams params, SecureRandom random)
    throws InvalidParameterException {
    try {
      com.ixvetro.crypto.DSAParams p = new com.ixvetro.crypto.DSAParams(params.getP(), 
							  params.getQ(),
							  params.getG());
					    
      // A null SecureRandom selects the library's default source; otherwise the caller's generator
      // is wrapped.
      kpg.setRandomBitsSource(random == null ? com.ixvetro.crypto.RandomBitsSource.getDefault() 
			      : new SRRandomBitsSource(random));
      kpg.setAlgID(new com.ixvetro.crypto.AlgorithmIdentifier(com.ixvetro.crypto.AlgID.dsa.getOID(), p));
      // The flag is set only after both setters return; if building the identifier fails, the
      // checked exception becomes an unchecked InvalidParameterException and the flag keeps its
      // prior value.
      initialized = true;
    } catch (com.ixvetro.crypto.AlgorithmIdentifierException ex) {
      throw new InvalidParameterException(ex.toString());
    }
  }
    
  public void initialize(int modLen, boolean genParams, SecureRandom random)
    throws InvalidParameterException {
    com.ixvetro.crypto.DSAParams params;
    // With genParams true, any modLen is passed to parameter generation, using the caller's random
    // or the default source.
    if (genParams) {
      params =  com.ixvetro.crypto.DSAKeyPairGenerator.generateParameters(modLen,
							    random == null ? com.ixvetro.crypto.RandomBitsSource.getDefault() 
							    : new SRRandomBitsSource(random));
    } else {
      // Without generation, only the three built-in sizes work; for example, 2048 with genParams
      // false throws.
      if (modLen == 512 || modLen == 768 || modLen == 1024)
	params = com.ixvetro.crypto.DSAKeyPairGenerator.getParameters(modLen, null);
      else 
	throw new InvalidParameterException("No default DSA parameters for the modLen specified: "+
					    modLen);
    }
    // Wrapping the values in a DSAParameterSpec and casting makes the DSAParams overload run, and
    // the same random is passed on, so a null random again means the default source.
    initialize((DSAParams) new DSAParameterSpec(params.getP(),
						params.getQ(),
						params.getG()), random);
  }
}
