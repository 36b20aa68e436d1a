/*
 * Tests Base64 encoding and decoding through ASN1Util and Base64InputStream. It checks that
 * wrapped output decodes back despite inserted whitespace, that padded tails equal the JDK
 * encoder's output, and that malformed input is refused with Base64Exception.
 */
package com.lordara.license.crypto.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

import com.lordara.TestFiles;

public class Base64StreamTest {

	/** The mail reader's body path: line-broken Base64 with stray characters ignored. */
	@Test
	public void mailBodyDecodesWithLineBreaksAndIgnoredCharacters() throws IOException {
		byte[] body = new byte[200];
		new Random(7).nextBytes(body);
		String wrapped = new String(ASN1Util.encodeBase64(body, true));
		// With wrapping on, the first break comes after 64 characters; 200 bytes encode to 268
		// characters, so the text spans several lines.
		assertEquals(64, wrapped.indexOf('\n'));
		// Each break becomes CR LF plus a space, and a tab is put in front, so the stream must
		// skip all three kinds of character.
		String noisy = "\t" + wrapped.replace("\n", "\r\n ");
		assertArrayEquals(body, TestFiles.readAll(new Base64InputStream(new ByteArrayInputStream(noisy.getBytes()), true), 7));
	}

	/** Padding of every tail length, as produced by flush without close, matches the JDK's encoding. */
	@Test
	public void encodingPadsEveryTailLengthAndRoundTrips() throws IOException {
		// Lengths 0 to 5 reach each tail twice: 1 and 4 bytes end in "==", 2 and 5 in "=", and 0
		// and 3 need no padding.
		for (int len = 0; len <= 5; len++) {
			byte[] data = new byte[len];
			new Random(len).nextBytes(data);
			byte[] encoded = ASN1Util.encodeBase64(data);
			assertEquals(Base64.getEncoder().encodeToString(data), new String(encoded));
			assertArrayEquals(data, ASN1Util.decodeBase64(encoded));
		}
	}

	@Test
	public void invalidOrTruncatedInputIsRefused() {
		// The three strings hold a character outside the alphabet, a length that is not a multiple
		// of four, and data after padding.
		String[] bad = { "QU!D", "QUJDR", "QQ=A" };
		for (String s : bad) {
			try {
				ASN1Util.decodeBase64(s.getBytes());
				fail(s);
			} catch (Base64Exception expected) {
			}
		}
	}
}
