/*
 * Holds Diffie-Hellman parameters for the JCA AlgorithmParameters engine, converting between
 * DHParameterSpec, the Ixvetro DHParams object and its byte encoding. Each engineInit overload
 * clears the stored parameters and length first, so a rejected spec or null bytes leave the object
 * empty, and the getters then return null. Only the format name ASN.1 is accepted, in any letter
 * case, for both encoding and decoding.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public final class DHAlgorithmParametersSpi
    extends AlgorithmParametersSpi
{
    private DHParams params;
    /**
     * Private-value length from a DHParameterSpec; 0 when unknown, and byte decoding always leaves
     * it 0.
     */
    private int l;

    protected byte[] engineGetEncoded()
        throws IOException
    {
        if (params != null) {
            return Utils.toBytes(params);
        }

        // Nothing stored (never initialised, or cleared by a rejected init): null rather than an
        // exception.
        return null;
    }

    protected byte[] engineGetEncoded(String format)
        throws IOException
    {
        if (!format.equalsIgnoreCase("ASN.1")) {
            throw new InvalidParameterException("Format unsupported: " + format);
        }

        return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        if (params == null) {
            return null;
        }

        // Exact class match only, so a subclass of DHParameterSpec is rejected.
        if (paramSpec.equals(DHParameterSpec.class)) {
            return new DHParameterSpec(params.getP(), params.getG(), l);
        }

        throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        // Cleared up front so a spec rejected below leaves no stale parameters.
        params = null;
        l = 0;

        if (paramSpec instanceof DHParameterSpec) {
            DHParameterSpec dhParams = (DHParameterSpec)paramSpec;

            // The third DHParams value is derived as (p - 1) / 2; for example p = 23 gives 11.
            params = new DHParams(dhParams.getP(),
                                  dhParams.getG(),
                                  dhParams.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));

            l = dhParams.getL();

            return;
        }

        throw new InvalidParameterSpecException("Invalid parameter: " + paramSpec);
    }

    protected void engineInit(byte[] params)
        throws IOException
    {
        this.params = null;
        l = 0;

        // Null bytes leave the object empty instead of failing.
        if (params == null) {
            return;
        }

        // The bytes are read as a stream by DHParams; l stays 0 on this path.
        this.params = new DHParams(new ByteArrayInputStream(params));
    }

    protected void engineInit(byte[] params,
                              String format)
        throws IOException
    {
        if (!format.equalsIgnoreCase("ASN.1")) {
            throw new InvalidParameterException("Format unsupported: " + format);
        }

        engineInit(params);
    }

    protected String engineToString()
    {
        // Requires stored parameters, since params is dereferenced directly.
        return "DH Parameter={p=" + params.getP()
                + ", g=" + params.getG()
                + ", l=" + l + "}";
    }
}
