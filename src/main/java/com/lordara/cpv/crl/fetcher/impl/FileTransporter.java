/*
 * Reads a CRL from a local file whose path is the inherited cdpUrl string. The file is parsed with
 * a CertificateFactory whose type and provider names come from decodeString. Only the String
 * constructor is usable; the URL constructor always throws UnsupportedOperationException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FileTransporter extends AbstractCRLDataTransporter {
	private static final byte[] encodedStrings = { 0x59, 0x6B, (byte) 0xC9, 0x12, 0x25, (byte) 0xFB, 0x0B, (byte) 0xF1, (byte) 0xFE, 0x05, 0x21, 0x05, (byte) 0xAC, 0x53, 0x02, (byte) 0xFB, 0x00, (byte) 0xFF, 0x03, 0x02, (byte) 0xF1, (byte) 0xFF, (byte) 0xD6, 0x07, (byte) 0xFB, 0x09 };

	/**
	 * Constructor for FileTransporter.java
	 */
	public FileTransporter(String filePath) {
		super(filePath);
	}

	public FileTransporter(URL cdpUrl) {
		throw new UnsupportedOperationException(FileTransporter.decodeString(FileTransporter.encodedStrings[9] - 1, FileTransporter.encodedStrings[14], -FileTransporter.encodedStrings[17]));
	}

	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int lengthKey, int indexKey, int seed) {
		byte[] table = FileTransporter.encodedStrings;
		// The length is lengthKey*2+5 (lengthKey 0 gives five bytes) and the first byte is
		// seed*5+73. Each following byte adds table[index] to the previous one, with the index
		// starting at 22-indexKey*6 and advancing once per byte.
		int length = lengthKey * 2 + 5;
		int index = 22 - indexKey * 6;
		int value = seed * 5 + 73;
		byte[] chars = new byte[length];
		int position;
		if(table == null) {
			int next = index;
			next++;
			position = 0;
			value = index + value;
			index = next;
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
			value = delta + value;
		}
	}

	@Override
	public X509CRL getCRL() throws TransportException {
		FileInputStream stream = null;
		try {
			// cdpUrl is opened as a filesystem path, not parsed as a URL.
			stream = new FileInputStream(this.cdpUrl);
			// The two-argument getInstance names a security provider, so a missing provider raises
			// NoSuchProviderException, which is wrapped like the other failures.
			CertificateFactory factory = CertificateFactory.getInstance(FileTransporter.decodeString(FileTransporter.encodedStrings[16], FileTransporter.encodedStrings[16], FileTransporter.encodedStrings[18]), FileTransporter.decodeString(-FileTransporter.encodedStrings[17], FileTransporter.encodedStrings[18], FileTransporter.encodedStrings[16]));
			return (X509CRL) factory.generateCRL(stream);
		}
		catch(FileNotFoundException e) {
			// Each checked failure is logged and rethrown as TransportException, so callers handle
			// a single exception type.
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch(CertificateException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch(NoSuchProviderException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch(CRLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		finally {
			// The stream is closed on every path, and a failure while closing is ignored so it
			// cannot replace the result or the original exception.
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
