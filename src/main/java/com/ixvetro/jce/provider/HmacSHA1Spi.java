package com.ixvetro.jce.provider;

/**
	Engine provider for HMAC-SHA-1 algorithms.

	Warning, this class does rely on and will call internal ixvetro
	implementation classes!

*/

public final class HmacSHA1Spi extends IxvetroMacSpi {
    public HmacSHA1Spi() {
        super(com.ixvetro.crypto.AlgID.hmacSHA);
    }
    
    /**
     * SHA-1 yields a 20-byte (160-bit) digest, which fixes the MAC length.
     */
    protected int engineGetMacLength() {
        return 20;
    }
    
}
