/*
 * Wraps an RSA private key on a PKCS#11 token so that byte arrays can be decrypted and encrypted
 * with it. The constructor only records the library path, slot and PIN. decrypt then gets an
 * InitializedPKCS11 from those values and stores its token and session in fields. It loads the
 * private key once, into a static field, through loadKeyBlob, and runs the decryption in a
 * separate short-lived session. Because only decrypt fills token and session, encrypt and
 * loadKeyBlob need decrypt to have run first on the same instance. decodeString rebuilds all log
 * and console text at run time from the shared byte table.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SessionInfo;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;

import java.io.Serializable;

/**
 * 개인키를 사용하기 위한 유틸
 */
public class ReadKeyBlob implements Serializable {
	
	// 문자열 복원용 인코딩 테이블
	private final static byte[] encodedTable =  new byte[] {
		124, -122, -54, -80, 20, -37, -12, -15, 45, -10, -6, 8, 18, 2, 9, 51, -36, 2, 15,
		2, 63, 20, -37, -12, -5, 1, 23, 13, 6, -9, 7, 11, 21, -5, 49, 13, 15, 20, -68, 19, 7, 5, 1, 84, -51, 20,
		-37, -20, 3, 38, 15, 3, 10, -17, -1, 57, -65, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -54, 5, 22, 5,
		33, -18, -12, 63, -34, 5, 21, 74, -18, 8, 34, -40, -26, 17, -5, 29, -11, 23, 34, -18, -12, 97, -59, -7, 21,
		12, -11, 23, 77, -71, 12, 20, -30, -30, 19, 2, -4, 62, 20, -37, -12, -15, 48, 15, 3, 10, -17, -1, 57, 17,
		-11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -45,
		-4, 9, 3, 7, 10, 5, 26, -9, 13, 5, 90, -75, 7, 27, -9, 6, 92, -18, 34, -75, 15, 5, 3, 46, -31, 16, 85, -51,
		17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60,
		-46, 7, 10, -7, 1, 17, 4, 92, -61, -1, 18, 20, -65, -2, 39, -19, 12, 14, -1, 38, -26, 21, -6, 22, -1, 2, 63,
		20, -43, -10, -6, 8, 18, 2, 9, 51, -36, 2, 15, 2, 63, -51, -25, -9, 21, 14, 6, 36, -29, 16, -1, 87, -37,
		-12, -5, 1, 23, 13, 6, -9, 7, 11, 21, -5, 49, 13, 15, -67, -19, 12, 14, -1, 45, -29, 16, -1, 87, -36, -13,
		7, 5, 1, 55, 20, -37, -12, -15, 46, 3, 12, -10, -6, 8, 18, 2, 9, 51, -36, 2, 15, 2, 63, 3, 13, -3, 23, 10,
		3, -99, 13, 12, 14, -1, 72, -57, 7, 19, -1, 18, 25, -10, -6, 8, 18, 2, 9, 86, -6, 8, 8, 22, -75, 7, 27, -9,
		6, -98, 22, -6, 8, 18, 2, 9, 86, -18, 8, 34, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -60, 7,
		10, 24, -10, -6, 8, 18, 2, 9, 43, -18, -12, 97, -18, 8, 34, 20, -76, 13, 36, -25, 10, 17, 3, 15, 50, 20,
		-76, 13, 36, -25, 10, 17, 3, 15, 50, -22, -65, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -54, 5, 22, 5,
		33, -18, -12, 63, -34, 5, 21, 74, -18, 8, 34, -43, -10, -6, 8, 18, 2, 9, 86, -62, 5, 3, 18, 3, 3, 15, 79,
		-61, -1, 18, 20, -72, 15, 3, 40, -31, 16, 85, -51, 20, -65, -2, 51, -17, -9, 22, -11, 30, -9, 21, 26, -17,
		5, 3, 63, -98, 22, -6, 8, 18, 2, 9, 72, -46, 7, 10, -7, 1, 17, 4, 51, -29, 13, -3, 92, -6, 8, 8, 22, -75, 7,
		27, -9, 6, -26, 17, -5, 29, -11, 23, 34, -18, -12, 97, -18, 34, 20, -68, 11, 15, 28, -11, -4, 16, 77, -51,
		57, 20, 20, -28, -25, -6, 24, -7, 17, 1, 4, 19, 2, 9, 57, 20, -43, -17, 5, 3, 51, 13, 15, 17, -11, 12, 5,
		33, -18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -46, 7, 10, -7, 1,
		17, 4, 92, -75, 7, 27, -9, 6, 29, 8, 8, 8, 8, 70, 8, 20, -42, 3, 12, -10, -6, 8, 18, 2, 9, 51, -36, 2, 15,
		2, 63, 20, -43, -10, -5, 17, 16, -3, 38, -31, 16, 19, 5, -5, 61, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5,
		21, 13, 69, -61, -1, 19, -7, 1, 17, 4, 92, -75, 22, -6, 8, 18, 2, 9, 73, -54, 14, -12, 97, -72, 23, -9, 25,
		-4, 16, -7, 23, -5, 90, -51, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -46, 25, -5, 7, 18, 2, 9,
		54, -10, 12, 3, 13, 5, 25, -28, 11, -11, 23, 45, -10, 10, 8, -1, 18, 7, 3, 14, 5, 2, 17, -11, 12, 5, 33,
		-18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -45, -4, 9, 3, 7, 10,
		5, 26, -9, 13, 5, 90, -61, -1, 18, 98, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12,
		5, 33, -18, -12, 63, -34, 5, 21, 60, -54, 5, 22, 5, 33, -18, -12, 63, -34, 5, 21, 74, -68, 19, 7, 5, 1, 58,
		34, -53, -27, 3, 18, 28, -26, 17, -5, 29, -11, 23, 34, -18, -12, 97, -68, 5, 22, 5, 33, -18, -12, 63, -34,
		5, 21, 74, -6, 8, 8, 22, -66, -10, -6, 8, 18, 2, 9, 45, -29, 16, -1, 87, -28, -25, -9, 21, 14, 6, 40, -37,
		8, 11, 5, 61, 20, -45, 9, 25, -9, -13, 4, 16, 48, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -42,
		-11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 60, -54, 5, 22, 5, 33, -18, -12, 63, -34, 5, 21, 74, -75, 7, 27,
		-9, 6, 20, -43, -25, 27, -11, 23, 48, 3, 13, -3, 23, 10, 3, 99, -65, -11, 12, 5, 33, -18, -12, 63, -34, 5,
		21, 60, -54, 5, 22, 5, 33, -18, -12, 63, -34, 5, 21, 74, -18, 8, 34, -43, -10, -6, 8, 18, 2, 9, 86, -62, 5,
		3, 18, 3, 3, 15, 79, -75, 7, 27, -9, 6, -66, -17, 5, 3, 51, -29, 16, -1, 87, -43, -17, 5, 3, 51, 13, 15, 20,
		-37, -26, 19, 7, 1, 55, 17, -11, 12, 5, 33, -18, -12, 63, -34, 5, 21, 13, 69, -42, -11, 12, 5, 33, -18, -12,
		63, -34, 5, 21, 60, -54, 5, 22, 5, 33, -18, -12, 63, -34, 5, 21, 74, -61, -1, 18, 98, -98, 22, -6, 8, 18, 2,
		9, 72, -46, 7, 10, -7, 1, 17, 4, 92, -6, 8, 8, 22, -75, 7, 27, -9, 6
	};
	
	/**
	 * Several offset arguments are built from this value with bitwise OR, so changing it moves
	 * where decodeString reads in the table for each of those calls.
	 */
	private static int keyOffset		= 34;

	/**
	 * Static, so one key is shared by every instance in the JVM. The first decrypt that finds it
	 * null loads it, and later instances reuse it whatever slot, library or label they were built
	 * with.
	 */
	private static PrivateKey privateKey = null;
	/**
	 * Null until decrypt assigns it. encrypt opens its sessions on this token.
	 */
	private Token token;
	/**
	 * Null until decrypt assigns it. loadKeyBlob runs its object search on this session.
	 */
	private Session session;
	/**
	 * No method here changes it, so every decrypt prints device, slot, token and session details
	 * to standard output.
	 */
	private boolean verbose		= true;
	private int slotId;
	private String libraryName;
	private String tokenPassword;
	private String keyLabel;

	/**
	 * decrypt passes these three copies to InitializedPKCS11.getInstance. The fields above hold
	 * the same values, and of those only keyLabel is read again.
	 */
	private int slotIndex;
	private String libraryPath;
	private String pinCode;
	
	static {
		// Runs once when the class is initialized and writes the same decoded debug line that each
		// four-argument constructor call writes.
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedTable[134], 657, encodedTable[217]));
	}
	
	/**
	 * Falls back to a default label rebuilt from the table. loadKeyBlob() decodes the same label
	 * with the same arguments.
	 */
	public ReadKeyBlob(int slotId, String libraryName, String tokenPassword) throws Exception {
		this(slotId, libraryName, tokenPassword, (decodeString(encodedTable[28], 297, encodedTable[25] - 1)));
	}

	public ReadKeyBlob(int slotId, String libraryName, String tokenPassword, String keyLabel) 
			throws PKCS11Exception, Exception {

		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedTable[134], 657, encodedTable[217]));
		// Builds one debug line of slot, library, PIN marker and label between decoded separators.
		// The PIN shows only as eight asterisks, or as the text null when none is given.
		String logStr = decodeString(encodedTable[682], 116, encodedTable[217]) 
				+ slotId 
				+ decodeString(encodedTable[13], encodedTable[13] | 0x201, encodedTable[58]) 
				+ decodeString(encodedTable[52], 505, encodedTable[617]) 
				+ libraryName 
				+ decodeString(encodedTable[13], encodedTable[13] | 0x201, encodedTable[58])
				+ decodeString(encodedTable[14], keyOffset | 0x195, encodedTable[617]) 
				+ (tokenPassword == null ? null : "********") 
				+ decodeString(encodedTable[13], encodedTable[13] | 0x201, encodedTable[58]) 
				+ decodeString(encodedTable[11], encodedTable[11] << 2, encodedTable[617])
				+ keyLabel 
				+ decodeString(encodedTable[25] - 1, (encodedTable[25] - 1) | 0x12f, encodedTable[58]);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, logStr);	
		
		try {

			// Only assignments happen here and no library or token is touched, so a bad path, slot
			// or PIN first surfaces on the first decrypt.
			this.slotId = slotId;
			this.libraryName = libraryName;
			this.tokenPassword = tokenPassword;
			this.keyLabel = keyLabel;
			
			this.slotIndex = slotId;
			this.libraryPath = libraryName;
			this.pinCode = tokenPassword;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
    // 인코딩 테이블에서 문자열을 복원
    private static String decodeString(int length, int offset, int seed) {
        byte[] table = encodedTable;
        // The result has length+1 bytes and consumes exactly length table steps, read from
        // table[offset+5] onward. offset+4+length must therefore stay below the table length, or
        // the loop throws ArrayIndexOutOfBoundsException.
        int size = length + 1;
        // Each output byte is the previous one minus a table step plus 8, starting from 105 minus
        // seed. For example, seed 5 gives a first byte of 100, and a following step of 3 gives 100
        // - 3 + 8 = 105.
        int value = 105 - seed;
        int index = offset + 4;
        byte[] decoded = new byte[size];
        int pos;
        if (table == null) {
            pos = 0;
            value = value - index + 8;
        } else {
            pos = 0;
        }

        while(true) {
            int next = pos + 1;
            // index is advanced before each read, so the first step comes from table[offset+5] and
            // table[offset+4] itself is never used.
            index++;
            // The running value is an int and is truncated to a byte only when stored, so results
            // wrap modulo 256.
            decoded[pos] = (byte) value;
            if (next == size) {
                // The String constructor with a high byte of 0 turns each byte b into the char b &
                // 0xff, so every character lies in the range 0 to 255.
                return new String(decoded, 0);
            }
            byte step = table[index];
            pos = next;
            value = value - step + 8;
        }
    }
	
	/**
	 * 개인키를 이용하여 복호화
	 * @param encryptData	입력 값
	 * @return byte		복호화된 코드
	 * @throws PKCS11Exception
	 * @throws Exception
	 */
	public byte[] decrypt(byte [] encryptData) throws PKCS11Exception, Exception {
		
		// The input is logged in Base64 form before any library or token access takes place.
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[8], 538, encodedTable[217]));
		String logStr = decodeString(encodedTable[8] - 1, 613, encodedTable[217]) + 
				(new String(Base64Util.encode(encryptData)))+ 
				decodeString(encodedTable[25] - 1, (encodedTable[25] - 1) | 0x12f, encodedTable[58]);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, logStr);	
		// Everything below comes from this one object: the device, the slot list, the token and
		// the session.
		InitializedPKCS11 p = InitializedPKCS11.getInstance(libraryPath, slotIndex, pinCode);
		
		Device device = p.getDevice();
		if (verbose) {
			Info info = device.getInfo();
			System.out.println(decodeString(encodedTable[153], 236, 96) +
					info.getManufacturerID() + decodeString(encodedTable[27], 517, encodedTable[617]) + 
					info.getDescription() + decodeString(encodedTable[31], keyOffset | 0x15c, encodedTable[617]) + 
					info.toString() + decodeString(encodedTable[25] - 1, (encodedTable[25] - 1) | 0x12f, encodedTable[58]));
		}
			
		Slot [] slots = p.getSlots();
		if (verbose) {
			for (int j = 0; j < slots.length; j++) {
				SlotInfo slot_info = slots[j].getSlotInfo();

				System.out.println(decodeString(encodedTable[172], encodedTable[172] | 0x3a8, encodedTable[93] - 1) + 
						slots[j].getSlotID() + decodeString(encodedTable[30], encodedTable[744], encodedTable[617]) + 
						slot_info.getFlags() + decodeString(encodedTable[172], encodedTable[172], encodedTable[617]) +
						slot_info.getManufacturerID() + decodeString(encodedTable[27], 517, encodedTable[617]) +
						slot_info.getSlotDescription() + decodeString(encodedTable[172], 448, encodedTable[617]) +
						slot_info.isHardwareSlot() + decodeString(encodedTable[172], 206, encodedTable[617]) +
						slot_info.isRemovable() + slot_info.isTokenPresent() + decodeString(encodedTable[52], 372, encodedTable[617]) + 
						slot_info.toString());				
			}
		}

		// Kept in a field because encrypt opens its sessions on this token and does not obtain one
		// itself.
		this.token = p.getToken();
		if (verbose) {
			TokenInfo token_info = this.token.getTokenInfo();
			System.out.println(decodeString(encodedTable[172], 262, encodedTable[93] - 1) +
				token_info.getLabel() + decodeString(encodedTable[172], encodedTable[172], encodedTable[617]) + 
				token_info.getManufacturerID() + decodeString(encodedTable[31], 105, encodedTable[617]) + 
				token_info.getMaxPINLen() + decodeString(encodedTable[39], 278, encodedTable[617]) + 
				token_info.getMaxRWSessionCount() + decodeString(encodedTable[85], encodedTable[54], encodedTable[617]) + 
				token_info.getMaxSessionCount() + decodeString(encodedTable[31], encodedTable[448], encodedTable[617]) + 
				token_info.getMinPINLen() + decodeString(encodedTable[30], 968, encodedTable[617]) + 
				token_info.getModel() + decodeString(encodedTable[172], 583, encodedTable[617]) + 
				token_info.getRWSessionCount() + decodeString(encodedTable[217], 599, encodedTable[617]) + 
				token_info.getSerialNumber() + decodeString(encodedTable[217], encodedTable[217] | 0xd0, encodedTable[617]) + 
				token_info.getSessionCount() + decodeString(encodedTable[14], 839, encodedTable[617]) + 
				token_info.getUTCTime());
		}
		
		// Kept in a field because loadKeyBlob searches with it. It must be assigned before the key
		// load at the next step.
		this.session = p.getSession();
		if (verbose) {
			SessionInfo session_info = this.session.getSessionInfo();
			System.out.println(decodeString(encodedTable[363], keyOffset | 0x30d, encodedTable[93] - 1) + 
				session_info.getDeviceError() + decodeString(encodedTable[30], encodedTable[744], encodedTable[617]) + 
				session_info.getFlags() + decodeString(encodedTable[11], 530, encodedTable[617]) + 
				session_info.getSlotID() + decodeString(encodedTable[30], keyOffset | 0x358, encodedTable[617]) + 
				session_info.getState());
		}
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedTable[171], 784, encodedTable[93] - 1));
		// Lazy, shared load: only the first successful call in the process runs the search. If
		// loading throws, privateKey stays null and the next call tries again.
		if(privateKey == null) {
			privateKey = loadKeyBlob(this.keyLabel);	
		}
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[448] + 1, (encodedTable[448] + 1) | 0x292, encodedTable[217]));
		
		Session sess = null;
		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[514], keyOffset | 0x10d, encodedTable[93] - 1));
			// A new session per call, distinct from this.session, keeps this decrypt operation
			// apart from the session used for searching. The finally block closes it on both
			// success and failure.
			sess = token.openSession(true, true);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[87], 464, encodedTable[93] - 1));
			// RSA_PKCS selects raw RSA with PKCS#1 v1.5 padding. decryptInit must precede decrypt
			// on the same session, and decrypt finishes that operation.
			sess.decryptInit(Mechanism.RSA_PKCS, privateKey);
			byte [] plain_data;
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[319], 1016, 96));
			// Single-part decryption of the whole input. Its length must fit what the key and
			// padding allow for one RSA block.
			plain_data = sess.decrypt(encryptData);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[247], keyOffset | 0x88, encodedTable[217]));
			logStr = decodeString(encodedTable[461], 342, encodedTable[217]) + plain_data;
			INISAFECore.CoreLogger(INISAFECore.DEBUG, logStr);
			
			return plain_data;
		}catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			if( sess != null ) {
				try {
					// A failure to close is printed and swallowed, so it cannot replace the
					// returned data or a PKCS11Exception already being thrown.
					sess.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}	

	/**
	 * 입력 값을 암호화 하기
	 * @param plainData	입력 코드
	 * @return byte 암호화된 코드
	 * @throws PKCS11Exception
	 */
	public byte[] encrypt(byte[] plainData) throws PKCS11Exception{
		
		// Uses the token stored by decrypt, so this method depends on decrypt having run on this
		// instance first.
		Session sess = null;
		try {
			// Opens its own session, like decrypt, and the finally block below closes it whether
			// encrypt returns or throws.
			sess = token.openSession(true, true);
			byte[] encryptedData;
			encryptedData = sess.encrypt(plainData);
			
			return encryptedData;
		}catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			if( sess != null ) {
				try {
					// Close errors are printed only, so the caller still gets the encrypted bytes
					// or the original PKCS11Exception.
					sess.close();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}			
		}		
	}

	
	public PrivateKey loadKeyBlob() throws Exception {
		// Decodes the same default label as the three-argument constructor. Because
		// loadKeyBlob(String) ignores its argument, the key found is the same one.
		return loadKeyBlob((decodeString(encodedTable[28], 297, encodedTable[25] - 1)));
	}
	/**
	 * 개인키 조회
	 * 
	 * @param keyLabel	사용되지 않음 (고정된 라벨로 조회)
	 * @return PrivateKey PKCS11 개인키 
	 * @throws PKCS11Exception
	 */
	public PrivateKey loadKeyBlob(String keyLabel) throws PKCS11Exception{
		// This decoded label is the only one used in the search, so the keyLabel parameter has no
		// effect on which object is returned.
		String KEY_LABEL = decodeString(encodedTable[30], 897, encodedTable[25] - 1);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedTable[134], 848, encodedTable[217]));
		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[8] - 1, 740, encodedTable[217]) + KEY_LABEL);

		try {

			// The PrivateKey here is a search template. Only the label and the private-object flag
			// are set, so any private key object with that label matches.
			PrivateKey k = new PrivateKey();
			k.setLabel(KEY_LABEL);
			k.setPrivateObject(true);

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(keyOffset | 0xd, encodedTable[15], encodedTable[93] - 1));
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[114], 904, encodedTable[93] - 1));
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[31], encodedTable[31] | 0x140, encodedTable[93] - 1) + session);

			// Uses the session field set by decrypt. Init, Find and Final must run in this order,
			// and Final must complete before another search can start on that session.
			session.findObjectsInit(k);
			// Returns at most 50 matching objects in one call. Any further matches are never
			// fetched.
			PKCS11Object [] pkcs_objects = session.findObjects(50L);
			session.findObjectsFinal();

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[170], 393, encodedTable[93] - 1));
			// Takes only the first match. If nothing matches, the array is empty and indexing
			// throws ArrayIndexOutOfBoundsException, which the PKCS11Exception handler below does
			// not catch.
			PrivateKey the_key = (PrivateKey) pkcs_objects[0];
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[58], encodedTable[58] | 0x1e1, encodedTable[319]) + the_key);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[448] + 1, 975, encodedTable[217]));
			return the_key;
		}catch (PKCS11Exception e) {
			// PKCS11Exceptions raised during the search are printed and then rethrown unchanged to
			// decrypt or the caller.
			e.printStackTrace();
			throw e;
		}
	}	

}
