/*
 * Downloads a CRL through a URL connection for locations that TransporterFactory sends here.
 * getCRL() turns the stored cdpUrl string into a URL and delegates to getCRL(URL). That method
 * accepts only two protocol names from decodeString, opens the connection and parses the stream
 * with a CertificateFactory for a named provider. Every failure except an unsupported protocol
 * reaches the caller as TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FtpTransporter extends AbstractCRLDataTransporter {
	private static final byte[] encodedStrings = { 0x30, 0x5B, 0x48, -112, -37, 0x05, -11, 0x0F, 0x02, -5, -73, -10, 0x53, -78, -1, -5, 0x54, -83, -2, 0x05, 0x00, 0x01, -3, -2, 0x0F, 0x01, 0x36, -3, -3, 0x07, -14, 0x04, 0x2A, -7, 0x05, -9, -34, 0x03, -5, 0x05, 0x0C, -12, 0x03, 0x4C };
	private static int key = 0x9B;

	public FtpTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	public FtpTransporter(URL url) {
		super(url);
	}

	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int indexKey, int lengthKey, int seed) {
		// The length is 18-lengthKey and the first byte is seed+32. Each later byte subtracts
		// table[index] from the previous one, with the index starting at 36-indexKey and advancing
		// once per byte.
		int length = 18 - lengthKey;
		int value = seed + 32;
		byte[] table = FtpTransporter.encodedStrings;
		int index = 36 - indexKey;
		byte[] chars = new byte[length];
		int position;
		if(table == null) {
			index++;
			position = 0;
			value -= length;
		}
		else {
			position = 0;
		}

		while(true) {
			int next = position + 1;
			chars[position] = (byte) value;
			if(next == length) {
				return new String(chars, 0);
			}

			byte delta = table[index];
			index++;
			position = next;
			value -= delta;
		}
	}

	@Override
	public X509CRL getCRL() throws TransportException {
		try {
			// A malformed cdpUrl is wrapped as TransportException; a TransportException from the
			// delegate is logged again here and rethrown unchanged.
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

	public X509CRL getCRL(URL url) throws TransportException {
		String protocol = url.getProtocol();
		// The protocol is lower-cased before it is compared with either accepted name. If neither
		// matches, UnsupportedOperationException is thrown; it is unchecked and never becomes a
		// TransportException.
		if(!protocol.toLowerCase().equals(FtpTransporter.decodeString(FtpTransporter.encodedStrings[29] - 1, FtpTransporter.encodedStrings[7], 70))) {
			if(!protocol.toLowerCase().equals(FtpTransporter.decodeString(-FtpTransporter.encodedStrings[35], -FtpTransporter.encodedStrings[30], 70))) {
				StringBuilder message = new StringBuilder().append(FtpTransporter.decodeString(FtpTransporter.encodedStrings[20], -FtpTransporter.encodedStrings[35], FtpTransporter.encodedStrings[0]));
				// The message is a decoded prefix, then the rejected protocol, then a decoded
				// suffix.
				throw new UnsupportedOperationException(message.append(protocol).append(FtpTransporter.decodeString(FtpTransporter.key & 126, FtpTransporter.encodedStrings[20], FtpTransporter.encodedStrings[20])).toString());
			}
		}

		InputStream stream = null;
		try {
			// openConnection picks its handler from the URL's scheme, so the check above limits
			// which handlers this class reaches.
			stream = url.openConnection().getInputStream();
			// The two-argument getInstance names a provider, so a missing provider raises
			// NoSuchProviderException, which is wrapped below like the I/O and parsing failures.
			return (X509CRL) CertificateFactory.getInstance(FtpTransporter.decodeString(FtpTransporter.encodedStrings[31], FtpTransporter.encodedStrings[31] | 9, 56), FtpTransporter.decodeString(32, -FtpTransporter.encodedStrings[6], FtpTransporter.encodedStrings[32] - 1)).generateCRL(stream);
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
			// Closing runs on every path, and close failures are ignored so they cannot hide the
			// result or the original exception.
			if(stream != null) {
				try {
					stream.close();
				}
				catch(Exception e) {
				}
			}
		}
	}
}
