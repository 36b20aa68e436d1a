package com.lordara.inibase.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Key blobs on the in-memory PKCS#11 stand-in token. A key blob is inserted
 * (and replaced) on the token; encrypting with it stops at the IV: the added Hex.parseHexaString
 * gives null for the string the code builds at run time, so the token refuses the mechanism.
 */
public class HsmJobsTest {

	@Test
	public void insertsKeyBlobsAndStopsAtTheIv() throws Exception {
		assertNotNull(InitializedPKCS11.getInstance("test-token", 1, "1234").getSession());
		KeyBlobHandler handler = KeyBlobHandler.getInstance(1, "test-token", "1234");
		ResKeyBlob inserted = handler.insertKeyBlob("0123456789abcdefghijklmn".getBytes(), "DEK");
		ResKeyBlob replaced = handler.insertKeyBlob("nmlkjihgfedcba9876543210".getBytes(), "DEK");
		assertEquals(inserted.getRescode(), replaced.getRescode());

		ResKeyBlob enc = handler.encryptData("key blob payload".getBytes(), "DEK");
		assertNull(enc.getResdata());
		assertFalse(inserted.getRescode().equals(enc.getRescode()));
	}
}
