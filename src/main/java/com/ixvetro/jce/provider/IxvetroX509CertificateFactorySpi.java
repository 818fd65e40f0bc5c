package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1ConstructedInputStream;
import com.ixvetro.ASN1.ASN1Header;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.ASN1.ASN1SetInputStream;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.jce.cert.CRLImpl;
import com.ixvetro.jce.cert.X509Impl;
import com.ixvetro.utils.UnsyncByteArrayOutputStream;
import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Vector;

/**
* A certificate factory for X.509 certificates.
* 
* @see java.security.cert
*/

public class IxvetroX509CertificateFactorySpi extends
						java.security.cert.CertificateFactorySpi
{
	/**
	 * PKCS#7 signedData content type, the only container accepted besides a bare DER SEQUENCE.
	 */
	private final static ASN1ObjectID signedDataOID = 
		new ASN1ObjectID (ASN1Utils.pkcsID, 7, 2);

/** Returns an X.509 certificate object, initialized with the data
* from the input stream.
*
* @param inStream the input stream with certificate data. If the stream
* is not base64 encoded, no line termination characters should present.
*
* @return a certificate object initialized with the data from <tt>inStream</tt>
*
* @exception CertificateException on parsing errors.
*/
	public java.security.cert.Certificate engineGenerateCertificate
		(InputStream inStream) throws java.security.cert.CertificateException
	{
		try {
			// Non-DER input is treated as PEM and base64-decoded first.
			return new X509Impl (checkAndDecodeStream (inStream));
		} catch (IOException ex) {
			throw new java.security.cert.CertificateException (ex.toString ());
		}
	}

	/** Returns a collection of X.509 certificates, initialized with the data
	* from the input stream.
	*
	* @param inStream the input stream with certificate data. It may contain
	* a single DER encoded certificate or a PKCS#7 signedData object, either
	* DER encoded or base64 (PEM) encoded.
	*
	* @return a collection of <tt>java.security.cert.Certificate</tt> objects; 
	*         null if no certificates present
	*
	* @exception CertificateException on parsing errors
	*/
	public java.util.Collection engineGenerateCertificates
		(InputStream inStream) throws java.security.cert.CertificateException
	{
		try {
			Vector collection = null;
			InputStream in = checkAndDecodeStream (inStream);
			
			ASN1Header header = new ASN1Header (in);
			int tagOctet = Utils.inputByte (in) & 0xff;
			// A certificate's first element is itself a SEQUENCE (tag 16), while a ContentInfo
			// starts with an OID (tag 6). Peeking this octet tells the two apart.
			int tag = tagOctet & 0x1f;			
			
			// Put back what we consumed from the input stream (header + tag)
			UnsyncByteArrayOutputStream bos = new
									UnsyncByteArrayOutputStream
									(header.length() + 1);			
			// The header and peeked octet go back in front of the rest, so parsers see the
			// complete encoding.
			header.output (bos);
			bos.write (tagOctet);						
			
			InputStream is = new
							SequenceInputStream (new
							ByteArrayInputStream
							(bos.toByteArray()), in);
			
			// SEQUENCE: a single certificate
			if (tag == 16)
			{							
				collection = new Vector ();
				collection.addElement (new X509Impl (is));
				return collection;
			}
			
			// Otherwise the input is read as a ContentInfo: a content type OID, then optional [0]
			// content.
			ASN1SequenceInputStream ci = 
				new ASN1SequenceInputStream (is);			
			ASN1ObjectID thisContentType = new ASN1ObjectID (ci);
			if (!thisContentType.equals (signedDataOID))
				throw new java.security.cert.CertificateException
				    ("Invalid content type:" + thisContentType +
				     ". Only SignedData content type supported");
			
			// A signedData with no content returns null.
			if (ci.hasMoreData ())			  
			{
				ASN1ConstructedInputStream cic = 
					new ASN1ConstructedInputStream (ci, 0);
				ASN1SequenceInputStream sd = 
					new ASN1SequenceInputStream (cic);
				
				ASN1Integer version = new ASN1Integer (sd);
				// Only signedData versions 1 and 3 are accepted.
				if (! (version.equals (1) || version.equals (3)))
					throw new IOException ("Expected Version 1 or 3 But Got " +
						                       version.getValue ());
				
				ASN1SetInputStream da = new ASN1SetInputStream (sd);
				// The digestAlgorithms set is skipped unread.
				da.terminate (true);
				
				// Skip the encapsulated content info
				new ASN1Sequence (sd);
				
				if (sd.getCurrentTag() == 0)
				{
				    // The certificates field is implicitly tagged [0]; retagging it as 17 lets it
				    // be read as a SET.
				    sd.setCurrentTag (17);
					collection = new Vector ();
					
					ASN1SetInputStream certs = new ASN1SetInputStream (sd);				
					// Reads until the set is exhausted. An empty [0] yields an empty collection,
					// an absent one yields null.
					while (certs.hasMoreData())
						collection.addElement (new X509Impl (certs));
					certs.terminate ();	
				}
													
				// Terminating the enclosing streams skips the remaining fields, such as CRLs and
				// signerInfos.
				sd.terminate (true);
				cic.terminate(true);
			}
			ci.terminate(true);
			
			return collection;
		}
		catch (IOException ex)
		{
			throw new java.security.cert.CertificateException (ex.toString ());
		}
	}
	
	/** Returns a certificate revocation list (CRL) object, initialized with
	* the data from the input stream.
	*
	* @param inStream the input stream with certificate revocation list data.
	* If the stream is not base64 encoded, no line termination characters 
	* should present. Cannot be null.
	*
	* @return a certificate revocation list (CRL) object, initialized with
	* the data from the input stream <tt>inStream</tt>
	*
	* @exception CRLException on parsing errors.
	*/
		
	public CRL engineGenerateCRL (InputStream inStream) throws CRLException
	{
		try {
			// Unlike certificates, CRL input gets no PEM check and is parsed as DER directly.
			return new CRLImpl (inStream);
		} catch (IOException ex) {
			throw new CRLException (ex.toString ());
		}
	}

	/** Returns a collection of certificate revocation list (CRL) objects,
	* initialized with the data from the input stream.
	*
	* @param inStream the input stream with CRL data. Cannot be null.
	*
	* @return a collection of certificate revocation list (CRL) 
	*  objects, initialized with the data from the input stream; null if
	*  no CRLs present
	*
	* @exception CRLException on parsing errors.
	*/
	public java.util.Collection engineGenerateCRLs (InputStream inStream)
	                                throws CRLException
	{
		try {
			Vector collection = null;
			
			// Same peek-and-push-back as for certificates; a tag of 16 means a bare CRL.
			ASN1Header header = new ASN1Header (inStream);
			int tagOctet = Utils.inputByte (inStream) & 0xff;
			int tag = tagOctet & 0x1f;			
			
			// Put back what we consumed from the input stream (header + tag)
			UnsyncByteArrayOutputStream bos = new 
					UnsyncByteArrayOutputStream (header.length() + 1);			
			header.output (bos);
			bos.write (tagOctet);						
			
			InputStream is = new SequenceInputStream 
				(new ByteArrayInputStream(bos.toByteArray()), inStream);
			
			// SEQUENCE: a single CRL
			if (tag == 16)
			{							
				collection = new Vector ();
				collection.addElement (new CRLImpl (is));
				return collection;
			}
			
			ASN1SequenceInputStream ci = new ASN1SequenceInputStream (is);		
			ASN1ObjectID thisContentType = new ASN1ObjectID (ci);
			if (!thisContentType.equals (signedDataOID))
				throw new CRLException
                    ("Invalid content type:" + thisContentType +
				     ". Only SignedData content type supported");
			
			if (ci.hasMoreData ())			
			{
				ASN1ConstructedInputStream cic = new 
                    ASN1ConstructedInputStream (ci, 0);
				ASN1SequenceInputStream sd = new 
                    ASN1SequenceInputStream (cic);
				
				ASN1Integer version = new ASN1Integer (sd);
				if (!(version.equals (1) || version.equals (3)))
					throw new IOException ("Expected Version 1 or 3 But Got " +
						                       version.getValue ());
				
				ASN1SetInputStream da = new ASN1SetInputStream (sd);
				da.terminate (true);
				
				// Skip the encapsulated content info
				new ASN1Sequence (sd);
				
				// Skip the certificates, if any
				if (sd.getCurrentTag() == 0)
					{
				     // The certificates [0] set, when present, is consumed so the CRLs field can
				     // be reached.
				     sd.setCurrentTag (17);
					 ASN1SetInputStream certs = new ASN1SetInputStream (sd);				
					 certs.terminate (true);
					 
					}
				
				// The crls field is implicitly tagged [1]; it is likewise retagged as a SET.
				if (sd.getCurrentTag () == 1)
					{
					sd.setCurrentTag (17);
					collection = new Vector ();
				
					ASN1SetInputStream crls = new ASN1SetInputStream (sd);				
					while (crls.hasMoreData())
						collection.addElement (new CRLImpl(crls));
					crls.terminate ();	
				}
													
				sd.terminate (true);
				cic.terminate(true);
			}
			
			ci.terminate(true);
			
			// null when the signedData carries no crls field.
			return collection;
		}
		catch (IOException ex)
		{
			throw new CRLException (ex.toString ());
		}
	}
	
/** Performs format check to see if the stream is DER encoded.
* If it is not, the stream is read as PEM and its base64 content
* is decoded and returned as a new stream.
*
* @param inStream input stream to process
* @return initial stream if it is DER encoded, otherwise a stream over
*         the decoded base64 data
*
* @exception IOException if an I/O error occurs
*/
	private static InputStream
							checkAndDecodeStream (InputStream inStream) throws
								IOException
	{
		// Only the first octet is read to choose between DER and PEM; it is pushed back just
		// below.
		int tagOctet = Utils.inputByte(inStream) & 0xff;
		int tagClass = tagOctet & 0xc0;
		int tag = tagOctet & 0x1f;
		byte[] array = new byte[1];
		array[0] = (byte) tagOctet;
		InputStream is = new SequenceInputStream
			(new ByteArrayInputStream (array), inStream);
		
		// DER means universal class with tag 16, e.g. octet 0x30 gives class 0 and tag 16.
		// Anything else is read as text.
		if (tag != 16 || tagClass != 0)
		{
			// The stream is not DER encoded.
			// Strip away line termination characters.
			java.io.BufferedReader pemIS = new java.io.BufferedReader
				(new java.io.InputStreamReader (is));
			StringBuffer pemBuf = new StringBuffer ();
			
			String line;
			boolean started = false;
			while ((line = pemIS.readLine()) != null)
			{
				// Lines before a "-----BEGIN" line are skipped. The line must start and end with
				// five dashes and have "BEGIN" at characters 5-9.
				if (!started)
				{
					// Try to see if the stream is PEM encoded
					if (line.startsWith ("-----") && line.endsWith ("-----")
					&& line.substring (5, 10).equals ("BEGIN"))
						started = true;
					continue;
				}

				if (line.length() == 0)
					continue;

				// The first dash line after BEGIN is taken as the end, and the rest of the stream
				// is ignored.
				if (line.startsWith ("-----"))
					break;

				// Trailing whitespace, including a carriage return, is trimmed before base64
				// decoding.
				int end = line.length() - 1;
				while (end >= 0 && Character.isWhitespace(line.charAt(end)))
					end--;
				pemBuf.append (line.substring (0, end + 1));
			}
			byte[] decoded = java.util.Base64.getMimeDecoder ().decode (pemBuf.toString());
			return new java.io.ByteArrayInputStream (decoded);
		}
		return is;
	}
}
