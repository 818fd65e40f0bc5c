package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.BlockCipher;
import com.ixvetro.crypto.CBCAlgorithmIdentifier;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.PBEAlgorithmIdentifier;
import com.ixvetro.crypto.RC2AlgorithmIdentifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Base of the provider's password-based ciphers. It takes a key of the provider's PBE key
 * factories and a PBEParameterSpec (salt and iteration count), derives key and IV by the key's
 * scheme and runs the scheme's cipher of the library. The subclass fixes the kind of scheme (block
 * or RC4, by the identifier it passes), its mode and its padding.
 */
public abstract class IxvetroPBESpi extends CipherSpi {

    static {
        // Runs once when the class loads, before any instance can be created.
        JCEVerifier.performAuthentication();
    }

    /**
     * The subclass's identifier; its OID tells whether this cipher runs RC4 or a block scheme, and
     * engineInit refuses keys of the other kind.
     */
    protected AlgorithmIdentifier algID;
    /**
     * The only mode engineSetMode accepts, set by the subclass; left null, every request is
     * refused, since equalsIgnoreCase(null) is false.
     */
    protected String mode;
    protected String padding;
    private Cipher cipher;
    private PBEAlgorithmIdentifier pbeID;
    private String password;
    private int opMode;
    /**
     * Input bytes a block cipher holds back until a full block is there; outputSize adds them in,
     * and they go back to 0 when a message ends.
     */
    private int pending;
    private boolean initialized = false;

    IxvetroPBESpi(AlgorithmIdentifier algID) {
        this.algID = algID;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase(this.mode))
            throw new NoSuchAlgorithmException(mode + " not supported: " + this.mode + " only");
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase(this.padding))
            throw new NoSuchPaddingException(padding + " not supported: " + this.padding + " only");
    }

    /**
     * Returns the most bytes the next update (last false) or doFinal (last true) can give.
     */
    private int outputSize(int inputLen, boolean last) {
        int bs = engineGetBlockSize();
        int n = pending + inputLen;
        // A stream scheme gives out exactly as many bytes as it takes in.
        if (bs <= 1) return inputLen;
        // On decryption, padding only removes bytes, so n is an upper bound for doFinal.
        if (opMode == javax.crypto.Cipher.DECRYPT_MODE) return last ? n : n - n % bs;
        // With bs 8, pending 3 and inputLen 10, n is 13: an update gives 8, and an encrypting
        // doFinal gives 16 because padding adds 1 to 8 bytes. At n 16 padding adds a whole block,
        // giving 24.
        return last ? n - n % bs + bs : n - n % bs;
    }

    protected int engineGetOutputSize(int inputLen) {
        return outputSize(inputLen, true);
    }

    /**
     * Returns the IV derived from the password, or null for a stream scheme or before init.
     */
    protected byte[] engineGetIV() {
        // Null before the first init.
        if (cipher == null) return null;
        AlgorithmIdentifier id = cipher.getAlgID();
        if (id instanceof CBCAlgorithmIdentifier) return ((CBCAlgorithmIdentifier) id).getIV();
        if (id instanceof RC2AlgorithmIdentifier) return ((RC2AlgorithmIdentifier) id).getIV();
        return null;
    }

    /**
     * Returns null: the provider registers no AlgorithmParameters for PBE; the parameters are the
     * PBEParameterSpec the cipher was initialized with.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * Takes the salt and iteration count the PBE key holds; a key without them is refused, since a
     * PBE cipher needs those of a PBEParameterSpec.
     */
    protected void engineInit(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
        // The salt and count have to come from the key itself. A key without a salt leaves nothing
        // to build the spec from.
        if (!(key instanceof PBEKey) || ((PBEKey) key).getSalt() == null)
            throw new InvalidKeyException("A PBEParameterSpec (salt and iteration count) is needed");
        try {
            // This overload may throw only InvalidKeyException, so a refused spec is reported as a
            // key error.
            engineInit(opMode, key, new PBEParameterSpec(((PBEKey) key).getSalt(), ((PBEKey) key).getIterationCount()), random);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new InvalidKeyException(ex.getMessage());
        }
    }

    protected void engineInit(int opMode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params == null)
            throw new InvalidAlgorithmParameterException("PBE parameters are needed");
        try {
            engineInit(opMode, key, params.getParameterSpec(PBEParameterSpec.class), random);
        } catch (InvalidParameterSpecException ex) {
            throw new InvalidAlgorithmParameterException("The given algorithm parameters are not PBE parameters");
        }
    }

    protected void engineInit(int opMode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Wrap and unwrap modes are refused.
        if (opMode != javax.crypto.Cipher.ENCRYPT_MODE && opMode != javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Mode not supported: " + opMode);
        // Only this provider's keys carry the scheme and cipher name read below.
        if (!(key instanceof IxvetroPBESecretKeyFactorySpi.PBEKeyImpl))
            throw new InvalidKeyException("Not a PBE key of this provider");
        IxvetroPBESecretKeyFactorySpi.PBEKeyImpl pbeKey = (IxvetroPBESecretKeyFactorySpi.PBEKeyImpl) key;
        // The kind of scheme (RC4 or a block cipher) must be the kind this cipher runs.
        if (pbeKey.cipherName.equals("RC4") != algID.getOID().equals(AlgID.RC4.getOID()))
            throw new InvalidKeyException("A key for " + pbeKey.getAlgorithm() + " does not suit this cipher");
        if (!(paramSpec instanceof PBEParameterSpec))
            throw new InvalidAlgorithmParameterException("A PBEParameterSpec is needed");
        PBEParameterSpec spec = (PBEParameterSpec) paramSpec;
        // The iteration count must be at least 1.
        if (spec.getSalt() == null || spec.getIterationCount() < 1)
            throw new InvalidAlgorithmParameterException("A salt and a positive iteration count are needed");
        pbeID = new PBEAlgorithmIdentifier(pbeKey.scheme, spec.getSalt(), spec.getIterationCount());
        // Kept so that the stream branch of process can key the cipher anew after each message.
        password = new String(pbeKey.getPassword());
        try {
            // Derives key and IV from password, salt and iteration count; a library failure
            // surfaces as InvalidKeyException.
            cipher = pbeID.createCipher(password);
        } catch (CipherException ex) {
            throw new InvalidKeyException(ex.getMessage());
        }
        this.opMode = opMode;
        // A new init starts a new message, so nothing held from an earlier one counts.
        pending = 0;
        initialized = true;
    }

    private byte[] process(byte[] input, int offset, int len, boolean last) throws CipherException {
        if (!initialized) throw new IllegalStateException("Cipher not initialized");
        byte[] res;
        if (cipher instanceof BlockCipher) {
            BlockCipher bc = (BlockCipher) cipher;
            res = opMode == javax.crypto.Cipher.ENCRYPT_MODE ? bc.encrypt(input, offset, len, last)
                : bc.decrypt(input, offset, len, last);
            // Whatever was taken but not returned is held: with pending 3, len 10 and an 8-byte
            // result, 5 bytes stay pending.
            pending = last ? 0 : pending + len - res.length;
        } else {
            res = opMode == javax.crypto.Cipher.ENCRYPT_MODE ? cipher.encrypt(input, offset, len)
                : cipher.decrypt(input, offset, len);
            // A stream cipher goes on with its key stream, so it is keyed anew for the next message.
            if (last) cipher = pbeID.createCipher(password);
        }
        return res;
    }

    protected byte[] engineUpdate(byte[] input, int offset, int len) {
        try {
            return process(input, offset, len, false);
        } catch (CipherException ex) {
            // engineUpdate declares no checked exception, so a library failure is rethrown
            // unchecked.
            throw new IllegalStateException(ex.getMessage());
        }
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException {
        // Checked before processing, so a short buffer consumes no input and the call can be
        // repeated with a larger one.
        if (output.length - outputOffset < outputSize(inputLen, false))
            throw new ShortBufferException("The output buffer is too small");
        byte[] res = engineUpdate(input, inputOffset, inputLen);
        System.arraycopy(res, 0, output, outputOffset, res.length);
        return res.length;
    }

    /**
     * Finishes the message; for block schemes a wrong password on decryption shows as bad padding.
     */
    protected byte[] engineDoFinal(byte[] input, int offset, int len)
        throws IllegalBlockSizeException, BadPaddingException {
        try {
            // A null input means no further data; the message ends with what is pending.
            return process(input == null ? new byte[0] : input, offset, len, true);
        } catch (CipherException ex) {
            // The failed message is over, so its held bytes must not count toward the next
            // outputSize.
            pending = 0;
            if (opMode == javax.crypto.Cipher.ENCRYPT_MODE) throw new IllegalBlockSizeException(ex.getMessage());
            throw new BadPaddingException(ex.getMessage());
        }
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // Checked before doFinal, so a short buffer does not end the message.
        if (output.length - outputOffset < outputSize(inputLen, true))
            throw new ShortBufferException("The output buffer is too small");
        byte[] res = engineDoFinal(input, inputOffset, inputLen);
        System.arraycopy(res, 0, output, outputOffset, res.length);
        return res.length;
    }
}
