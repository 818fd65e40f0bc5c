package com.ixvetro.jce.provider;

/**
 * The method body is empty: calling it has no effect and never throws.
 */
public class JCEVerifier {
    // Performs no verification
    public static void performAuthentication() {}
}
