/*
 * Adapts a SecureRandom to the library's RandomBitsSource so the RSA engine can draw randomness
 * from a caller's generator. Seeding and byte requests go straight to the wrapped generator.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.EntropySource;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.SecureRandom;

public final class SRRandomBitsSource extends RandomBitsSource {
    /**
     * Number of bytes drawn from an EntropySource for each seed call.
     */
    public static int DEFAULT_SEED_SIZE = 20;
    
    public SRRandomBitsSource(SecureRandom random) {
        this.random = random;
    }
    
    public synchronized void seed(byte[] bytes) {
        // A null generator turns byte seeding into a no-op.
        if (random != null)
            random.setSeed(bytes);
    }
    
    public synchronized void seed(EntropySource es) {
        random.setSeed(es.generateBytes(new byte[DEFAULT_SEED_SIZE]));
    }
    
    public int next(int bits) {
        int i, ret=0, numBytes = (bits+7)/8;
        byte b[] = new byte[numBytes];
        random.nextBytes(b);
        for (i=0; i<numBytes; i++) {
            ret = (ret << 8) + (b[i] & 0xff);
        }
        // For bits=12, two bytes form a 16-bit value and the shift by 4 keeps its top 12 bits.
        return ret >>> ((numBytes*8)-bits);
    }
    
    public synchronized byte randomByte() {
        return (byte)next(8);
    }
    
    public synchronized byte[] randomBytes(byte[] bytes) {
	random.nextBytes(bytes);
	return bytes;
    }   
    
    /**
     * Keeps no state of its own, so clearing does nothing.
     */
    public void clear() {        
    }
    
    private SecureRandom random;
    
}
