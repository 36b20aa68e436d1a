/*
 * Downloads a CRL through a URL connection and can send the crlformat string as a request
 * property. getCRL() converts the inherited cdpUrl string to a URL and delegates to getCRL(URL),
 * which accepts a single protocol name from decodeString. For that protocol it opens the
 * connection, sets the property when crlformat is non-null, and parses the response with a
 * CertificateFactory for a named provider. Any other protocol ends in
 * UnsupportedOperationException with one of two messages. I/O, parsing and provider failures
 * become TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * The Class HttpTransporter.
 */
public class HttpTransporter extends AbstractCRLDataTransporter {
	private static final byte[] encodedStrings = { 0x22, 0x0E, (byte) 0x9C, (byte) 0x8E, (byte) 0xDD, 0x07, (byte) 0xF7, 0x11, 0x04, (byte) 0xFD, (byte) 0xF6, 0x02, 0x06, (byte) 0xFF, (byte) 0xB9, (byte) 0xF8, 0x55, (byte) 0xB4, 0x01, (byte) 0xFD, 0x56, (byte) 0xAF, 0x00, 0x07, 0x02, 0x03, (byte) 0xFF, 0x00, 0x11, 0x03, 0x38, 0x2C, (byte) 0xFB, 0x07, (byte) 0xF9, (byte) 0xB9, (byte) 0xF8, 0x55, (byte) 0xB4, 0x01, (byte) 0xFD, 0x56, (byte) 0xAF, 0x00, 0x07, 0x02, 0x03, (byte) 0xFF, 0x00, 0x11, 0x03, 0x46, (byte) 0xA9, 0x16, (byte) 0xF3, 0x48, (byte) 0xD6, 0x03, (byte) 0xFC, 0x11, (byte) 0xF9, (byte) 0xFC, 0x49, (byte) 0xBB, (byte) 0xFD, 0x0B, 0x0D, (byte) 0xF6, 0x02, 0x06, (byte) 0xE0, 0x05, (byte) 0xFD, 0x07, 0x0E, (byte) 0xF6, 0x05, 0x4E };
	private static int key = 0xC0;

	/**
	 * Instantiates a new http transporter.
	 * 
	 * @param cdpUrl
	 *            the CDP url string
	 */
	public HttpTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * Instantiates a new http transporter.
	 * 
	 * @param crlformat
	 *            the crlformat string
	 */
	public HttpTransporter(String cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	/**
	 * Instantiates a new http transporter.
	 * 
	 * @param cdpUrl
	 *            the CDP url
	 */
	public HttpTransporter(URL cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * Instantiates a new http transporter.
	 * 
	 * @param cdpUrl
	 *            the CDP url
	 * @param crlformat
	 *            the crlformat
	 */
	public HttpTransporter(URL cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int seed, int lengthKey, int indexKey) {
		// The length is 22-lengthKey (lengthKey 20 gives two bytes) and the first byte is seed+32.
		// Each later byte is the previous one minus table[index] plus 2, with the index starting
		// at 70-indexKey and advancing once per byte.
		int index = 70 - indexKey;
		int length = 22 - lengthKey;
		int value = seed + 32;
		byte[] table = HttpTransporter.encodedStrings;
		byte[] chars = new byte[length];
		int last = length - 1;
		int position;
		if(table == null) {
			value = index++ - value + 2;
			position = 0;
		}
		else {
			position = 0;
		}

		while(true) {
			chars[position] = (byte) value;
			if(position == last) {
				return new String(chars, 0);
			}

			position++;
			byte delta = table[index];
			index++;
			value = value - delta + 2;
		}
	}

	@Override
	public X509CRL getCRL() throws TransportException {
		try {
			// A malformed cdpUrl becomes a TransportException, and a TransportException from
			// getCRL(URL) is logged again and rethrown unchanged. The unchecked
			// UnsupportedOperationException passes through untouched.
			return this.getCRL(new URL(this.cdpUrl));
		}
		catch(MalformedURLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch(TransportException e) {
			Debug.handleException(e);
			throw e;
		}
	}

	/**
	 * Gets the CRL.
	 * 
	 * @return X509CRL object of the CRL
	 * @throws TransportException
	 */
	public X509CRL getCRL(URL url) throws TransportException {
		String protocol = url.getProtocol();
		// The protocol is lower-cased before the comparison, so URLs with upper-case schemes still
		// take this path.
		if(protocol.toLowerCase().equals(HttpTransporter.decodeString(HttpTransporter.encodedStrings[55], HttpTransporter.encodedStrings[55] >>> 2, HttpTransporter.encodedStrings[25]))) {
			InputStream stream = null;
			try {
				URLConnection connection = url.openConnection();
				if(this.crlformat != null) {
					// The property name comes from decodeString and its value is crlformat as
					// given; when crlformat is null, no property is set.
					connection.setRequestProperty(HttpTransporter.decodeString(-HttpTransporter.encodedStrings[4], -HttpTransporter.encodedStrings[10], HttpTransporter.encodedStrings[1]), this.crlformat);
				}

				// getInstance... actually getInputStream connects, so the property must be set
				// before this call; URLConnection throws IllegalStateException for a property set
				// after connecting.
				stream = connection.getInputStream();
				// The two-argument getInstance names a provider, so a missing provider raises
				// NoSuchProviderException. That failure, like the I/O and parsing failures, is
				// logged and wrapped as TransportException.
				return (X509CRL) CertificateFactory.getInstance(HttpTransporter.decodeString(HttpTransporter.encodedStrings[30], HttpTransporter.encodedStrings[7], 39), HttpTransporter.decodeString(41, HttpTransporter.encodedStrings[1] + 1, 66)).generateCRL(stream);
			}
			catch(CertificateException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch(CRLException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch(NoSuchProviderException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			catch(IOException e) {
				Debug.handleException(e);
				throw new TransportException(e);
			}
			finally {
				// Once opened, the stream is closed on every path, and a failure while closing is
				// ignored so it cannot mask the result or the first exception.
				if(stream != null) {
					try {
						stream.close();
					}
					catch(Exception e) {
					}
				}
			}
		}

		// Both rejections begin with the same decoded prefix followed by the protocol. They differ
		// only in the decoded suffix, chosen by whether the protocol equals a second decoded name.
		if(url.getProtocol().toLowerCase().equals(HttpTransporter.decodeString(HttpTransporter.encodedStrings[55], HttpTransporter.encodedStrings[7], 60))) {
			throw new UnsupportedOperationException(HttpTransporter.decodeString(HttpTransporter.key >>> 2, HttpTransporter.encodedStrings[66], HttpTransporter.encodedStrings[22]) + protocol + HttpTransporter.decodeString(HttpTransporter.encodedStrings[22], HttpTransporter.encodedStrings[22], -HttpTransporter.encodedStrings[4]));
		}

		// Any protocol not handled above ends here; the exception is unchecked, so callers of
		// getCRL() see it directly rather than as TransportException.
		throw new UnsupportedOperationException(HttpTransporter.decodeString(HttpTransporter.key >>> 2, HttpTransporter.encodedStrings[66], HttpTransporter.encodedStrings[22]) + protocol + HttpTransporter.decodeString(HttpTransporter.encodedStrings[22], HttpTransporter.encodedStrings[8], HttpTransporter.encodedStrings[30]));
	}
}
