package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.BlockCipher;
import com.ixvetro.crypto.CBCAlgorithmIdentifier;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Padding;
import com.ixvetro.crypto.RC2AlgorithmIdentifier;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
Implements the Cipher SPI for IxvetroJCE.  Programmers should not
	directly use this class.
*/
public abstract class IxvetroBlockCipherSpi extends CipherSpi {
	
	static {
    	// This runs once when the class loads, before any instance can be created.
    	JCEVerifier.performAuthentication();
	}
	
	protected BlockCipher cipher;
	protected AlgorithmIdentifier algID;
	protected int mode=ECB_MODE;
	private Padding.ID padding=Padding.PKCS5;
	private int opMode;
	protected RandomBitsSource random;
	private byte[] buffer;
	private int bufferPos;
    private boolean initialized = false;
	static final int ECB_MODE = 0;
	static final int CBC_MODE = 1;
	
	IxvetroBlockCipherSpi(AlgorithmIdentifier algID) {
		this.algID=algID;
	}

	/**
	 * Sets the mode of this cipher.
	 * @param mode the mode name
	 * @exception NoSuchAlgorithmException if the requested transformation is not supported
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (mode.equalsIgnoreCase("ECB")) {
			this.mode=ECB_MODE;
			// The mode is kept in the OID, so the identifier is swapped for its ECB or CBC
			// counterpart.
			algID=IxvetroAlgorithmParametersSpi.getECBOID(algID.getOID());
		} else if (mode.equalsIgnoreCase("CBC")) {
			this.mode=CBC_MODE;
			algID=IxvetroAlgorithmParametersSpi.getCBCOID(algID.getOID());
		} else throw new NoSuchAlgorithmException(
			mode+" not supported");			
	}

	/**
	 * Sets the padding method of this cipher.
	 * @param padding the padding method name
	 * @exception NoSuchPaddingException if the requested padding method is not supported
	 */
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding")) this.padding=Padding.NONE;
		else if (padding.equalsIgnoreCase("PKCS5Padding")
		|| padding.equalsIgnoreCase("PKCS5")) this.padding=Padding.PKCS5;
		else throw new NoSuchPaddingException("Unknown padding: "+padding);
	}

	/**
	 * Initializes this cipher for use with a key.
	 * (not public since this is not a public type)
     * Note: to use an initialization parameter, e.g., a random seed to generate a salt, override this method.
     * Note: to create an initialization parameter, override this method.
	 * @param opMode encrypt, decrypt, wrap, or unwrap
	 * @param key the key for this encryption or decryption
	 * @param random the random bits source (can be null)
	 * @exception InvalidKeyException if the key is inappropriate
	 */
	protected void engineInit(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
		this.random=random==null? RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
		if (algID instanceof CBCAlgorithmIdentifier) {
			try {
				// algID is rebuilt from the same OID alone before each init, so no IV of an
				// earlier init is kept: CBC encryption gets a new one from the cipher.
				algID=new CBCAlgorithmIdentifier(algID.getOID(),(ASN1Object) null);
			} catch (AlgorithmIdentifierException e) {
				throw new InvalidKeyException(e.toString());
			}
		} else algID=new AlgorithmIdentifier(algID.getOID());
		initialize(opMode,key);
	}

	/**
	 * Initializes this cipher for use with a key.
	 * (not public since this is not a public type).  If you have other 8 byte initialization vector types to support, override this
     * method.  You should create the corresponding CBCAlgorithmIdentifier.
     * Note: to use an initialization parameter, e.g., a random seed to generate a salt, override this method.
     * Note: to create an initialization parameter, override this method.
	 * @param opMode encrypt, decrypt, wrap, or unwrap
	 * @param key the key for this encryption or decryption
	 * @param paramSpec an initialization vector (supports IvParameterSpec and RC2ParameterSpec)
	 * @param random the random bits source (can be null)
	 * @exception InvalidKeyException if the key is inappropriate
     * @exception InvalidAlgorithmParameterException if the parameters are inappropriate
	 */
	protected void engineInit(int opMode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.random=random==null? RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
		// Only IvParameterSpec and RC2ParameterSpec change algID; any other spec, including null,
		// keeps the current identifier.
		if (paramSpec instanceof IvParameterSpec) {
			byte[] iv=((IvParameterSpec) paramSpec).getIV();
			algID=new CBCAlgorithmIdentifier(algID.getOID(),iv);
		} else if (paramSpec instanceof RC2ParameterSpec) {
			byte[] iv=((RC2ParameterSpec) paramSpec).getIV();
			int effectiveKeySize=((RC2ParameterSpec) paramSpec).getEffectiveKeyBits();
			// The RC2 identifier carries both the IV and the effective key bits.
			algID=new RC2AlgorithmIdentifier(iv,effectiveKeySize);
        }
		initialize(opMode,key);
	}

	/**
	 * Initializes this cipher for use with a key.
	 * (not public since this is not a public type) If you have other initialization vector types to support, override this method.  For CBC
     * mode with IV, the AlgorithmIdentifier should be a CBCAlgorithmIdentifier created from AlgorithmParameterSpec converted to an IV.
     * Note: to use an initialization parameter, e.g., a random seed to generate a salt, override this method.
     * Note: to create an initialization parameter, override this method.
	 * @param opMode encrypt, decrypt, wrap, or unwrap
	 * @param key the key for this encryption or decryption
	 * @param params just an object to hold an initialization vector (supports RC2ParameterSpec and IvParameterSpec) and uses its algorithm name to distinguish
	 * @param random the random bits source (can be null)
	 * @exception InvalidKeyException if the key is inappropriate
     * @exception InvalidAlgorithmParameterException if the given parameters are inappropriate
	 */
	protected void engineInit(int opMode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// No parameters: initialized as without them.
		if (params==null) {
			engineInit(opMode,key,random);
			return;
		}
		// The algorithm name decides whether the parameters are read as an RC2 spec or as a plain
		// IV spec.
		String alg=params.getAlgorithm();
		AlgorithmParameterSpec paramsSpec=null;
		try {
			if (alg.equalsIgnoreCase("RC2")){
			    paramsSpec=params.getParameterSpec(RC2ParameterSpec.class);
            }else{
			    paramsSpec=params.getParameterSpec(IvParameterSpec.class);
            }
			engineInit(opMode,key,paramsSpec,random);
		} catch (InvalidParameterSpecException ex) {
			// The spec conversion failure is reported as the parameter exception that this init
			// declares.
			throw new InvalidAlgorithmParameterException("The "
				+"given algorithm parameters are inappropriate");
		}
	}

	private void initialize(int opMode, Key key) throws InvalidKeyException {
			if (opMode!=javax.crypto.Cipher.DECRYPT_MODE && opMode!=javax.crypto.Cipher.ENCRYPT_MODE
			&& opMode!=javax.crypto.Cipher.UNWRAP_MODE && opMode!=javax.crypto.Cipher.WRAP_MODE)
			throw new IllegalStateException("Mode not supported: "+opMode);
		// This runs before the key is applied, so a missing IV for decryption is rejected before
		// the cipher is touched.
		checkIV(opMode);
		if (key.getFormat().equalsIgnoreCase("RAW")) {
			try {
				// The cipher object is created once and then re-initialized on later inits, so its
				// type stays fixed by the first algID.
				if (cipher==null) cipher=(BlockCipher) Cipher.getInstance(
				algID,IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key),
				padding);
				else cipher.initialize(algID,IxvetroJCEKeyTranslator
				.jceSecretKeyToIxvetro((SecretKey) key),padding);
			} catch (com.ixvetro.crypto.InvalidKeyException ike) {
				throw new InvalidKeyException(ike.getMessage());
			} catch (AlgorithmIdentifierException aie) {
				throw new InvalidKeyException(aie.getMessage());
			} catch (CipherException ce) {
				throw new InvalidKeyException(ce.getMessage());
			}
			this.opMode=opMode;
			// A new buffer the size of one block discards any bytes still held from an earlier
			// operation.
			buffer=new byte[cipher.getBlockSize()];
			bufferPos=0;
			initialized=true;
			// In CBC mode without a given IV, the cipher creates one, so algID is refreshed from
			// it; otherwise engineGetIV and engineGetParameters could not return it.
			if (mode==CBC_MODE && (!(algID instanceof CBCAlgorithmIdentifier) || ((CBCAlgorithmIdentifier) algID).getIV()==null))
				algID=cipher.getAlgID(); //has new initialization vector
		} else throw new InvalidKeyException("can't initialize with key"
			+" format '"+key.getFormat()+"' (supports RAW only)");
	}

	/**
	 * Checks the initialization vector, if any.  For the default IxvetroBlockCipherSpi implementation, this only performs basic sanity checks, so override this
     * method if you need to check the initialization vector (or throw InvalidKeyException).  The initialization vector may be stored in the AlgorithmIdentifier algID, e.g., call
     * instanceof on AlgorithmIdentifier.
	 * @param opMode encrypt, decrypt, wrap, or unwrap
	 * @exception InvalidKeyException if the initialization vector is inappropriate
	 */
	protected void checkIV(int opMode) throws InvalidKeyException {
		// Decrypting or unwrapping in CBC mode needs an IV taken from the parameters, held either
		// as a CBC or an RC2 identifier. Encrypting may go without, since the cipher then supplies
		// one.
		if ( (opMode==javax.crypto.Cipher.DECRYPT_MODE || opMode==javax.crypto.Cipher.UNWRAP_MODE)
		&& (mode==CBC_MODE) &&
		!(algID instanceof CBCAlgorithmIdentifier
        && ((CBCAlgorithmIdentifier) algID).getIV()!=null)
		&& !(algID instanceof RC2AlgorithmIdentifier
        && ((RC2AlgorithmIdentifier) algID).getIV()!=null))
			throw new InvalidKeyException("Invalid value for the IV: it is null");
	}
	/**
	 * Returns the (non-inverse) block size of this cipher.
	 * @return the block size of this cipher
	 */
	protected int engineGetBlockSize() {
		// Before any init there is no cipher yet, so the block size comes from the algorithm OID.
		if (cipher==null) try {
			return IxvetroAlgorithmParametersSpi.getBlockSize(algID.getOID());
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex.toString());
		}
		return cipher.getBlockSize();
	}

	/**
	 * Returns the number of bytes needed to hold encrypted output including any buffered bytes.
	 * @param inputLen the number of input bytes to encrypt
	 * @return the number of bytes needed to hold encrypted output
	 * @exception IllegalStateException if the padding method is unknown or if the mode is not encrypt, decrypt, wrap or unwrap
	 */
	protected int engineGetOutputSize(int inputLen) {
		// The size counts bytes already held in the buffer, since they are emitted with the next
		// input.
		int dataSizeToBeProcessed=inputLen+bufferPos;
		if ((initialized && (opMode==javax.crypto.Cipher.ENCRYPT_MODE || opMode==javax.crypto.Cipher.WRAP_MODE))
		|| !initialized) {
        	// For encryption (or before init) the full blocks are counted, and PKCS5 adds one more
        	// block. For example, 13 bytes with an 8-byte block give 8, or 16 with PKCS5.
        	int res=dataSizeToBeProcessed-(dataSizeToBeProcessed)
			%engineGetBlockSize();
			if (padding==Padding.NONE) return res;
			else if (padding==Padding.PKCS5) return res+engineGetBlockSize();
			else throw new IllegalStateException("Invalid padding: "+padding);
		} else if (initialized && (opMode==javax.crypto.Cipher.DECRYPT_MODE || opMode==javax.crypto.Cipher.UNWRAP_MODE))
			return dataSizeToBeProcessed;
		else throw new IllegalStateException("Invalid mode: DECRYPT, ENCRYPT,"
			+" WRAP and UNWRAP modes only supported");
	}

	/**
	 * Returns the initialization vector (IV) in a new buffer.  Supports CBCAlgorithmIdentifier and RC2AlgorithmIdentifier.
	 * @return the initialization vector (IV) in a new buffer
	 */
	protected byte[] engineGetIV() {
		if (cipher==null) return null;
		// algID is re-read from the cipher so that an IV generated during init is returned.
		algID=cipher.getAlgID();
		if (algID instanceof CBCAlgorithmIdentifier) return ((CBCAlgorithmIdentifier) algID).getIV();
		else if (algID instanceof RC2AlgorithmIdentifier) return ((RC2AlgorithmIdentifier) algID).getIV();
		else return null;
	}

	/**
	 * Returns algorithm parameters for the initialization vector (IV).  Null if there is no algorithm parameters.
	 * @return an an object for the initialization vector (IV) or null.  Supports CBCAlgorithmIdentifier and RC2AlgorithmIdentifier.
	 */
	protected AlgorithmParameters engineGetParameters() {
		try {
			if (cipher==null) return null;
			try {
				AlgorithmIdentifier algID=cipher.getAlgID();
                if (algID instanceof CBCAlgorithmIdentifier && ((CBCAlgorithmIdentifier) algID).getIV()!=null) {
                    // The parameters are built through the "Ixvetro" provider using the name mapped
                    // from the OID.
                    AlgorithmParameters alg=AlgorithmParameters.getInstance(IxvetroAlgorithmParametersSpi.oidToString(algID.getOID()),"Ixvetro");
                    alg.init(new IvParameterSpec(((CBCAlgorithmIdentifier) algID).getIV()));
                    return alg;
                } else if (algID instanceof RC2AlgorithmIdentifier && ((RC2AlgorithmIdentifier) algID).getIV()!=null) {
                    AlgorithmParameters alg=AlgorithmParameters.getInstance(IxvetroAlgorithmParametersSpi.oidToString(algID.getOID()),"Ixvetro");
                    alg.init(new RC2ParameterSpec(((RC2AlgorithmIdentifier) algID).getEffectiveKeyLength(),((RC2AlgorithmIdentifier) algID).getIV()));
                    return alg;
                } else return null;
			} catch (NoSuchProviderException ex) {
				throw new RuntimeException(ex.toString());
			} catch (InvalidParameterSpecException ex) {
				throw new RuntimeException(ex.toString());
			}
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException("unexpected NoSuchAlgorithmException:  "
			+ex.getMessage());
		}
	}

	/**
	 * Continues a multiple-part encryption or decryption operation (depending on the cipher mode).
	 * @param input the input buffer
	 * @param offset the offset in input where the input starts
	 * @param len the input length
	 * @return the new buffer with the result
	 * @exception IllegalStateException if the cipher has not been initialized
	 */
	protected byte[] engineUpdate(byte[] input, int offset, int len) {
		if (!initialized) throw new IllegalStateException("Cipher not initialized");
		byte[] res,tmp;
		int dataSizeToBeProcessed=len+bufferPos;
		// Rounds the pending total (buffered plus new bytes) down to whole blocks; only that much
		// is processed now. With an 8-byte block, 3 buffered bytes and len 10, the total is 13 and
		// 8 bytes are processed.
		dataSizeToBeProcessed=
        	dataSizeToBeProcessed-(dataSizeToBeProcessed)%engineGetBlockSize();
		if (dataSizeToBeProcessed>0) {
			try {
                // With nothing buffered, the whole-block part can be taken straight from the input
                // without copying.
                if (bufferPos==0)res=compute(input,offset,dataSizeToBeProcessed,false);
				else {
					// The buffered bytes are topped up from the input to form one full block. In
					// the example, 3 buffered plus 5 input bytes make the first 8-byte block.
					tmp=new byte[engineGetBlockSize()];
					System.arraycopy(buffer,0,tmp,0,bufferPos);
					System.arraycopy(input,offset,tmp,bufferPos,tmp.length-bufferPos);
					byte[] firstShot=compute(tmp,0,tmp.length,false);
					res=firstShot;
					// More than one block is ready, so the rest is taken directly from the input,
					// starting just after the bytes used to fill the first block.
					if (tmp.length!=dataSizeToBeProcessed) {
						byte[] secondShot=compute(input,offset+tmp.length-bufferPos,dataSizeToBeProcessed-tmp.length,false);
						res=new byte[firstShot.length+secondShot.length];
						System.arraycopy(firstShot,0,res,0,firstShot.length);
						System.arraycopy(secondShot,0,res,firstShot.length,secondShot.length);
					}
				}
			} catch (BadPaddingException ex) {
				throw new IllegalStateException(ex.toString());
			}
			// Input bytes past the processed blocks are kept for the next call. In the example,
			// 10-(8-3)=5 bytes stay buffered, so bufferPos is always less than one block.
			if (len>dataSizeToBeProcessed-bufferPos) {
				System.arraycopy(input,offset+dataSizeToBeProcessed-bufferPos,buffer,0,len-(dataSizeToBeProcessed-bufferPos));
				bufferPos=len-(dataSizeToBeProcessed-bufferPos);
			} else bufferPos=0;
		} else {
			// Less than one block in total: the input is only appended to the buffer and nothing
			// is emitted yet.
			System.arraycopy(input,offset,buffer,bufferPos,len);
			bufferPos+=len;
			res=new byte[0];
		}
		return res;
	}

	/**
	 * Continues a multiple-part encryption or decryption operation (depending on the cipher mode).  This is implemented in
	 * terms of engineUpdate.
	 * @param input the input buffer
	 * @param outputOffset the offset in output where the result is stored
	 * @param inputLen the input length
	 * @param inputOffset the offset in input where the input starts
	 * @param output the buffer for the result
	 * @return the number of bytes stored in output
	 * @exception ShortBufferException if the output is too small
	 */
	protected int engineUpdate (byte[] input, int inputOffset, int inputLen,
	byte[] output, int outputOffset) throws ShortBufferException {
		// The check covers only the whole blocks this update will emit. Bytes left over are
		// buffered rather than written.
		if (output.length-outputOffset<inputLen+bufferPos-(inputLen+bufferPos)%engineGetBlockSize())
			throw new ShortBufferException("The output buffer is too small");
		byte[] res=engineUpdate(input,inputOffset,inputLen);
		System.arraycopy(res,0,output,outputOffset,res.length);
		return res.length;
	}

	/**
	 * Finishes a multiple-part encryption or decryption operation (depending on the cipher mode).
	 * @param input the input buffer
	 * @param offset the offset in input where the input starts
	 * @param inputLen the input length
	 * @return the new buffer with the result
	 * @exception IllegalStateException if the cipher has not been initialized
	 * @exception IllegalBlockSizeException if the input data size is inappropriate
	 * @exception BadPaddingException if the padding is not as expected
	 */
	protected byte[] engineDoFinal(byte[] input, int offset, int inputLen)
				throws IllegalBlockSizeException, BadPaddingException {
		if (!initialized) throw new IllegalStateException("Cipher not initialized");
		byte[] res,tmp;
		int dataSizeToBeProcessed=inputLen+bufferPos;
		if (dataSizeToBeProcessed>0) {
			if (bufferPos==0) res=compute(input,offset,dataSizeToBeProcessed,true);
			else { //must encrypt some buffer in the block size if not aligned:
				// The total is under one block, so buffer and input are joined and handed over
				// with padding in a single call. The input may be null here.
				if (engineGetBlockSize()>dataSizeToBeProcessed) {
					tmp=new byte[dataSizeToBeProcessed];
					System.arraycopy(buffer,0,tmp,0,bufferPos);
					if (input!=null) {
						System.arraycopy(input,offset,tmp,bufferPos,inputLen);
					}
					res=compute(tmp,0,dataSizeToBeProcessed,true);
				} else {
					// At least one block is pending: the first block is completed from the buffer
					// without padding, and the remaining input goes through the padded final call.
					tmp=new byte[engineGetBlockSize()];
					System.arraycopy(buffer,0,tmp,0,bufferPos);
					System.arraycopy(input,offset,tmp,bufferPos,tmp.length-bufferPos);
					byte[] firstShot=compute(tmp,0,tmp.length,false);
					byte[] secondShot=compute(input,offset+tmp.length-bufferPos,dataSizeToBeProcessed-tmp.length,true);
					res=new byte[firstShot.length+secondShot.length];
					System.arraycopy(firstShot,0,res,0,firstShot.length);
					System.arraycopy(secondShot,0,res,firstShot.length,secondShot.length);
				}
				bufferPos=0;
			}
		} else {
			// The call is still made with empty input, so encryption can emit a padding block even
			// with no data.
			res=compute(new byte[0],0,0,true); //still may need to pad
		}
		// After finishing, the cipher is ready for a new message under the same key and
		// parameters.
		return res;
	}

	/**
	 * Finishes a multiple-part encryption or decryption operation (depending on the cipher mode).  This is implemented in
	 * terms of engineDoFinal().
	 * @param input the input buffer
	 * @param inputOffset the offset in input where the input starts
	 * @param inputLen the input length
	 * @param output the buffer for the result
	 * @param outputOffset the offset where the result is stored
	 * @return the number of bytes stored in output
	 * @exception IllegalStateException if the cipher has not been initialized
	 * @exception IllegalBlockSizeException if the input data size is inappropriate
	 * @exception BadPaddingException if the padding is not as expected
	 */
	protected int engineDoFinal (byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException, 
			IllegalBlockSizeException, BadPaddingException {
		// For encryption the output size is known beforehand, so a short buffer is refused before
		// the input goes through the cipher. A decryption's size is known only once its padding is
		// removed, so it is checked after engineDoFinal, when the operation has already finished.
		if (opMode==javax.crypto.Cipher.ENCRYPT_MODE && (output.length-outputOffset)<engineGetOutputSize(inputLen))
			throw new ShortBufferException("The output buffer is too small");
		byte[] res=engineDoFinal(input, inputOffset, inputLen);
		if ((output.length-outputOffset)<res.length){
			throw new ShortBufferException(
					"The output buffer is too small");
        }
		System.arraycopy(res,0,output,outputOffset,res.length);
		return res.length;
	}

	private byte[] compute(byte[] input, int offset, int inputLen, boolean pad) throws BadPaddingException {
		try {
			// Any opMode but ENCRYPT_MODE and DECRYPT_MODE reaches the exception.
			if (opMode==javax.crypto.Cipher.ENCRYPT_MODE) return cipher.encrypt(input,offset,inputLen,pad);
			else if (opMode==javax.crypto.Cipher.DECRYPT_MODE) return cipher.decrypt(input,offset,inputLen,pad);
			else throw new IllegalStateException("Illegal mode: "+mode);
		} catch (CipherException ex) {
			// Errors from the underlying cipher are reported as BadPaddingException, which is the
			// checked type doFinal can throw.
			throw new BadPaddingException(ex.toString());
		}
	}

	/**
	 * Wraps (encrypts) the given key.
	 * @param key the key to wrap
	 * @return the wrapping result
	 * @exception IllegalStateException if the cipher has not been initialized
	 * @exception IllegalStateException if the cipher has been initialized for encryption or for decryption
	 * @exception IllegalStateException if the cipher has been initialized for unwrapping
	 * @exception IllegalBlockSizeException if the key data size is inappropriate
	 */
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		if (!initialized) throw new IllegalStateException("Cipher not initialized");
		else {
			if (opMode==javax.crypto.Cipher.ENCRYPT_MODE || opMode==javax.crypto.Cipher.DECRYPT_MODE) throw
				new IllegalStateException("Illegal use: cipher"
				+" initialized for encryption/decryption only");
			else if (opMode==javax.crypto.Cipher.UNWRAP_MODE) throw new IllegalStateException(
				"Illegal use: cipher initialized for unwrapping only");
			else if (!(key instanceof PrivateKey) && !(key instanceof SecretKey))
				throw new InvalidKeyException("The key to be wrapped is"
				+" not a private key nor a secret key");
			try {
				if (key instanceof PrivateKey)
					return cipher.wrapKey(IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey) key));
				else if (key instanceof SecretKey)
					return cipher.wrapKey(IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key));
				else throw new InvalidKeyException("The key to be wrapped is"
				+" not a private key nor a secret key");
			} catch (com.ixvetro.crypto.CipherException ex) {
				throw new InvalidKeyException(ex.toString());
			}
		}
	}

	/**
	 * Unwraps (decrypts) the given key.  Throws NoSuchAlgorithmException if wrappedKeyAlgorithm does not correspond to a known algorithm.
	 * @param wrappedKey the wrapped key to unwrap
	 * @param wrappedKeyAlgorithm the OID string for the algorithm of the wrapped key
	 * @param wrappedKeyType the type of wrapped key (Cipher.PRIVATE_KEY or Cipher.SECRET_KEY)
	 * @return the unwrapping result
	 * @exception IllegalStateException if the cipher has not been initialized
	 * @exception IllegalStateException if the cipher has been initialized for encryption or for decryption
	 * @exception IllegalStateException if the cipher has been initialized for wrapping
	 * @exception InvalidKeyException if the unwrapped value and type do not correspond to a key.
	 */
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
		if (!initialized) throw new IllegalStateException("Cipher not initialized");
		else {
			if (opMode==javax.crypto.Cipher.ENCRYPT_MODE || opMode==javax.crypto.Cipher.DECRYPT_MODE) throw
				new IllegalStateException("Illegal use: cipher"
				+" initialized for encryption/decryption only");
			else if (opMode==javax.crypto.Cipher.WRAP_MODE) throw new IllegalStateException(
				"Illegal use: cipher initialized for wrapping only");
			try {
				if (wrappedKeyType==javax.crypto.Cipher.PRIVATE_KEY) {
					com.ixvetro.crypto.PrivateKey privKey=cipher.unwrapPrivateKey(wrappedKey);
					return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(privKey);
				} else if (wrappedKeyType==javax.crypto.Cipher.SECRET_KEY) {
					SymmetricKey symKey=cipher.unwrapSymmetricKey(wrappedKey,
						new AlgorithmIdentifier(IxvetroAlgorithmParametersSpi.stringToOid(wrappedKeyAlgorithm)));
					return new SecretKeyImpl(symKey,symKey.getAlgorithm());
				} else throw new InvalidKeyException("The key to be wrapped is"
					+" not a private key nor a secret key");
			} catch (com.ixvetro.crypto.CipherException ex) {
				throw new InvalidKeyException(ex.toString());
			}
		}
	}

	/**
	 * Returns the size of the key.
	 * @param key the key for this encryption or decryption
	 * @return the size of the key in bits
	 * @exception InvalidKeyException if the key is inappropriate
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		int len=0;
		if (key==null || !"RAW".equals(key.getFormat()))
			throw new InvalidKeyException("Key is not in a valid format");
		else {
			// keySize is multiplied by 8 to give bits, for example 16 bytes give 128.
			len=IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key).keySize()*8;
		}
		return len;
	}

}
