/*
 * Writes a signed license file to a stream. On the first call a template section is read from a
 * resource in the local jar and cached; later calls reuse the cached text, or an empty string if
 * it could not be read. Each call then computes a signature from the issue time, the user id and
 * the license data bytes. It writes the template, fixed lines rebuilt by decodeString, the license
 * data and the signature, in that order.
 */
package com.lordara.license.core;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

final class LicenseWriter {

	/**
	 * Template text cached by the first writeLicense call. It becomes "" when loading fails, so
	 * later calls do not try again.
	 */
	private String licenseText = null;
	private String licenseData = null;
	/**
	 * Signature computed by the most recent writeLicense call.
	 */
	private String signature = null;
	
	LicenseWriter(String licenseData) {	
		this.licenseData = licenseData;
	}	

	private static final byte[] table = {
		124, -60, -61, -3, 47, -18, -10, -1, -21, 11, -7, -11, -21, -47, -60, -21, 53, -11,
		-14, -6, 1, -3, -22, -9, -63, 59, -6, -11, -19, 9, -26, 9, -9, -61, -60, -21, 63, -25, 5, -7, -18, -2, -9,
		-56, -60, 40, -11, -14, -6, 1, -3, -22, -9, -63, 59, -6, -11, -19, 9, -26, 9, -9, -61, -60, -21, 60, -18,
		-10, -1, -21, 11, -7, -11, -21, -47, -6, -21, -9, -7, -7, -5, -3, -17, -21, 49, -11, -12, -5, -46, 36, -11,
		-12, -5, -46, -12, -6, -10, 0, 50, -25, 5, -7, -18, -2, -9, -56, -60 };
	private static int seed = 169;
	/**
	 * The result has lastIndex + 1 bytes, and the first byte is 112 - 2 * valueDelta. Each later
	 * byte adds table[pos] + 8, with pos starting at offset + 5; for example, lastIndex 20 gives
	 * 21 bytes. String(byte[], 0) sets each char's high byte to zero, so every byte maps to one
	 * char from 0 to 255.
	 */
	private static String decodeString(int lastIndex, int offset, int valueDelta) {	
		int pos = offset + 4;
		int length = lastIndex + 1;
		byte[] table = LicenseWriter.table;
		int key = 112 - valueDelta * 2;
		byte[] result = new byte[length];
		int i;
		if (table == null) {
			key = pos + length + 8;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			pos++;
			int next = i + 1;
			result[i] = (byte) key;
			if (next == length) {
				return new String(result, 0);
			}
			key = key + table[pos] + 8;
			i = next;
		}
	}
			
	/**
	 * Skips lines up to one exactly equal to startLine, then collects each line followed by
	 * lineSuffix until endLine. It returns null if the input ends before either marker.
	 */
	private static StringBuffer readSection( BufferedReader reader, String startLine, String endLine, String lineSuffix ) throws IOException{
		StringBuffer result = new StringBuffer();
		
		String line;
		while (true) {
			line = reader.readLine();
			if (line == null) {
				return null;
			}
			
			if (line.equals(startLine))
				break;
		}
		
		do {
			line = reader.readLine();
			if (line == null) {
				return null;
			}
			
			if (line.equals(endLine)) {
				break;
			}
			
			result.append(line + lineSuffix);
		} while( true );
		
		// The trailing suffix is dropped only when the buffer is longer than it. For example, a
		// section holding one empty line with a 2-char suffix has length 2, which is not greater
		// than 2, so the suffix stays.
		if (result.length() > lineSuffix.length()) {
			result.delete(result.length() - lineSuffix.length(), result.length());
		}

		return result;
	}
		
	final void writeLicense( long issueTime, String userId, OutputStream os ) throws CryptoException, IOException {
		if (this.licenseText == null) {
			InputStream jin = null;
			
			jin = LocalSystem.getLocalJarInputStream(decodeString( seed & 0x1e, 70, table[97] ));
			if (jin != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(jin));
				// Any failure here, including a missing marker, is swallowed and leaves
				// licenseText null, so the empty template below applies.
				try {
					String startLine = decodeString( table[38], seed >>> 1, -table[30] );
					String endLine = decodeString( -table[19], -table[19] | 0x48, -table[30] );
					String lineSuffix = decodeString( table[97], table[7], table[7] & 0x33 );		
					StringBuffer tmp = readSection(reader, startLine, endLine, lineSuffix);
					if (tmp == null) {
						throw new IOException();
					}
					
					String template = tmp.toString();
					if(template == null) {
						throw new IOException();
					}
					
					this.licenseText = template;
				} catch (Exception e) {
				} finally {
					try {
						jin.close();
					} catch (Exception e) {
					}
				}
			}
			
			if (this.licenseText == null) {
				this.licenseText = "";
			}
		}

		// Signing uses String.getBytes, so the platform default charset affects the signed bytes,
		// and also the bytes written below.
		signature = CryptoService.getSignature( issueTime, userId, this.licenseData.getBytes() );

		// The caller owns os; it is neither flushed nor closed here.
		os.write( licenseText.getBytes() );
		os.write( decodeString( table[97], table[7], table[7] & 0x33 ).getBytes() );
		os.write( decodeString( table[29], table[29] | 0x54, -table[30] ).getBytes() );
		os.write( decodeString( table[38]-1, 89, 31 ).getBytes() );
		os.write( decodeString( table[97], table[7], table[7] & 0x33 ).getBytes() );
		os.write( decodeString( -table[6], -table[6] | 0x14, -table[30] ).getBytes() );
		os.write( decodeString( -table[28], table[45], -table[30]).getBytes() );
		os.write( licenseData.getBytes() );
		os.write( decodeString( 20, -table[6], -table[30] ).getBytes() );
		os.write( decodeString( table[9], table[7], -table[30] ).getBytes() );
		os.write( signature.getBytes() );
		os.write( decodeString( table[97], table[7], table[7] & 0x33 ).getBytes() );
		os.write( decodeString( table[9], table[25], -table[30] ).getBytes() );
	}

}
