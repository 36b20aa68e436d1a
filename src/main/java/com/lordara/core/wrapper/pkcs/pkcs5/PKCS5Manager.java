/*
 * Derives key bytes from a password and salt, either with PBKDF1 driven by a named message digest
 * or with PBKDF2 driven by a named MAC. Every public method follows one path: log the inputs at
 * DEBUG with the password masked, wrap salt and iteration count in a PBEParameterSpec, turn the
 * password into a key through a SecretKeyFactory, wrap that key's encoded bytes in a PBEKey, and
 * return the process() result of the derivation object. Log text and the factory algorithm name
 * are built at run time by decodeString from the shared static decodeTable and seed. Lookup and
 * key-spec failures reach callers as INICoreException.
 */
package com.lordara.core.wrapper.pkcs.pkcs5;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Has no instance fields; each call builds fresh digest, MAC, factory and key objects, so calls
 * share only the two static fields.
 */
public class PKCS5Manager {
    /**
     * Step table for decodeString: each output character after the first is the previous one
     * shifted by an entry, so changing one entry alters every string whose read window covers it.
     * Entry 0 is also used as a length in the error handlers.
     */
    private static final short[] decodeTable = new short[]{25, 111, 28, -3, 2069, 2044, 2073, 2108, 2088, 2080, 2051, 2054, 2120, 2088, 2075, 2047, 2083, 2049, 2069, 2053, 2114, 2088, 2067, 2070, 2046, 2092, 2083, 2014, 2076, 2053, 2069, 2060, 2082, 2080, 12825, 6982, 915, -12474, 14218, 7990, -16022, 18257, 1978, -3097, 10962, -17790, 16157, -12033, 16906, 5338, 5478, -19474, 19474, 845, -3229, 6881, 6139, 2034, -17724, 2076, 1979, 2080, 2051, 2054, 2117, 2032, 2111, 2074, 1990, 2069, 2044, 2073, 2105, 2032, 2077, 2044, 2062, 2058, 2081, 2104, 2088, 2814, -1658, 5030, -11858, 17124, 6852, -17790, 17122, 8314, -1214, -2014, -11898, 16553, 7371, 2034, -17724, 2076, 2054, 17130, 8314, -1214, -2014, -11924, 2088, 2111, 2074, 1982, 2077, 2044, 2062, 2058, 2070, 2059, 2076, 2101, 2032, 2067, 2070, 2046, 2092, 2050, 2056, 2069, 2056, 2120, 2088, 2111, 2074, 1995, 2050, 2056, 2069, 2056, 2117, 2032, 2067, 2070, 2046, 2092, 2083, 2014, 2076, 2053, 2069, 2060, 2083, 2079, 12825, 6982, 915, -12474, 14218, 7990, -16022, 18257, 1978, -3097, 10962, -17790, 16157, -12033, 16906, 5338, 5478, -19474, 19474, 845, -3229, 6881, 6139, 2034, -17724, 2076, 1979, 2080, 2051, 2054, 2117, 2032};
    /**
     * Non-final but only read here; with 134, seed - 2 is 132, seed & 31 is 6, (seed & 31) | 9 is
     * 15 and seed & 29 is 4, so changing it changes decoded log prefixes and the factory algorithm
     * name.
     */
    private static int seed = 134;

    // Decodes count + 1 characters: the first from offset, each next one by a step read from decodeTable.
    private static String decodeString(int offset, int delta, int count) {

        short[] kA = decodeTable;
        // The read window starts at 136 - delta and advances one entry per extra character. So
        // when count is above 0, 136 - delta + count - 1 must be a valid index into decodeTable,
        // or an ArrayIndexOutOfBoundsException is thrown; count 0 reads no entry.
        int index = 136 - delta;
        // First character's code; the (char) cast keeps only the low 16 bits, so offset 100 gives
        // -13988, stored as 51548.
        int base = -13888 - offset;
        // One more character than count, so count 0 still yields a one-character string.
        int length = count + 1;
        char[] cA = new char[length];
        int value = length;
        int pos = 0;
        decode:
        {
            int step;
            int next;
            int end;
            if (kA == null) {
                step = base;
                next = 0;
                end = length;
            } else {
                next = pos + 1;
                // Character 0 needs no table entry, so a one-character result returns right after
                // this store.
                cA[pos] = (char) base;
                if (next == length) {
                    break decode;
                }
                step = kA[index];
                end = length;
                // value carries the previous character's code as a full int; it is cut to 16 bits
                // only when stored.
                value = base;
            }
            while (true) {
                // Incremented before the reload below, so each new step comes from the next entry
                // in the window.
                index++;
                int current = next;
                // Recurrence: char i = char i-1 - decodeTable[136 - delta + i - 1] + 2062; an
                // entry of 2062 repeats the previous character, 2063 lowers it by one.
                value = value - step + 2062;
                next = current + 1;
                cA[current] = (char) value;
                // Stops once cA[length - 1] is filled, so no entry past the window is read.
                if (next == end) {
                    break;
                }
                step = kA[index];
            }
        }
        return new String(cA);
    }

    /**
     * PBKDF1 with halg as a MessageDigest name, a string salt and the fixed length 16.
     */
    public byte[] createDerivedKey1(String salt, String password, String halg, int iterator)
            throws INICoreException {
        try {
            // Salt, algorithm name and iteration count are logged with decoded prefixes; the
            // password is replaced by a fixed mask.
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + salt);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);

            // An unknown digest name fails here with NoSuchAlgorithmException, before the password
            // is touched.
            MessageDigest hash = MessageDigest.getInstance(halg);
            // String.getBytes() uses the platform default charset, so one salt string can give
            // different keys on hosts with different defaults; a null salt throws an uncaught
            // NullPointerException here.
            PBEParameterSpec pbeParam = new PBEParameterSpec(salt.getBytes(), iterator);
            // A null password throws a NullPointerException that this method does not catch.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            // Only the factory key's encoded bytes reach PBEKey, which is the key form PBKDF1
            // takes.
            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            // The digest instance and length 16 go to PBKDF1, and its process() result is returned
            // unchanged.
            return new PBKDF1(pbeKey, pbeParam, hash, 16).process();
        } catch (NoSuchAlgorithmException e) {

            // Message wraps halg in two decoded pieces; the first has length decodeTable[0] - 1,
            // which is 24 with the current table.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {

            // Repeats salt, halg and iterator with the password masked, then writes the stack
            // trace to the core logger before wrapping.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 0, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(e);
        }
    }

    /**
     * Same PBKDF1 path as the string-salt overload, but the salt bytes are used directly, so no
     * charset is involved and the debug line shows them as hex.
     */
    public byte[] createDerivedKey1(byte[] salt, String password, String halg, int iterator)
            throws INICoreException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + Hex.dumpHex(salt));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);

            MessageDigest hash = MessageDigest.getInstance(halg);
            PBEParameterSpec pbeParam = new PBEParameterSpec(salt, iterator);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            return new PBKDF1(pbeKey, pbeParam, hash, 16).process();
        } catch (NoSuchAlgorithmException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 0, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(e);
        }
    }

    /**
     * Like the byte-salt overload, except keySize replaces the fixed 16 as the length given to
     * PBKDF1; it is passed on unchecked.
     */
    public byte[] createDerivedKey1(byte[] salt, String password, String halg, int iterator, int keySize)
            throws INICoreException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + Hex.dumpHex(salt));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);

            MessageDigest hash = MessageDigest.getInstance(halg);
            PBEParameterSpec pbeParam = new PBEParameterSpec(salt, iterator);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            return new PBKDF1(pbeKey, pbeParam, hash, keySize).process();
        } catch (NoSuchAlgorithmException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 0, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(e);
        }
    }

    /**
     * PBKDF2 variant. Here halg names a MAC, not a digest, and it is looked up only in the
     * LordaraProvider. The salt comes from the default-charset bytes of the string, and the output
     * is 16 bytes.
     */
    public byte[] createDerivedKey2(String salt, String password, String halg, int iterator)
            throws INICoreException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + salt);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);

            // Same default-charset dependence as the string-salt PBKDF1 overload.
            PBEParameterSpec pbeParam = new PBEParameterSpec(salt.getBytes(), iterator);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            // The MAC is looked up only after the password key is built, and only in the named
            // provider; if that provider is not registered, Mac.getInstance throws
            // NoSuchProviderException.
            Mac mac = Mac.getInstance(halg, LordaraProvider.NAME);
            // PBKDF2 receives the Mac rather than a digest, with the fixed length 16.
            return new PBKDF2(pbeKey, pbeParam, mac, 16).process();
        } catch (NoSuchAlgorithmException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {

            // Same message shape as the PBKDF1 handlers, but the first piece is decoded with delta
            // 114 instead of 0, so it reads a different table window.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 114, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(e);
        } catch (NoSuchProviderException e) {
            // A missing provider goes to standard error, not the core logger, before being
            // wrapped.
            e.printStackTrace();
            throw new INICoreException(e);
        }
    }

    /**
     * Byte-salt form of the PBKDF2 path; salt bytes are used directly and logged as hex.
     */
    public byte[] createDerivedKey2(byte[] salt, String password, String halg, int iterator)
            throws INICoreException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + Hex.dumpHex(salt));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);

            PBEParameterSpec pbeParam = new PBEParameterSpec(salt, iterator);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            Mac mac = Mac.getInstance(halg, LordaraProvider.NAME);
            return new PBKDF2(pbeKey, pbeParam, mac, 16).process();
        } catch (NoSuchAlgorithmException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 114, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(e);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new INICoreException(e);
        }
    }

    /**
     * PBKDF2 with a caller-chosen keySize instead of 16.
     */
    public byte[] createDerivedKey2(byte[] salt, String password, String halg, int iterator,
                                    int keySize) throws INICoreException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14003, 127, 5) + Hex.dumpHex(salt));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14000, 62, 7) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13992, seed - 2, 5) + halg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-13987, (seed & 31) | 9, (seed & 31)) + iterator);
            // Only this method also logs the requested key size.
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14002, 122, 8) + keySize);

            PBEParameterSpec pbeParam = new PBEParameterSpec(salt, iterator);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(-13968, 19, seed & 29));

            SecretKey key = skf.generateSecret(keySpec);
            PBEKey pbeKey = new PBEKey(key.getEncoded());

            Mac mac = Mac.getInstance(halg, LordaraProvider.NAME);
            // keySize is handed to PBKDF2 without a range check here.
            return new PBKDF2(pbeKey, pbeParam, mac, keySize).process();
        } catch (NoSuchAlgorithmException e) {
            // Each handler in this method also prints the stack trace to standard error.
            e.printStackTrace();
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 55, decodeTable[0] - 1) + halg + decodeString(-13929, 132, 0));
            throw new INICoreException(e);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-13968, 114, 44) + salt + decodeString(-13981, 31, 12) + "****" + decodeString(-13981, 70, 8) + halg + decodeString(-13981, 9, 9) + iterator + decodeString(-13981, 19, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

            throw new INICoreException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new INICoreException(e);
        }
    }
}
