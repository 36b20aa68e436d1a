/*
 * Derives a 31-bit seed and a 16-byte session key from two table indices and a caller salt.
 * makeCustomMS picks one of 16 custom seeds and re-hashes it index times through INIMessageDigest
 * keyed by digestKey, and makePartnerMS picks one of 11 partner seeds; both values are XORed with
 * the salt. generateSessionKey packs salt, both values and the seed into 16 bytes, digests them
 * and XORs the digest back into them. digestKey is decoded from encodedTable when the class loads
 * and can be replaced through setSeedManagerLogger, so every derivation depends on it.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.LogUtil;

import java.math.BigInteger;

public final class IniPluginSeedManager {
    /**
     * Read only by decodeString, which turns a slice of these step values into the digest key and
     * the logged texts.
     */
    private static final short[] encodedTable = {112, -78, -63, 30, 10, -13, 2, -34, 9, -9, -10, -77, 17, -35, 7, 63, -23, 5, -9, -19, -3, -10, -44, 17, 11, -90, 23, -12, 10, -56, -18, 17, -35, -27, -4, -14, 1, -27, -4, -10, -46, -10708, -3769, 14450, 28, -28, 10, 15, -70, 42, 9, -9, -10, -32, 11, 4, -22, -3, -11, 4, -91, -14937, 14919, -15685, 1327, 14331, -16253, 1524, -4754, 19447, 42, 9, -9, -10, -77, -21527, 6953, 14547, -21349, 5091, 5279, -8909, 19843, -19557, 5444, 14086, -14853, -3285, -3425, 21527, -9, -17421, 1208, 5282, -4828, -4086, 19, 19777, -23, -16232, 110, 1251, -3285, 18111, 17, -35, -3, -10, -13, -4, -10, -85, 23, -12, 10, -56, -18, -9, -9, -9, -9, 17, -35, 41, -11, -8, -14, -11, -41, -3, -60, 17, -35, 7, 63, 8, 8, -7, -15, -18, 4, -46, -3, -60, 17, -35, 7, 63, 9, -9, -10, -24, 20, -15, -85, 17, -35, 7, 63, -27, -4, -14, 1, -27, -4, -10, -46, -10708, -3769, 14450, 28, -28, 10, 15, -70, 42, 9, -9, -10, -32, 11, 4, -22, -3, -11, 4, -91, -14937, -1213, 16123, 63, -16, 9, -20, -81, -10945, -4953, -2213, 18075, -15889, 4968, -58, -8909, 19843, -19557, 5444, 14086, -14853, -3285, -3425, 21527, -17421, 1208, 5282, -4828, -4086, 19, 19777, -23, -16232, 110, 1251, -3285, 18111, 17, -35, -27, -4, -14, 1, -27, -4, -10, -46, -10708, -3769, 14450, 28, -28, 10, 15, -70, 42, 9, -9, -10, -32, 11, 4, -22, -3, -11, 4, -91, -14937, 14919, -15685, 1327, 14331, -16253, 1524, -4754, 19447, 42, 9, 5, -9, -19, -3, -10, -44, 17, 11, -98, -21527, 6953, 14547, -21349, 5091, 5279, -8909, 19843, -19557, 5444, 14086, -14853, -3285, -3425, 21527, -9, -17421, 1208, 5282, -4828, -4086, 19, 19777, -23, -16232, 110, 1251, -3285, 18111, 17, -4, -7, -4, -10, -85, 23, -12, 10, -56, -18, -9, -9, -9, -9, -9, 17, -35, -13, 0, -23, -7, -4, -18, -24};
    /**
     * Read only to form decodeString seeds for the debug messages.
     */
    private static int baseOffset = 53;
    /**
     * Indexed by index % 16 in makeCustomMS.
     */
    private static int[] customSeeds = {- 1422829550, 1417784783, - 65016402, 215310634, - 1731399768, 328845217, 284161341, - 366264613, - 1899352553, - 1846818654, - 633447478, 1039025191, 1695604683, - 1549894613, - 1108731577, - 203613611};
    /**
     * Indexed by index % 11 in makePartnerMS.
     */
    private static int[] partnerSeeds = {1070142698, 2127518888, - 634184862, - 278783573, - 1289190914, 1149106893, 578202847, 278473455, 1106954222, - 299190786, - 87592275};
    /**
     * Key passed to every doDigest call; set by the static initializer and replaced by
     * setSeedManagerLogger.
     */
    private static String digestKey;

    static {
        digestKey = decodeString(38, 321, 76);
    }

    /**
     * The output has 79 - lengthSeed characters and starts at 115 - valueSeed; character k + 1
     * equals character k plus encodedTable[offsetSeed + 5 + k] plus 9, since offset is advanced
     * before each step is read.
     */
    private static String decodeString(int valueSeed, int offsetSeed, int lengthSeed) {
        int value = 115 - valueSeed;
        short[] enBytes = IniPluginSeedManager.encodedTable;
        int length = 79 - lengthSeed;
        int offset = offsetSeed + 4;
        char[] result = new char[length];
        int last = length - 1;
        int index = 0;
        if (enBytes == null) {
            value = value + offset + 9;
            index = 0;
        }
        while (true) {
            offset++;
            result[index] = (char) value;
            if (index == last) {
                return new String(result);
            }
            short step = enBytes[offset];
            index++;
            value = value + step + 9;
        }
    }

    /**
     * Null input gives null; a failing digest is logged and also gives null, which makes
     * makeCustomMS throw NullPointerException when it reads the first bytes, and generateSeed and
     * generateSessionKey catch that.
     */
    private static synchronized byte[] hashBytes(byte[] mdMsg) {
        byte[] digest = null;
        if (mdMsg == null) {
            return null;
        }
        try {
            INIMessageDigest digester = new INIMessageDigest();
            digest = digester.doDigest(mdMsg, digestKey);
        } catch (Exception e) {
            int valueSeed = -IniPluginSeedManager.encodedTable[151];
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(valueSeed, valueSeed | 130, IniPluginSeedManager.encodedTable[24]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }
        return digest;
    }

    public static long generateSeed(int index1, int index2, long salt) {
        try {
            int customMS = makeCustomMS(index1);
            int partnerMS = makePartnerMS(index2);
            // The int values are sign-extended before the XOR, and the mask keeps the low 31 bits,
            // so the result is 0 to 2147483647. For example salt 0x100000005, customMS 1 and
            // partnerMS 2 give 0x100000006, masked to 6.
            long saltVal = 2147483647L & (salt ^ customMS ^ partnerMS);
            // The messages are only decoded and logged when the debug flag is on.
            if (IniPluginLogger.isDebug()) {
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(baseOffset - 5, baseOffset - 5 | 70, (baseOffset - 5 | 70) & 459));
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(-IniPluginSeedManager.encodedTable[13], 130, 65));
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(-IniPluginSeedManager.encodedTable[53], 143, 67) + Long.toHexString(salt).toUpperCase());
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(baseOffset & 235, -IniPluginSeedManager.encodedTable[36], -IniPluginSeedManager.encodedTable[36] & 66) + Long.toHexString(saltVal).toUpperCase());
            }
            return saltVal;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-IniPluginSeedManager.encodedTable[151], IniPluginSeedManager.encodedTable[44], IniPluginSeedManager.encodedTable[17]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            // -1 cannot collide with a real seed, which is never negative.
            return -1L;
        }
    }

    public static byte[] generateSessionKey(int index1, int index2, long salt) {
        try {
            int customMS = makeCustomMS(index1);
            int partnerMS = makePartnerMS(index2);
            // Same value as generateSeed returns; after the 31-bit mask the cast to int stays
            // non-negative.
            int seed = (int) (2147483647L & (salt ^ customMS ^ partnerMS));
            // Starting from ONE puts a leading 1 bit above four 32-bit words, so toByteArray
            // always gives 17 bytes: byte 0 is 0x01 and bytes 1 to 16 hold the salt's low word,
            // customMS, partnerMS and seed big-endian, even when leading words are zero.
            byte[] messageDigest = BigInteger.ONE.shiftLeft(32).add(BigInteger.valueOf(0xFFFFFFFFL & salt)).shiftLeft(32).add(BigInteger.valueOf(0xFFFFFFFFL & customMS)).shiftLeft(32).add(BigInteger.valueOf(0xFFFFFFFFL & partnerMS)).shiftLeft(32).add(BigInteger.valueOf(0xFFFFFFFFL & seed)).toByteArray();
            byte[] mdMsg = new byte[16];
            int i = 0;
            // Copies bytes 1 to 16, dropping the leading 0x01 marker byte.
            while (i < 16) {
                mdMsg[i] = messageDigest[i + 1];
                ++i;
            }
            // The digest must be at least 16 bytes long, or the XOR loop throws and the method
            // returns null.
            messageDigest = new INIMessageDigest().doDigest(mdMsg, digestKey);
            byte[] digest = new byte[16];
            int j = 0;
            while (j < 16) {
                digest[j] = (byte) (mdMsg[j] ^ messageDigest[j]);
                ++j;
            }
            if (IniPluginLogger.isDebug()) {
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(IniPluginSeedManager.encodedTable[4], IniPluginSeedManager.encodedTable[4] | 289, baseOffset | 8));
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(IniPluginSeedManager.encodedTable[55], IniPluginSeedManager.encodedTable[55] | 97, baseOffset | 8));
                IniPluginLogger.debug("", "", decodeString(-IniPluginSeedManager.encodedTable[20], 316, 73), decodeString(IniPluginSeedManager.encodedTable[322], IniPluginSeedManager.encodedTable[24], baseOffset | 8));
            }
            return digest;
        } catch (Exception e) {
            int valueSeed = -IniPluginSeedManager.encodedTable[151];
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(valueSeed, valueSeed | 197, IniPluginSeedManager.encodedTable[322]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

    /**
     * Synchronized on the class, the same monitor as hashBytes, whose nested call re-enters it. A
     * negative index gives a negative remainder and throws ArrayIndexOutOfBoundsException to the
     * caller.
     */
    public static synchronized int makeCustomMS(int index) {
        int customSeed = IniPluginSeedManager.customSeeds[index % 16];
        int ms = customSeed;
        // The 16 bytes hold the chosen seed big-endian, repeated four times.
        byte[] seed_4bytes = new byte[16];
        int i = 0;
        seed_4bytes[i     ] = (byte) (ms >>> 24);
        seed_4bytes[i + 1 ] = (byte) (ms >>> 16);
        seed_4bytes[i + 2 ] = (byte) (ms >>> 8);
        seed_4bytes[i + 3 ] = (byte) ms;
        i += 4;
        seed_4bytes[i     ] = (byte) (ms >>> 24);
        seed_4bytes[i + 1 ] = (byte) (ms >>> 16);
        seed_4bytes[i + 2 ] = (byte) (ms >>> 8);
        seed_4bytes[i + 3 ] = (byte) ms;
        i += 4;
        seed_4bytes[i     ] = (byte) (ms >>> 24);
        seed_4bytes[i + 1 ] = (byte) (ms >>> 16);
        seed_4bytes[i + 2 ] = (byte) (ms >>> 8);
        seed_4bytes[i + 3 ] = (byte) ms;
        i += 4;
        seed_4bytes[i     ] = (byte) (ms >>> 24);
        seed_4bytes[i + 1 ] = (byte) (ms >>> 16);
        seed_4bytes[i + 2 ] = (byte) (ms >>> 8);
        seed_4bytes[i + 3 ] = (byte) ms;
        int cnt = 0;
        // Index 0 skips hashing and returns the seed itself; index 16 uses the same seed as index
        // 0 but hashes it 16 times.
        while (cnt < index) {
            byte[] seed_4bytes_new = hashBytes(seed_4bytes);
            seed_4bytes = seed_4bytes_new;
            cnt++;
        }
        byte seed_p1 = seed_4bytes[0];
        byte seed_p2 = seed_4bytes[1];
        byte seed_p3 = seed_4bytes[2];
        byte seed_p4 = seed_4bytes[3];
        // Rebuilds a big-endian int from the first four bytes; the masks strip the sign extension
        // that shifting a negative byte would spread into the higher bits.
        return ((seed_p1 << 24) & (~0xFFFFFF)) | ((seed_p2 << 16) & 0x00FF0000) | ((seed_p3 << 8) & 0x0000FF00) | ((seed_p4) & 0x000000FF);
    }

    /**
     * No hashing here; a negative index throws ArrayIndexOutOfBoundsException.
     */
    public static int makePartnerMS(int  index) {
        return partnerSeeds[index % 11];
    }

    public static void setSeedManagerLogger(IniPluginLogger logger, String key) {
        // Takes effect for every later hashBytes and generateSessionKey call in the process; a
        // null key is passed on to doDigest unchecked.
        IniPluginSeedManager.digestKey = key;
    }
}
