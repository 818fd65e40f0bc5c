/*
 * Compares the Ixvetro X.509 CertificateFactory with the JDK's SUN factory on fixed certificate
 * and CRL files. setUp registers the provider and creates both factories once; file loads a
 * resource and cert parses it with a chosen factory. Each test checks values that our factory
 * parses against the JDK's results or against values known from the files. The tests cover DER and
 * PEM input, extensions, signature and validity checks, PKCS#7 bundles, CRL revocations, RDN
 * encoding and equality, and the rejection of unrelated bytes.
 */
package com.ixvetro.jce.cert;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.jce.provider.Ixvetro;
import com.ixvetro.utils.Utils;

/**
 * Files under src/test/resources/certs were made once with openssl 3.0: a CA (RSA 1024,
 * critical basicConstraints CA pathlen 2 and keyUsage keyCertSign+cRLSign), two leaves it signs
 * with SHA256withRSA (serials 0x1001 and 0x1002), a self-signed DSA certificate, a CRL of the CA
 * revoking 0x1002 and 0x1003 (keyCompromise), "openssl crl2pkcs7" files of the chain and the CRL.
 */
public class CertificateFactoryTest {

    private static CertificateFactory ours, jdk;

    @BeforeClass
    public static void setUp() throws Exception {
        // The provider must be registered before getInstance can find it by the name "Ixvetro".
        Security.addProvider(new Ixvetro());
        ours = CertificateFactory.getInstance("X.509", "Ixvetro");
        jdk = CertificateFactory.getInstance("X.509", "SUN");
    }

    static byte[] file(String name) throws Exception {
        // The resource path is absolute under /certs; a missing file makes getResourceAsStream
        // return null, so readAllBytes fails.
        try (InputStream in = CertificateFactoryTest.class.getResourceAsStream("/certs/" + name)) {
            return in.readAllBytes();
        }
    }

    static X509Certificate cert(CertificateFactory cf, String name) throws Exception {
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(file(name)));
    }

    @Test
    public void leafReadsAsDerAndPemLikeTheJdk() throws Exception {
        byte[] der = file("leaf.der");
        // The PEM text has a header line before BEGIN, CRLF line endings and 64-character lines,
        // so the parser must skip leading text and accept CRLF.
        String pem = "Subject: leaf\r\nsome text\r\n-----BEGIN CERTIFICATE-----\r\n"
            + Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(der)
            + "\r\n-----END CERTIFICATE-----\r\n";
        X509Certificate expected = cert(jdk, "leaf.der");
        // The DER and PEM forms of one file must both yield the same certificate.
        X509Certificate[] read = {
            (X509Certificate) ours.generateCertificate(new ByteArrayInputStream(der)),
            (X509Certificate) ours.generateCertificate(
                new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
        };
        for (X509Certificate c : read) {
            assertEquals("CN=leaf.ixvetro.test,OU=Jobs,O=Ixvetro Test,C=US", c.getSubjectDN().toString());
            assertEquals("CN=Ixvetro Test CA,O=Ixvetro Test,C=US", c.getIssuerDN().toString());
            // With this provider, getName gives the common name alone, while toString gives the
            // full DN.
            assertEquals("leaf.ixvetro.test", c.getSubjectDN().getName());
            assertEquals(BigInteger.valueOf(0x1001), c.getSerialNumber());
            assertEquals(expected.getNotBefore(), c.getNotBefore());
            assertEquals(expected.getNotAfter(), c.getNotAfter());
            assertEquals("SHA256withRSA", c.getSigAlgName());
            assertEquals("1.2.840.113549.1.1.11", c.getSigAlgOID());
            assertEquals(3, c.getVersion());
            assertArrayEquals(expected.getPublicKey().getEncoded(), c.getPublicKey().getEncoded());
            assertArrayEquals(der, c.getEncoded());
            // This calls c.equals(expected), so our certificate must compare equal to the JDK's
            // object; Certificate equality compares the encoded forms.
            assertEquals(c, expected);
        }
    }

    @Test
    public void extensionsOfCaAndLeaf() throws Exception {
        X509Certificate ca = cert(ours, "ca.der");
        // The CA's basicConstraints path length of 2 is reported as is.
        assertEquals(2, ca.getBasicConstraints());
        boolean[] usage = ca.getKeyUsage();
        // Bits follow the X.509 KeyUsage numbering, in which 5 is keyCertSign and 6 is cRLSign;
        // every other bit must be false.
        for (int i = 0; i < usage.length; i++)
            assertEquals("bit " + i, i == 5 || i == 6, usage[i]);
        Set critical = new HashSet();
        critical.add("2.5.29.19");
        critical.add("2.5.29.15");
        // Exactly basicConstraints and keyUsage are critical, and both must be understood.
        assertEquals(critical, ca.getCriticalExtensionOIDs());
        assertFalse(ca.hasUnsupportedCriticalExtension());
        // A certificate that is not a CA reports -1.
        assertEquals(-1, cert(ours, "leaf.der").getBasicConstraints());
        assertEquals("CA without a path length", Integer.MAX_VALUE, cert(ours, "dsa.der").getBasicConstraints());
        // The value is the DER OCTET STRING around the extension's contents, as the JDK gives it.
        assertArrayEquals(cert(jdk, "ca.der").getExtensionValue("2.5.29.14"), ca.getExtensionValue("2.5.29.14"));
    }

    @Test
    public void verifyAndValidity() throws Exception {
        X509Certificate ca = cert(ours, "ca.der"), leaf = cert(ours, "leaf.der");
        // Verification with the issuer's key succeeds, while the leaf's own key must fail with
        // SignatureException.
        leaf.verify(ca.getPublicKey());
        try {
            leaf.verify(leaf.getPublicKey());
            fail("a wrong key verified");
        } catch (SignatureException expected) {
        }
        X509Certificate dsa = cert(ours, "dsa.der");
        assertEquals("SHA256withDSA", dsa.getSigAlgName());
        // The DSA certificate is self-signed, so its own key verifies it.
        dsa.verify(dsa.getPublicKey());

        // The three dates bracket the leaf's validity window, so each lands in a different branch
        // of checkValidity.
        leaf.checkValidity(new Date(1893456000000L)); // 2030-01-01
        try {
            leaf.checkValidity(new Date(946684800000L)); // 2000-01-01
            fail("valid before notBefore");
        } catch (CertificateNotYetValidException expected) {
        }
        try {
            leaf.checkValidity(new Date(4102444800000L)); // 2100-01-01
            fail("valid after notAfter");
        } catch (CertificateExpiredException expected) {
        }
    }

    @Test
    public void generateCertificatesFromDerAndPkcs7() throws Exception {
        // A single DER certificate gives a one-element collection.
        Collection one = ours.generateCertificates(new ByteArrayInputStream(file("leaf.der")));
        assertEquals(1, one.size());
        X509Certificate leaf = cert(jdk, "leaf.der"), ca = cert(jdk, "ca.der");
        Collection chain = ours.generateCertificates(new ByteArrayInputStream(file("chain.p7b")));
        assertEquals(2, chain.size());
        // contains relies on our certificates equaling the JDK-parsed ones.
        assertTrue(chain.contains(leaf) && chain.contains(ca));
        // ContentInfo of type data (1.2.840.113549.1.7.1) holding an empty OCTET STRING.
        byte[] data = {0x30, 0x0f, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
            0x01, 0x07, 0x01, (byte) 0xa0, 0x02, 0x04, 0x00};
        try {
            // A well-formed ContentInfo of the wrong content type must raise CertificateException.
            ours.generateCertificates(new ByteArrayInputStream(data));
            fail("a data content type was read");
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void crlReadsRevocationsAndVerifies() throws Exception {
        // Both factories parse the same bytes, so every JDK value serves as the expected one.
        X509CRL crl = (X509CRL) ours.generateCRL(new ByteArrayInputStream(file("crl.der")));
        X509CRL expected = (X509CRL) jdk.generateCRL(new ByteArrayInputStream(file("crl.der")));
        assertEquals("CN=Ixvetro Test CA,O=Ixvetro Test,C=US", crl.getIssuerDN().toString());
        assertEquals(expected.getThisUpdate(), crl.getThisUpdate());
        assertEquals(expected.getNextUpdate(), crl.getNextUpdate());
        // A CRL that carries extensions is version 2.
        assertEquals(2, crl.getVersion());
        assertEquals(expected.getRevokedCertificate(BigInteger.valueOf(0x1003)).getRevocationDate(),
            crl.getRevokedCertificate(BigInteger.valueOf(0x1003)).getRevocationDate());
        assertEquals(2, crl.getRevokedCertificates().size());
        assertArrayEquals(expected.getExtensionValue("2.5.29.20"), crl.getExtensionValue("2.5.29.20"));
        assertEquals(CRLReason.KEY_COMPROMISE,
            crl.getRevokedCertificate(BigInteger.valueOf(0x1003)).getRevocationReason());
        assertTrue(crl.isRevoked(cert(jdk, "revoked.der")));
        // isRevoked looks up the certificate's serial; leaf.der has 0x1001, which the CRL does not
        // list.
        assertFalse(crl.isRevoked(cert(jdk, "leaf.der")));
        crl.verify(cert(jdk, "ca.der").getPublicKey());
        try {
            crl.verify(cert(jdk, "leaf.der").getPublicKey());
            fail("a wrong key verified");
        } catch (SignatureException e) {
        }

        Collection crls = ours.generateCRLs(new ByteArrayInputStream(file("crl.p7b")));
        assertEquals(1, crls.size());
        Iterator it = crls.iterator();
        // The CRL taken from the PKCS#7 bundle must re-encode to crl.der byte for byte.
        assertArrayEquals(file("crl.der"), ((X509CRL) it.next()).getEncoded());
    }

    @Test
    public void builtRdnEncodesAndEqualRdnsHashAlike() throws Exception {
        ASN1String us = new ASN1String(new ByteArrayInputStream(new byte[] { 0x13, 2, 'U', 'S' }));
        X500RDN built = new X500RDN(X500RDN.id_at_countryName, us);
        byte[] der = { 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x06, 0x13, 0x02, 'U', 'S' };
        assertArrayEquals(der, Utils.toBytes(built));
        // PrintableStrings that differ in case only are equal, so the hash codes must be too.
        der[11] = 'u';
        X500RDN read = new X500RDN(new ByteArrayInputStream(der));
        // Equality and hash codes are both checked, since hashed collections need the two to
        // agree.
        assertEquals(built, read);
        assertEquals(built.hashCode(), read.hashCode());
    }

    @Test
    public void neitherDerNorPemIsRefused() throws Exception {
        byte[] junk = "this is not a certificate".getBytes(StandardCharsets.US_ASCII);
        try {
            // Bytes that are neither DER nor PEM must raise CertificateException rather than yield
            // a certificate.
            ours.generateCertificate(new ByteArrayInputStream(junk));
            fail("junk was read");
        } catch (CertificateException expected) {
        }
    }
}
