/*
 * Opens one shared PKCS#11 session, logged in, for the whole process. The first getInstance call
 * builds the single instance: it loads the device library, initializes it, lists the slots that
 * hold a token, takes the token in the chosen slot, opens a session and logs in with the PIN.
 * Every later call returns that same object, whatever arguments it is given. The device, slot
 * array, token and session stay in fields and are exposed through getters, so every caller works
 * with the same open session.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitializedPKCS11 {

	public static final String DEFAULT_DEVICE_LIB= "/opt/nfast/toolkits/pkcs11/libcknfast.so";
	public static final int DEFAULT_SLOT_NUM	= 1;
	public static final String DEFAULT_PIN_NUM	= "88888888";

	// Encoded string table read by decode()
	private static final byte[] ENCODED = {43, 94, 10, -66, -18, 37, -5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16,
			-34, 0, 44, -61, 77, 2, -11, 17, -9, -7, -43, -26, -35, -26, 64, 1, 4, -69, 63, -8, -5, 18, 1, -69, 69, -5,
			0, -3, -1, -2, 11, -1, -68, 65, -5, -8, 16, -66, 0, -2, 61, -3, -7, 1, 8, 3, -8, -5, 18, 1, -70, 69, -4, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, -74, 30, 0, -30, 53, 0, -68, 40, 0, -14, 51, 0, -51, 57, 0, -18, 37, -5, 11, -11,
			-8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0, 44, -61, 83, -14, 14, 0, -10, 6, -1, -52, -26, -18, 37,
			-5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0, 44, -61, 41, 37, -5, 11, -11, -8, 11, -3, 17,
			-17, 5, -7, -71, 48, -5, -8, 16, -34, 0, -17, 47, 19, 8, -5, -2, 17, -1, -83, 14, 0, 0, -14, 69, 9, -10,
			-18, 37, -5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0, 44, -61, 41, 37, -5, 11, -11, -8,
			11, -3, 17, -17, 5, -7, -71, 48, -5, -8, 16, -34, 0, -17, 47, 19, 8, -5, -2, 17, -1, -83, 14, 0, 0, -14, 83,
			1, -19, 17, 2, -84, 59, -18, 37, -5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0, 44, -61, 41,
			37, -5, 11, -11, -8, 11, -3, 17, -17, 5, -7, -71, 48, -5, -8, 16, -34, 0, -17, 37, 51, -21, 2, 11, 4, -11,
			6, -1, -78, 14, 0, 0, -14, 26, -26, -18, 37, -5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0,
			44, -61, 83, -7, 3, 5, -1, -24, -18, 37, -5, 11, -11, -8, 11, -3, 17, -21, -1, -20, -5, -8, 16, -34, 0, 44,
			-61, 84, -5, -4, -6, 9, -52, -26};
	private static int decodeBase				= 47;

	private static InitializedPKCS11 instance	= null;
	private Device device						= null;
	private Slot[] slots						= null;
	private Token token							= null;
	private Session session						= null;
	private int slotNum							= 0;
	private String pinNum						= null;
	private String libName						= null;

	private InitializedPKCS11(String libName, int slotNum, String pinNum) throws PKCS11Exception {
		// Every log message, the date pattern and the no-argument defaults come from decode(), so
		// changing the table or any seed shifts the text produced.
		int formatSeed = -ENCODED[82];
		String now = new SimpleDateFormat(decode(formatSeed, formatSeed | 0xa4, ENCODED[40]))
				.format(new Date(System.currentTimeMillis()));
		com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], 138, ENCODED[236] - 1) + now + decode(decodeBase - 1, 245, ENCODED[20]));
		this.libName = libName;
		this.slotNum = slotNum;
		this.pinNum = pinNum;
		
		// The mutex method is set before Device.getInstance, so the device is created with it
		// already in place.
		Device.setMutexMethod(new DefaultMutexMethod());
		device = Device.getInstance(libName);
        
		// A failed initialize is only logged, and setup goes on to the slot list anyway.
		try {
			device.initialize(true);
		} catch (PKCS11Exception pe) {
			com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], 80, 55) + pe.toString());
		}
		com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], 313, ENCODED[290] + 1) + device);

		// slotNum indexes this array directly, so it must be below slots.length or an
		// ArrayIndexOutOfBoundsException is thrown before any session is opened.
		slots = device.getSlotList(true);
		for (int i=0; i<slots.length; i++) {
			int slotLabel = ENCODED[290] - 1;
			com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], slotLabel, slotLabel) + i + decode(decodeBase - 1, 286, ENCODED[24]) + slots[i]);
		}

		token = slots[slotNum].getToken();
		com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], ENCODED[20], ENCODED[290]) + token);
		session = token.openSession(true, true);
		com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], 220, 28) + session);
		try {
			// The PIN goes to login as bytes in the platform default charset.
			session.login(1, pinNum.getBytes());
		} catch (PKCS11Exception pe) {
			// If login fails, the half-open session is closed first and the login exception is
			// rethrown, so no instance is stored.
			try {
				session.close();
			} catch (Throwable t) {
				// the login failure is the one reported
			}
			throw pe;
		}
		com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.DEBUG, decode(ENCODED[21], 192, ENCODED[86] + 1));
	}

	// Rebuilds a string from the running sums of the encoded table
	private static String decode(int start, int offset, int length) {
		byte[] table = ENCODED;
		int index = 317 - offset;
		int size = length + 1;
		int value = start + 47;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos;
		if (table == null) {
			int previous = index;
			pos = 0;
			index++;
			value = last + previous;
		} else {
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			byte delta = table[index];
			pos++;
			index++;
			value += delta;
		}
	}

	/**
	 * Uses the default slot and builds the library path and PIN with decode().
	 */
	public static InitializedPKCS11 getInstance() throws PKCS11Exception{
		byte libSeed = ENCODED[20];
		String lib = decode(libSeed, libSeed | 0x11c, decodeBase & 0xf7);
		return getInstance(lib, DEFAULT_SLOT_NUM, decode(ENCODED[177], 245, -ENCODED[28]));
	}

	/**
	 * Synchronized, so only one instance is ever built. If the constructor throws, instance stays
	 * null and the next call tries again.
	 */
	public synchronized static InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception{
		if(instance == null)
			instance = new InitializedPKCS11(libName, slotNum, pinNum);
		return instance;
	}

	/**
	 * Closes every session on the token, not only the one held here, so getSession then refers to
	 * a closed session.
	 */
	public void closeAllSession() throws PKCS11Exception {
		token.closeAllSessions();
	}

	public void closeSession() throws PKCS11Exception {
		session.close();
	}

	@Override
	public void finalize() throws Throwable {
		device.finalize();
	}

	public Device getDevice() {
		return device;
	}

	public String getLibName() {
		return libName;
	}

	public String getPinNum() {
		return pinNum;
	}

	public Session getSession() {
		return session;
	}

	public int getSlotNum() {
		return slotNum;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller are seen by every other user.
	 */
	public Slot[] getSlots() {
		return slots;
	}

	public Token getToken() {
		return token;
	}

}
