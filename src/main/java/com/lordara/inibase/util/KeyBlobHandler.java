/*
 * Manages symmetric keys held on a PKCS#11 token, and runs encryption and decryption on that token
 * for callers that name keys by label. getInstance creates one shared instance and stores its
 * first arguments in static fields. initialize then opens a logged-in session and a second session
 * used to find, create and destroy objects. Each encrypt or decrypt call gets its key through
 * findSecretKeyBlob, which checks a static cache of one DESede key and one SEED key before
 * searching. It then opens a short-lived session for the operation and closes it in a finally
 * block. Results and failures come back as ResKeyBlob result codes, and decodeString rebuilds
 * every literal text at run time from one byte table.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.DESedeKey;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.SEEDKey;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public final class KeyBlobHandler {

	/**
	 * The device name, slot index and PIN are static even though the constructor sets them.
	 * initialize reads them each time it runs, including when getInstance runs it again.
	 */
	private static String deviceName;  
	private static int slotIndex;
	private static String pin;
	
	/**
	 * Only initialize sets these two fields, so they are null until it has run. Every operation
	 * opens its own session from token.
	 */
	private static Token token;
	private static Device device;

	/**
	 * These package-private sessions are shared by all instances. The three-argument insertKeyBlob
	 * uses loginSession for bulk deletion, and objectSession does every other find, create and
	 * destroy. getInstance calls initialize again when either session is null.
	 */
	static Session loginSession;
	static Session objectSession;
	
	/**
	 * Once set, findSecretKeyBlob returns this key for any label without searching. It is replaced
	 * only when a DESede object is created, or found while it is still null. No code here resets
	 * it to null.
	 */
	private static DESedeKey cachedDesKey = null;
	/**
	 * Set by a lookup with the exact name that selects SEED_ECB, or by creating a SEED key. The
	 * SEED CBC lookups read it but never fill it.
	 */
	private static SEEDKey cachedSeedKey = null;
	
	/**
	 * The constructor writes static fields through this, so every construction changes the device,
	 * slot and PIN that initialize uses for the whole class.
	 */
	public KeyBlobHandler(int slotIndex, String deviceName, String serPin) {
		this.slotIndex=slotIndex;
		this.deviceName=deviceName;
		this.pin=serPin;
	}
	
	// Rebuilds a string stored as byte deltas in encodedStrings
	private static String decodeString(int lastIndex, int position, int start) {
		// Each output byte is a running sum. The first byte is start + 10, and each later byte
		// adds table[index] - 2, reading forward from table index 868 - position. So position
		// picks where a string begins, and lastIndex + 1 is its length.
		int value = start + 10;
		int index = 867 - position;
		byte[] table = encodedStrings;
		int length = lastIndex + 1;
		byte[] decoded = new byte[length];
		int count;
		// Static fields are initialised in the order they appear, and encodedStrings comes before
		// IV and IV_SPEC. So the table is already filled when their initialisers call this method.
		if (table == null) {
			value = index + length - 2;
			count = 0;
		} else {
			count = 0;
		}
		
		while (true) {
			index++;
			int next = count + 1;
			decoded[count] = (byte) value;
			if (next == length) {
				// The String(byte[], int hibyte) constructor with hibyte 0 turns each byte b into
				// the char b & 0xFF. No charset is involved, and every char falls in the range 0
				// to 255.
				return new String(decoded, 0);
			}
			// value is an int, but it is cast to byte when stored, so only the low 8 bits of each
			// running sum reach the output.
			value = value + table[index] - 2;
			count = next;
		}
	}
	
	/**
	 * Only decodeString reads this table, and the positions and lengths passed at each call site
	 * depend on its exact layout. Inserting or removing an entry shifts every string that begins
	 * after it.
	 */
	private final static byte[] encodedStrings = { 68, -48, 37, -17, 9, -7, 2, -74,
		77, -4, 22, 39, -3, 13, -13, 0, 7, -1, 2, 4, -1,
		2, 3, -1, 2, 2, 2, 61, 10, 8, 9, -6,
		-1, 15, -28, 19, 16, 3, -21, -59, 69, 8,
		9, -6, -1, 15, -28, 19, 16, 3, -82, 75, 12,
		-81, 16, 2, 2, -12, 2, 15, -11, 49, -2, -41,
		15, -11, 2, 2, 2, 11, 3, 0, 17, 9,
		-7, 6, -49, 47, -8, -25, 39, 7, -12, 15,
		4, -39, 28, 22, -53, 44, 5, -11, -3,
		-59, 67, 7, 16, -13, 15, -80, 70, 3,
		0, 17, 9, -7, 6, -13, 1, -66, 42,
		-1, 21, -54, 77, -4, 22, -87, 61, 24,
		2, 61, 16, 7, 7, -12, 15, 4, -39,
		28, 22, -53, 44, 5, -11, -3, 11, 3,
		0, 17, 9, -7, 6, -49, 47, -8, -25,
		39, 7, -12, 15, 4, -39, 28, 22, -53,
		44, 5, -11, -3, -59, 68, 5, 3, 11,
		5, -11, -67, 82, -13, 19, -7, 13, 7,
		-87, 68, 9, 13, -82, 69, 7, -1, 0,
		10, -73, 61, -12, 2, 1, 29, -26, 1,
		3, 30, -13, -13, 5, 2, 61, 10, 8,
		9, -6, -1, 15, -28, 19, 16, 3, -21,
		-59, 82, -13, 19, -7, 13, 7, -87, 68,
		9, 13, -82, 69, 7, -1, 0, 10, -73,
		61, 2, 5, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, -47, -10, 68, 25, -3,
		-13, 16, -81, 78, -5, 11, -5, 15, -10,
		-70, 61, 45, -4, 22, -55, 46, 5, -12,
		5, -34, 36, 12, 5, -11, -32, 53, 4,
		-16, 2, 4, 16, 2, -48, 2, 1, 2,
		2, 2, 11, 3, 0, 17, 9, -7, 6,
		-49, 47, -8, -25, 39, 7, -12, 15, 4,
		-39, 28, 22, -53, 44, 5, -11, -3, -59,
		47, 36, -9, 7, -1, 5, -2, 1, -66,
		45, -4, 22, -55, 42, -1, 21, -54, 61,
		1, 2, 2, -12, 2, 1, 29, -26, 1,
		3, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 38, 3, 16, -30, -17, 45,
		-4, 22, -55, 46, 5, -12, 5, -34, 36,
		12, 5, -11, -32, 53, 4, -16, 2, 4,
		16, 2, -48, 2, 1, 2, 2, 2, 7,
		-3, 13, -13, 0, 7, -38, 50, -2, 11,
		-12, 4, 7, -30, 2, -12, 2, 1, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 42, -1, 9, 2, 5, -44, 1, 42,
		13, -4, -42, 1, 2, 28, -11, -2, -7,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, -2, 2, 2, -2,
		2, 3, -2, 2, 4, 2, 61, 10, 8,
		9, -6, -1, 15, -28, 19, 16, 3, -21,
		-59, 69, 8, 9, -6, -1, 15, -28, 19,
		16, 3, -82, 75, 12, -81, 16, 2, 2,
		-12, 2, 2, 32, 2, 2, -28, 57, 29,
		-1, 1, -5, -69, 70, 3, 0, 17, 9,
		-7, 6, -9, 8, 1, -75, 2, 1, 30,
		2, 2, -26, 2, 2, 2, 2, 2, 2,
		1, 2, 5, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 61, 10, 8, 9, -6, -1, 15, -28,
		19, 16, 3, -21, -59, 70, -1, 21, -17,
		-63, 61, 2, 61, 10, 8, 9, -6, -1,
		15, -28, 19, 16, 3, -21, -59, 86, -13,
		16, 3, -82, 70, 3, 0, -65, 81, 8,
		1, 3, -3, 7, 1, -82, 28, -24, 3,
		16, 20, 1, 3, 11, 3, 0, 17, 9,
		-7, 6, -49, 47, -8, -25, 39, 7, -12,
		15, 4, -39, 28, 22, -53, 44, 5, -11,
		-3, -59, 67, 7, 16, -13, 15, -80, 70,
		3, 0, 17, 9, -7, 6, -70, -10, 85,
		3, -17, 19, 4, -82, 75, 7, 7, -12,
		15, 4, -81, 2, 2, 2, 0, 2, 3,
		0, 2, 2, -12, 2, 1, -19, 24, 0,
		1, -17, 33, 35, -29, 19, 5, 2, 7,
		7, -5, -3, 2, 3, 11, 3, 0, 17,
		9, -7, 6, -49, 47, -8, -25, 39, 7,
		-12, 15, 4, -39, 28, 22, -53, 44, 5,
		-11, -3, -59, 67, 7, 16, -13, 15, -80,
		82, -13, 19, -7, 13, 7, -87, 68, 9,
		13, -82, 69, 7, -1, 0, 10, -73, 61,
		29, -1, 1, -5, -69, 77, -4, 22, -87,
		85, -8, 19, -19, 0, 2, 5, 0, 2,
		4, 2, 61, 10, 8, 9, -6, -1, 15,
		-28, 19, 16, 3, -21, -59, 86, -13, 16,
		3, -82, 71, 11, -9, -65, 81, 8, 1, -2,
		7, 1, -82, 28, -24, 11, 3, 0, 17,
		9, -7, 6, -49, 47, -8, -25, 39, 7,
		-12, 15, 4, -39, 28, 22, -53, 44, 5,
		-11, -3, -59, 68, 5, 3, 11, 5, -11,
		-67, 70, 3, 0, 17, 9, -7, 6, -13,
		1, -66, 42, -1, 21, -54, 77, -4, 22,
		-87, 61, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 11, 3, 0, 17, 9,
		-7, 6, -49, 47, -8, -25, 39, 7, -12,
		15, 4, -39, 28, 22, -53, 44, 5, -11,
		-3, -59, 82, -13, 19, -7, 13, 7, -87,
		68, 9, 13, -82, 69, 7, -1, 0, 10,
		-73, 61 };
		
	/**
	 * This field is not final. Several decodeString arguments are computed from it with &, | and
	 * >>>, so changing its value changes those messages and result codes.
	 */
	private static int flagMask = 109;

  	/**
  	 * The IV for every DES3_CBC call in this class, whatever iv argument a caller passes.
  	 * Hex.parseHexaString turns decoded hex text into bytes once, when the class loads.
  	 */
  	public static final byte[] IV = Hex.parseHexaString(decodeString(encodedStrings[33], 317, encodedStrings[379]));
  	/**
  	 * The default IV for SEED_CBC and SEED_CBC_PAD in the overloads without an iv argument.
  	 * getBytes uses the platform default charset, and setIVParameter can replace the array for all
  	 * later calls.
  	 */
  	public static byte[] IV_SPEC = decodeString(encodedStrings[33], 457, -encodedStrings[584]).getBytes();
	
	/**
	 * Defaults to false and has no setter here, so only subclasses or this package can turn on the
	 * extra logging.
	 */
	protected boolean verbose = false;   

	
	/**
	 * Holds the one instance that getInstance creates. The field is assigned lazily and without
	 * locking.
	 */
	final static class InstanceHolder {
		static KeyBlobHandler instance;
	}

	
	/**
	 * Only the first call's arguments are used. Later calls ignore them and, if either static
	 * session is null, run initialize again with the stored values. The instance is stored before
	 * initialize runs, so it stays stored even when initialize throws PKCS11Exception to the
	 * caller.
	 */
	public static KeyBlobHandler getInstance(int nSlotIndex, String sKMCDeviceName, String sPin) throws PKCS11Exception {
		if( InstanceHolder.instance == null ) {
			InstanceHolder.instance=new KeyBlobHandler(nSlotIndex,sKMCDeviceName,sPin);
			InstanceHolder.instance.initialize();
		} else if (loginSession==null || objectSession==null) {
			InstanceHolder.instance.initialize();
		}
		
		return InstanceHolder.instance;
	}

	
	/**
	 * Checks whether each of the first 8 bytes of buf has odd parity.<br>
	 * buf must be at least 8 bytes long.
	 * 
	 * @param buf The byte array to be checked
	 */

	public static boolean isParityAdjusted(byte[] buf) throws IllegalArgumentException {
		
		// Null and short arrays are rejected first, because the loop always reads buf[0] through
		// buf[7].
		if (buf == null) {
			throw new IllegalArgumentException(decodeString(encodedStrings[16], 864, flagMask & 0x1f6));
		} else if (buf.length < 8) {
			throw new IllegalArgumentException(decodeString(encodedStrings[13], flagMask + 4, encodedStrings[8]));
		}		

		// Masks for bits 7 to 1. Bit 0 is the parity bit and is tested on its own below.
		byte[] masks={
			(byte)0x80,
			(byte)0x40,
			(byte)0x20,
			(byte)0x10,
			(byte)0x08,
		   	(byte)0x04,
		   	(byte)0x02
		};
		for (int i=0; i<8; i++) {
			int count=0;
			for (int j=0; j<7; j++)
				if ((buf[i]&masks[j]) == masks[j])
					count++;
			// The low bit must make the total number of set bits odd. For 0x01, no upper bits are
			// set and bit 0 is set, so it passes. For 0x03, one upper bit and bit 0 are set, an
			// even total of 2, so it fails. Only eight bytes are checked, so a 24-byte key has
			// only its first 8 bytes tested.
			if ((count&1) ==1) {
				if ((buf[i]&0x1) == 0x1)
					return false;
			} else {
				if ((buf[i]&0x1) != 0x1)
					return false;
			}
		}
		
		return true;
	}

	/*
	 * Encryption/decryption test
	 */
	public final void cipherTest(byte[] key, byte[] data) {
		// Runs a round trip in software JCE rather than on the token. It encrypts data with the
		// raw key, decrypts the result and compares the two, printing outcomes only when verbose
		// is set. Any exception is printed and swallowed, so nothing reaches the caller.
		try
		{
			if (verbose)
			{
				// isParityAdjusted is evaluated only inside this verbose branch. A key shorter
				// than 8 bytes therefore throws here only with verbose on, and the catch below
				// takes it.
				System.out.println(
					decodeString(encodedStrings[515], 671, encodedStrings[10]) + 
						KeyBlobHandler.isParityAdjusted(key) + 
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));
			}
			
			if (verbose) System.out.println(decodeString(encodedStrings[621], 302, encodedStrings[10]) +
					new String(data)+ decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));

			// No provider is named here, unlike cipher_enc and cipher_dec, so the JCE default
			// provider order picks the implementation.
			Cipher cipher = Cipher.getInstance(decodeString(encodedStrings[90], 249, encodedStrings[519] + 1));
			SecretKey secretKey = SecretKeyFactory.getInstance(decodeString(encodedStrings[90], 249, encodedStrings[519] + 1)).generateSecret(
					new SecretKeySpec(key, decodeString(encodedStrings[90], 249, encodedStrings[519] + 1)));

			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encryptedData=cipher.doFinal(data);
			if (verbose) System.out.println(decodeString(encodedStrings[515], 94, encodedStrings[10])+ Hex.dumpHex(encryptedData));

			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decryptedData=cipher.doFinal(encryptedData);

			// A mismatch between the original and decrypted bytes only prints extra output when
			// verbose is set; it does not throw.
			if (ArrayComparator.equals(data, decryptedData))
			{
				if (verbose) System.out.println(decodeString(flagMask&0xba, 842, encodedStrings[10]));
			}
			else
			{
				if (verbose) System.out.println(decodeString(encodedStrings[94], 387, encodedStrings[10]));
				if (verbose) System.out.println(decodeString(encodedStrings[694], 282, encodedStrings[10])+Hex.dumpHex(decryptedData));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	
	
	/**
	 * Decrypts in software with a Cipher from a named JCE provider and a key built by
	 * SecretKeyFactory. Despite the throws clause, every exception is caught, printed and turned
	 * into a null return, so callers must check for null.
	 */
	public final byte[] cipher_dec(byte[] key, byte[] data) throws Exception{
		try{
		Cipher cipher = Cipher.getInstance(decodeString(encodedStrings[72], 182, -encodedStrings[184]), decodeString(encodedStrings[75], 857, -encodedStrings[584]));
		SecretKey secretKey = SecretKeyFactory.getInstance(decodeString(encodedStrings[22], 442, -encodedStrings[184])).generateSecret(
				new SecretKeySpec(key, decodeString(encodedStrings[22], 442, -encodedStrings[184])));
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		data = cipher.doFinal(data);
		return data;
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Mirrors cipher_dec in ENCRYPT_MODE with the same transformation, provider and key
	 * construction. Any failure prints a stack trace and returns null.
	 */
	public final byte[] cipher_enc(byte[] key, byte[] data) throws Exception{
		try{
		Cipher cipher = Cipher.getInstance(decodeString(encodedStrings[72], 182, -encodedStrings[184]), decodeString(encodedStrings[75], 857, -encodedStrings[584]));
		SecretKey secretKey = SecretKeyFactory.getInstance(decodeString(encodedStrings[22], 442, -encodedStrings[184])).generateSecret(
				new SecretKeySpec(key, decodeString(encodedStrings[22], 442, -encodedStrings[184])));
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		data = cipher.doFinal(data);
		return data;
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * Unwraps a session key on the token with DES3_ECB and the key found for keyLabel. It
	 * lengthens a short result, then stores it under sessionKeyLabel through insertKeyBlob. The
	 * result code is the one insertKeyBlob returns, and resdata holds the plain session key bytes.
	 * findSecretKeyBlob returns cachedDesKey whenever it is set, so both this lookup and the one
	 * inside insertKeyBlob then resolve to the cached key, whatever the labels.
	 */
	public final ResKeyBlob decryptAndInsertKeyBlob(byte[] encryptedData, String keyLabel, String sessionKeyLabel) {

		ResKeyBlob result = new ResKeyBlob();
		DESedeKey dekKey = null;
		Session encryptSession = null;

		try {
			// find key
			try
			{
				dekKey = findSecretKeyBlob(keyLabel);
				// A null key gives the same code as a PKCS11Exception. It comes from an empty
				// search or from an error swallowed inside findSecretKeyBlob.
				if (dekKey == null)
				{
					result.setRescode(decodeString(encodedStrings[22], 320, encodedStrings[11]));
					return result;
				}
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 320, encodedStrings[11]));
				return result;
			}

			// key decryption
			byte[] decryptedSessionKey = null;
			try
			{
				// The operation session is opened per call and closed in the finally block,
				// including on each early return.
				encryptSession = token.openSession(true, false);
				encryptSession.decryptInit(Mechanism.DES3_ECB, dekKey);
				
				// Log parts are built only with verbose on. isParityAdjusted throws
				// IllegalArgumentException for input under 8 bytes, and only PKCS11Exception is
				// caught here. So with verbose on, that exception leaves the method after the
				// session is closed.
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, 
						decodeString(encodedStrings[418] + 1, encodedStrings[27] + 1, encodedStrings[609])+ Hex.dumpHex(encryptedData) +
						decodeString(encodedStrings[36], encodedStrings[36] | 0x244, encodedStrings[168] + 1)+encryptedData.length+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[418], 732, encodedStrings[609])+isParityAdjusted(encryptedData)+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));
				// decrypt is a single-part call, so with DES3_ECB the whole blob must be a
				// multiple of the 8-byte block size.
				decryptedSessionKey = encryptSession.decrypt(encryptedData);
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[418], 799, encodedStrings[609]) +
						decodeString(encodedStrings[36], encodedStrings[36] | 0x244, encodedStrings[168] + 1)+decryptedSessionKey.length+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[61], 162, encodedStrings[609])+isParityAdjusted(decryptedSessionKey)+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));

			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 510, encodedStrings[11]));
				return result;
			}

			// a key of 16 bytes or less is extended by appending its first half
			if (decryptedSessionKey.length <= 16 )
			{
				// Worked example: a 16-byte key K1K2 dumps to 32 hex characters. Appending the
				// first 16 characters and parsing back gives the 24 bytes K1K2K1. This relies on
				// dumpHex and parseHexaString being exact inverses. An 8-byte key grows the same
				// way to 12 bytes.
				String decryptedStringKey = Hex.dumpHex(decryptedSessionKey);
				decryptedSessionKey = Hex.parseHexaString(decryptedStringKey+decryptedStringKey.substring(0, decryptedStringKey.length()/2));
				
				
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, 553, encodedStrings[609]) +
						decodeString(encodedStrings[36], encodedStrings[36] | 0x244, encodedStrings[168] + 1)+decryptedSessionKey.length+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));
				if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, encodedStrings[15], encodedStrings[609])+isParityAdjusted(decryptedSessionKey)+
						decodeString(encodedStrings[15], encodedStrings[15] | 0x18c, encodedStrings[168] + 1));

			}

			if (verbose) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[519] - 1, 244, encodedStrings[609]));
			// insertKeyBlob destroys the key its own lookup returns, creates the new one and
			// caches the new object in cachedDesKey.
			ResKeyBlob sessionKeyResult = insertKeyBlob(decryptedSessionKey, sessionKeyLabel);
			result.setRescode(sessionKeyResult.getRescode());
			result.setResdata(decryptedSessionKey);

		} finally {
			// A failure to close is only printed, so it never replaces the result already built.
			if(encryptSession!=null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts with DES3_CBC, the fixed IV and the DESede key for keyLabel, returning the
	 * plaintext in resdata with the success code. Each step that can fail has its own code and
	 * returns early: lookup, opening the session and decryption. A null key is not checked here
	 * and is passed on to decryptInit.
	 */
	public final ResKeyBlob decryptData(byte[] encryptedData, String keyLabel) {
		
		ResKeyBlob result = new ResKeyBlob();

		DESedeKey dekKey = null;
		Session encryptSession = null;

		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 393, encodedStrings[110]));
				return result;
			}

			try
			{
				encryptSession = token.openSession(true, false);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 390, encodedStrings[110]));
				return result;
			}

			try
			{
				Mechanism mechanism = Mechanism.DES3_CBC;
				mechanism.setParameter(IV);
				encryptSession.decryptInit(mechanism, dekKey);
				byte[] decryptedData = encryptSession.decrypt(encryptedData);
				// Only this overload calls decryptFinal after the single-part decrypt; the other
				// decryptData overloads stop after decrypt.
				encryptSession.decryptFinal();

				result.setResdata(decryptedData);
				result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 396, encodedStrings[110]));
				return result;
			}

		} finally {
			if (encryptSession != null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
	
	/**
	 * Picks the mechanism from algorithm. One exact name selects DES3_CBC with IV, and another
	 * selects SEED_ECB. Two names compared ignoring case select SEED_CBC and SEED_CBC_PAD with
	 * IV_SPEC. The cast in each branch must match the key type that the two-argument
	 * findSecretKeyBlob returned.
	 */
	public final ResKeyBlob decryptData(byte[] encryptedData, String keyLabel, String algorithm) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ResKeyBlob result = new ResKeyBlob();
		PKCS11Object dekKey = null;
		Session encryptSession = null;

		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel,algorithm);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 393, encodedStrings[110]));
				return result;
			}

			try
			{
				encryptSession = token.openSession(true, false);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 390, encodedStrings[110]));
				return result;
			}

			try
			{	
				// The first two names are compared case-sensitively, and the SEED CBC names with
				// equalsIgnoreCase. A name that differs from either of the first two only in case
				// matches neither of those branches.
				if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.DES3_CBC;
					mechanism.setParameter(IV);
					encryptSession.decryptInit(mechanism, (DESedeKey)dekKey);
				}
				else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.SEED_ECB;
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				else if ((decodeString(encodedStrings[16], 507, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC;
					mechanism.setParameter(IV_SPEC);
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				else if ((decodeString(encodedStrings[69], 682, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC_PAD;
					mechanism.setParameter(IV_SPEC);
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				
				// When no branch matched, this call reaches decrypt without having called
				// decryptInit.
				byte[] decryptedData = encryptSession.decrypt(encryptedData);
				result.setResdata(decryptedData);
				result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 396, encodedStrings[110]));
				return result;
			}

		} finally {
			if (encryptSession!=null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
		return result;

	}

	/**
	 * Works like the three-argument decryptData, except that SEED_CBC and SEED_CBC_PAD use the
	 * caller's iv. The DES3_CBC branch still uses the fixed IV, and SEED_ECB takes none.
	 */
	public final ResKeyBlob decryptData(byte[] encryptedData, byte[] iv, String keyLabel, String algorithm) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ResKeyBlob result = new ResKeyBlob();
		PKCS11Object dekKey = null;
		Session encryptSession = null;
		
		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel,algorithm);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 393, encodedStrings[110]));
				return result;
			}

			try
			{
				encryptSession = token.openSession(true, false);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 390, encodedStrings[110]));
				return result;
			}

			try
			{	
				if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.DES3_CBC;
					mechanism.setParameter(IV);
					encryptSession.decryptInit(mechanism, (DESedeKey)dekKey);
				}
				else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.SEED_ECB;
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				else if ((decodeString(encodedStrings[16], 507, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC;
					mechanism.setParameter(iv);
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				else if ((decodeString(encodedStrings[69], 682, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC_PAD;
					mechanism.setParameter(iv);
					encryptSession.decryptInit(mechanism, (SEEDKey)dekKey);
				}
				
				byte[] decryptedData = encryptSession.decrypt(encryptedData);
				result.setResdata(decryptedData);
				result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 396, encodedStrings[110]));
				return result;
			}

		} finally {
			if (encryptSession!=null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
		return result;

	}
	
	/**
	 * Encrypts with DES3_CBC and the fixed IV in one single-part call, so plainData must already
	 * fill whole 8-byte blocks.
	 */
	public final ResKeyBlob encryptData(byte[] plainData, String keyLabel) {

		ResKeyBlob result = new ResKeyBlob();
		DESedeKey dekKey = null;
		Session encryptSession = null;

		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 848, -encodedStrings[63]));
				return result;
			}

			try
			{
				// The catch around opening the session takes any Exception, a wider net than the
				// PKCS11Exception caught in decryptData.
				encryptSession = token.openSession(true, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], encodedStrings[22] | 0x350, -encodedStrings[63]));
				return result;
			}

			try
			{
				Mechanism mechanism = Mechanism.DES3_CBC;
				mechanism.setParameter(IV);
				encryptSession.encryptInit(mechanism, dekKey);
				byte[] encryptedData = encryptSession.encrypt(plainData);
				
				result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
				result.setResdata(encryptedData);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 845, -encodedStrings[63]));
				return result;
			}

		} finally {
			if (encryptSession != null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
	
	/**
	 * Chooses the mechanism as the three-argument decryptData does, except that SEED_ECB is
	 * matched ignoring case here. size records the step length used to feed inputs longer than 16
	 * bytes in parts: 8 for DES3_CBC and 16 otherwise.
	 */
	public final ResKeyBlob encryptData(byte[] plainData, String keyLabel, String algorithm) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ResKeyBlob result = new ResKeyBlob();
		PKCS11Object dekKey = null;
		Session encryptSession = null;

		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel,algorithm);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 848, -encodedStrings[63]));
				return result;
			}

			try
			{
				encryptSession = token.openSession(true, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], encodedStrings[22] | 0x350, -encodedStrings[63]));
				return result;
			}

			try
			{	
				// size stays 16 when no branch matches, so an unknown algorithm is still stepped
				// in 16-byte parts.
				int size = 16;
				if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.DES3_CBC;
					mechanism.setParameter(IV);
					encryptSession.encryptInit(mechanism, (DESedeKey)dekKey);
					size = 8;
				}
				else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equalsIgnoreCase(algorithm))
				{
					Mechanism mechanism = Mechanism.SEED_ECB;
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}
				else if ((decodeString(encodedStrings[16], 507, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC;
					mechanism.setParameter(IV_SPEC);
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}
				else if ((decodeString(encodedStrings[69], 682, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC_PAD;
					mechanism.setParameter(IV_SPEC);
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}
				
				// Inputs of 16 bytes or fewer go through one encrypt call. Longer ones go through
				// encryptUpdate and then encryptFinal.
				if (plainData.length > 16)
				{
					byte[] encryptedData=null;
					int blockIndex = 0;

					// blocks are fed while at least 16 bytes remain; the rest goes through one last update
					for (; blockIndex < plainData.length && (plainData.length - blockIndex) >= 16; blockIndex += size)
					{
						// Worked example for 40 bytes with SEED (size 16): updates run at offsets
						// 0 and 16, and the loop stops at 32 with 8 bytes left. The trailing
						// update passes bytes 32 to 39. With DES3 (size 8), the same input gives
						// updates at 0, 8, 16 and 24, and the trailing update again covers the
						// last 8 bytes.
						encryptedData = encryptSession.encryptUpdate(plainData, blockIndex, size);
						if (encryptedData != null && encryptedData.length > 0)
						{
							try {
								outStream.write(encryptedData);
							}
							catch (Exception e){
								// A write failure returns null instead of a ResKeyBlob; the
								// finally block still closes the session.
								return null;
							}
						}
					}

					// The trailing update may be shorter than a block. With 16-byte steps it can
					// be empty, for example a 32-byte input. With 8-byte steps at least 8 bytes
					// are always left for it.
					encryptedData = encryptSession.encryptUpdate(plainData, blockIndex, (plainData.length - blockIndex) );
					if (encryptedData != null && encryptedData.length > 0)
					{
						try {
							outStream.write(encryptedData);
						}
						catch (Exception e){
							return null;
						}
					}
					// encryptFinal returns what the mechanism still holds, which for SEED_CBC_PAD
					// is the padded last block. A failure to write this output is ignored, unlike
					// failures to write the update output.
					encryptedData = encryptSession.encryptFinal();

					if (encryptedData != null)
					{
						try {
							outStream.write(encryptedData);
						} catch (Exception e) {}
					}

					result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
					result.setResdata(outStream.toByteArray());

				}
				else
				{
					// Inputs of up to 16 bytes take this single-part path, so with the non-padding
					// mechanisms they must already be block aligned.
					byte[] encryptedData = encryptSession.encrypt(plainData);
					result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
					result.setResdata(encryptedData);
				}

			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 845, -encodedStrings[63]));
				return result;
			}

		} finally {
			if (encryptSession != null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
	
	/**
	 * Follows the same stepped flow as the three-argument encryptData. Only the two SEED CBC
	 * branches differ: they take the caller's iv instead of IV_SPEC.
	 */
	public final ResKeyBlob encryptData(byte[] plainData, byte[] iv, String keyLabel, String algorithm) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ResKeyBlob result = new ResKeyBlob();
		PKCS11Object dekKey = null;
		Session encryptSession = null;

		try
		{
			try
			{
				dekKey = findSecretKeyBlob(keyLabel,algorithm);
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 848, -encodedStrings[63]));
				return result;
			}

			try
			{
				encryptSession = token.openSession(true, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], encodedStrings[22] | 0x350, -encodedStrings[63]));
				return result;
			}

			try
			{	
				int size = 16;
				if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				{
					Mechanism mechanism = Mechanism.DES3_CBC;
					mechanism.setParameter(IV);
					encryptSession.encryptInit(mechanism, (DESedeKey)dekKey);
					size = 8;
				}
				else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equalsIgnoreCase(algorithm))
				{
					Mechanism mechanism = Mechanism.SEED_ECB;
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}
				else if ((decodeString(encodedStrings[16], 507, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC;
					mechanism.setParameter(iv);
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}
				else if ((decodeString(encodedStrings[69], 682, -encodedStrings[184]).equalsIgnoreCase(algorithm)))
				{
					Mechanism mechanism = Mechanism.SEED_CBC_PAD;
					mechanism.setParameter(iv);
					encryptSession.encryptInit(mechanism, (SEEDKey)dekKey);
					size = 16;
				}

				if (plainData.length > 16)
				{
					byte[] encryptedData=null;
					int blockIndex = 0;

					// blocks are fed while at least 16 bytes remain; the rest goes through one last update
					for (; blockIndex < plainData.length && (plainData.length - blockIndex) >= 16; blockIndex += size)
					{
						// Offsets match the three-argument form. For example, 20 bytes with a SEED
						// mechanism give one 16-byte update and a 4-byte trailing update.
						encryptedData = encryptSession.encryptUpdate(plainData, blockIndex, size);
						if (encryptedData != null && encryptedData.length > 0)
						{
							try {
								outStream.write(encryptedData);
							}
							catch (Exception e){
								// As in the three-argument form, a failed write returns null
								// rather than a result object.
								return null;
							}
						}
					}

					encryptedData = encryptSession.encryptUpdate(plainData, blockIndex, (plainData.length - blockIndex) );
					if (encryptedData != null && encryptedData.length > 0)
					{
						try {
							outStream.write(encryptedData);
						}
						catch (Exception e){
							return null;
						}
					}
					// Output from encryptFinal is appended after all update output, so the result
					// bytes stay in input order.
					encryptedData = encryptSession.encryptFinal();

					if (encryptedData != null)
					{
						try {
							outStream.write(encryptedData);
						} catch (Exception e) {}
					}

					result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
					result.setResdata(outStream.toByteArray());

				}
				else
				{
					byte[] encryptedData = encryptSession.encrypt(plainData);
					result.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
					result.setResdata(encryptedData);
				}
			}
			catch (PKCS11Exception e)
			{
				e.printStackTrace();
				result.setRescode(decodeString(encodedStrings[22], 845, -encodedStrings[63]));
				return result;
			}

		} finally {
			if (encryptSession != null) {
				try {
					encryptSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Once cachedDesKey is set, it is returned without any search, so keyLabel matters only until
	 * the first successful lookup. Otherwise the method searches objectSession with a DESedeKey
	 * template that carries only the label, and caches the first of at most 10 matches.
	 */
	protected final DESedeKey findSecretKeyBlob(String keyLabel) throws PKCS11Exception {
	
		if(cachedDesKey != null) {
			return cachedDesKey;
		}
		
		DESedeKey dlkKey = new DESedeKey();
		dlkKey.setLabel(keyLabel);
		
		try {
			objectSession.findObjectsInit(dlkKey);
			PKCS11Object[] foundObjects = objectSession.findObjects(10L);
			// findObjectsFinal runs before indexing, so the search is closed even when nothing
			// matched. An empty result then fails at foundObjects[0], the exception is printed,
			// and the still-null cache is returned.
			objectSession.findObjectsFinal();

			cachedDesKey=(DESedeKey)foundObjects[0];
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return cachedDesKey;

	}

	
	/**
	 * Chooses the template type from algorithm and returns the matching cache if it is set. Only
	 * the exact DES3_CBC and SEED_ECB names store their result in a cache.
	 */
	protected final PKCS11Object findSecretKeyBlob(String keyLabel,String algorithm) throws PKCS11Exception {
	
		PKCS11Object dlkKey = null;
		
		if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
		{
			if(cachedDesKey != null) {
				return cachedDesKey;
			}
			dlkKey = new DESedeKey();
			((DESedeKey)dlkKey).setLabel(keyLabel);
		} else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm)
				|| decodeString(encodedStrings[16], 507, -encodedStrings[184]).equals(decodeString(encodedStrings[16], 507, -encodedStrings[184])))
		{
			// the second test is always true, so every non-DESede algorithm looks up a SEED key
			if(cachedSeedKey != null) {
				return cachedSeedKey;
			}
			dlkKey = new SEEDKey();
			((SEEDKey)dlkKey).setLabel(keyLabel);
		}
			
		try {
			// If findObjectsInit or findObjects throws, the catch prints the exception and the
			// method returns dlkKey. At that point dlkKey is the search template, not null.
			objectSession.findObjectsInit(dlkKey);
			PKCS11Object[] foundObjects = objectSession.findObjects(10L);
			
			// 찾은 오브젝트가 있으면 finalize 수행
			if (foundObjects.length<=0) {
				return null;
			}
			objectSession.findObjectsFinal();
			
			// Only the first of up to 10 matches is used; any further objects with the same label
			// are ignored here.
			dlkKey = foundObjects[0];
			if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				cachedDesKey=(DESedeKey)dlkKey;
			else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
				cachedSeedKey = (SEEDKey) dlkKey;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return dlkKey;

	}
	
	/**
	 * Builds the device, token and both sessions from the static fields. Errors from
	 * device.initialize and from login are swallowed, so a wrong or null PIN is not reported here.
	 * Indexing getSlotList(true) throws when slotIndex is outside that list. A PKCS11Exception
	 * from opening a session propagates to the caller.
	 */
	public final void initialize() throws PKCS11Exception {
		
		Device.setMutexMethod(new DefaultMutexMethod());
		
		device = Device.getInstance(deviceName);
		
		try {
			device.initialize(true);
		} catch (Exception e) { }	
		
		token = device.getSlotList(true)[slotIndex].getToken();
		
		// Login happens on loginSession before objectSession is opened. In PKCS#11, a user login
		// applies to every session the application holds with the token, which lets objectSession
		// find and create private objects.
		loginSession = token.openSession(true, true);
		// user type 1 = CKU_USER
		try { loginSession.login(1L, pin.getBytes()); } catch (Exception e) { }
		
		objectSession = token.openSession(true, false);
		
	}


	/**
	 * Replaces a DESede key. It first destroys whatever findSecretKeyBlob returns for the label,
	 * which is cachedDesKey whenever that is set. It then imports desKeyData through a JCE
	 * SecretKeyFactory as a token object. Each JCE or PKCS#11 failure type maps to its own result
	 * code.
	 */
	public final ResKeyBlob insertKeyBlob(byte[] desKeyData, String keyLabel) {

		ResKeyBlob resKeyBlob = new ResKeyBlob();

		try {
			DESedeKey dekKey = findSecretKeyBlob(keyLabel);
			if (dekKey != null)
				objectSession.destroyObject(dekKey);
		} catch (Exception e) {
			// Any failure while finding or destroying stops the insert before a new object is
			// created.
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 188, 40));
			return resKeyBlob;
		}

		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(encodedStrings[90], 249, encodedStrings[519] + 1));
			SecretKey key = skf.generateSecret(new SecretKeySpec(
					desKeyData, decodeString(encodedStrings[90], 249, encodedStrings[519] + 1)));
			DESedeKey dekKey = new DESedeKey(key);
			// With the token flag set, the key persists on the token beyond this session. With the
			// private flag set, it is visible only to logged-in sessions.
			dekKey.setTokenObject(true);
			dekKey.setLabel(keyLabel);
			dekKey.setEncrypt(true);
			dekKey.setDecrypt(true);
			dekKey.setPrivateObject(true);
			// 21 = CKK_DES3
			dekKey.setKeyType(21L);
			// cachedDesKey changes only when createObject returns.
			cachedDesKey = (DESedeKey) objectSession.createObject(dekKey);

			if (verbose) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[72], flagMask | 0x280, encodedStrings[15]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, (encodedStrings[89] - 1) | 0x254, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, 439, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, 500, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, (encodedStrings[89] - 1) | 0x254, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[15], encodedStrings[15] | 0x34d, encodedStrings[15]));
			}
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f3, flagMask&0xba));
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f6, flagMask&0xba));
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 165, encodedStrings[89] - 1));
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 185, 40));
			return resKeyBlob;
		}

	}
	
	/**
	 * When a key is found for the label, it is destroyed. A new search on loginSession then
	 * deletes every further match, up to 10. After that, only the exact DES3_CBC and SEED_ECB
	 * names create a new object and set a cache. The SEED key factory here comes from the named
	 * provider.
	 */
	public final ResKeyBlob insertKeyBlob(byte[] secretKeyData, String keyLabel, String algorithm) {

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		
		try {
			PKCS11Object dekKey = findSecretKeyBlob(keyLabel,algorithm);
			if (dekKey != null)
			{
				objectSession.destroyObject(dekKey);
				
				if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
				{
					dekKey = new DESedeKey();
					((DESedeKey) dekKey).setLabel(keyLabel);
					((DESedeKey) dekKey).setDecrypt(true);
				}
				else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
				{
					dekKey = new SEEDKey();
					((SEEDKey) dekKey).setLabel(keyLabel);
					((SEEDKey) dekKey).setDecrypt(true);
				}
				
				// This second search is needed because findSecretKeyBlob yields at most one
				// object, while several objects may carry the same label.
				loginSession.findObjectsInit(dekKey);
				PKCS11Object[] foundObjects = loginSession.findObjects(10L);
				loginSession.findObjectsFinal();
				
				for ( int i=0;i<foundObjects.length;i++)
				{
					dekKey = foundObjects[i];
					loginSession.destroyObject(dekKey);
				}
				
			}
		} catch (Exception e) {
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 188, 40));
			return resKeyBlob;
		}

		try {
			SecretKey secretKey = null;
			PKCS11Object dekKey = null;
			if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
			{
				SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(encodedStrings[90], 249, encodedStrings[519] + 1));
				secretKey = skf.generateSecret(new SecretKeySpec(
						secretKeyData, decodeString(encodedStrings[90], 249, encodedStrings[519] + 1)));
				dekKey = new DESedeKey(secretKey);
				((DESedeKey)dekKey).setTokenObject(true);
				((DESedeKey)dekKey).setLabel(keyLabel);
				((DESedeKey)dekKey).setEncrypt(true);
				((DESedeKey)dekKey).setDecrypt(true);
				((DESedeKey)dekKey).setPrivateObject(true);
			}
			else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
			{
				SecretKeyFactory skf = null;
				try { skf = SecretKeyFactory.getInstance(decodeString(encodedStrings[22], 442, -encodedStrings[184]),decodeString(encodedStrings[75], 857, -encodedStrings[584])); } catch (NoSuchProviderException e) { e.printStackTrace(); }
				secretKey = skf.generateSecret(new SecretKeySpec(
						secretKeyData, decodeString(encodedStrings[22], 442, -encodedStrings[184])));
				dekKey = new SEEDKey(secretKey);
				((SEEDKey)dekKey).setTokenObject(true);
				((SEEDKey)dekKey).setLabel(keyLabel);
				((SEEDKey)dekKey).setEncrypt(true);
				((SEEDKey)dekKey).setDecrypt(true);
				((SEEDKey)dekKey).setPrivateObject(true);
			}

			if (decodeString(encodedStrings[90], 249, encodedStrings[519] + 1).equals(algorithm))
			{
				// 21 = CKK_DES3
				((DESedeKey)dekKey).setKeyType(21L);
				// The object returned by createObject becomes the cache entry for every later DES3
				// lookup.
				cachedDesKey = (DESedeKey)objectSession.createObject(dekKey);
			}
			else if (decodeString(encodedStrings[22], 442, -encodedStrings[184]).equals(algorithm))
			{
				// vendor-defined key type for SEED
				((SEEDKey)dekKey).setKeyType(3728959909L);
				cachedSeedKey = (SEEDKey)objectSession.createObject(dekKey);
			}
			
			if (verbose) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[72], flagMask | 0x280, encodedStrings[15]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, (encodedStrings[89] - 1) | 0x254, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, 439, encodedStrings[10]));
				// This log line includes the algorithm argument exactly as the caller passed it.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[69], encodedStrings[69], encodedStrings[10])+algorithm+(decodeString(flagMask >>> 2, 580, encodedStrings[10])));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[89] - 1, (encodedStrings[89] - 1) | 0x254, encodedStrings[10]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[15], encodedStrings[15] | 0x34d, encodedStrings[15]));
			}
			
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f3, flagMask&0xba));
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f6, flagMask&0xba));
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 165, encodedStrings[89] - 1));
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 185, 40));
			return resKeyBlob;
		}

	}
	
	/**
	 * Takes the label first, unlike insertKeyBlob. It destroys the key that the SEED_ECB-name
	 * lookup returns, which is cachedSeedKey once that is set, and then imports secretKeyData as a
	 * private token SEED key. Its SecretKeyFactory comes from the default provider order, not the
	 * named provider used in the three-argument insertKeyBlob.
	 */
	public final ResKeyBlob insertSEEDKeyBlob(String keyLabel, byte[] secretKeyData) {
		ResKeyBlob resKeyBlob = new ResKeyBlob();
		SEEDKey seedKey = new SEEDKey();

		try {
			// If the lookup returns an object that is not a SEEDKey, the ClassCastException is
			// caught below with the same code as a failed destroy.
			seedKey = (SEEDKey) findSecretKeyBlob(keyLabel, decodeString(encodedStrings[22], 442, -encodedStrings[184]));
			if (seedKey != null)
				objectSession.destroyObject(seedKey);
		} catch (Exception e) {
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 188, 40));
			return resKeyBlob;
		}

		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(encodedStrings[22], 442, -encodedStrings[184]));
			SecretKey key = skf.generateSecret(new SecretKeySpec(
					secretKeyData, decodeString(encodedStrings[22], 442, -encodedStrings[184])));
			seedKey = new SEEDKey(key);
			seedKey.setTokenObject(true);
			seedKey.setLabel(keyLabel);
			seedKey.setEncrypt(true);
			seedKey.setDecrypt(true);
			seedKey.setPrivateObject(true);
			// vendor-defined key type for SEED
			seedKey.setKeyType(3728959909L);
			cachedSeedKey = (SEEDKey) objectSession.createObject(seedKey);
				
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 802, encodedStrings[379]));
			return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f3, flagMask&0xba));
			return resKeyBlob;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], flagMask&0x1f6, flagMask&0xba));
			return resKeyBlob;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 165, encodedStrings[89] - 1));
			return resKeyBlob;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode(decodeString(encodedStrings[22], 185, 40));
			return resKeyBlob;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Replaces the static IV_SPEC for every instance. This affects SEED_CBC and SEED_CBC_PAD in
	 * the overloads without an iv argument. The array is stored as given and returned.
	 */
	public final byte[] setIVParameter(byte[] param)
	{
		return IV_SPEC = param;
	}
}
