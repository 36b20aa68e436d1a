/*
 * Converts between 16-bit cipher codes and 8-bit hash codes and their text names. A cipher code
 * packs three fields: a cipher in bits 8 to 15, a mode in bits 4 to 7 and a padding in bits 0 to
 * 3. A hash code packs a digest in bits 4 to 7 and an HMAC in bits 0 to 3. The attribute methods
 * split a code into fields and map each field to a name through the mapping switches. The value
 * methods do the reverse by summing the codes of names matched case-insensitively. Every name and
 * error text comes from decodeString over encodedChars, using the mutable mod for some of its
 * offsets.
 */
package com.lordara.core.crypto;

public class AlgorismMapTable {

    /**
     * Code for an empty field; the mapping switches give it a name, but cipherAlgorizmValue and
     * hashAlgorizmValue have no branch that returns it.
     */
    public final static int NONE = 0x0;
    /**
     * Every cipher constant is a multiple of 0x100, so it occupies only bits 8 to 15 of a code.
     */
    public final static int RSA = 0x4000;
    public final static int ARIA = 0x8400;
    public final static int SEED = 0x8800;
    public final static int RC5 = 0x8100;
    public final static int RC2 = 0x8200;
    public final static int AES = 0xC000;
    public final static int DESede = 0x9000;
    public final static int DES = 0xA000;
    /**
     * Mode constants fit in bits 4 to 7, so they can be added to a cipher code without touching
     * the cipher field.
     */
    public final static int CBC = 0x20;
    public final static int ECB = 0x10;
    public final static int OFB = 0x80;
    public final static int CFB = 0x40;
    /**
     * These share values with the mode constants (SHA1 and OFB are both 0x80); which meaning
     * applies depends on whether the hash or cipher methods read the value.
     */
    public final static int SHA1 = 0x80;
    public final static int SHA256 = 0x40;
    public final static int SHA384 = 0x20;
    public final static int SHA512 = 0x10;
    /**
     * Padding and HMAC constants are single bits within 0 to 3.
     */
    public final static int OAEPPadding = 1;
    public final static int PKCS1Padding = 2;
    public final static int PKCS5Padding = 4;
    public final static int NoPadding = 8;
    /**
     * Positions in the array returned by cipherAlgorizmAttributes; HASH_IDX and HMAC_IDX play the
     * same role for hashAlgorizmName.
     */
    public final static int CIPHER_NAME_IDX = 0;
    public final static int CIPHER_MODE_IDX = 1;
    public final static int CIPHER_PADDING_IDX = 2;

    public final static int HASH_IDX = 0;
    public final static int HMAC_IDX = 1;

    public final static int HMACwithSHA1 = 1;
    public final static int HMACwithSHA256 = 2;
    public final static int HMACwithSHA384 = 4;
    public final static int HMACwithSHA512 = 8;
    /**
     * Delta table for decodeString; entries are added in sequence, so each string is defined by
     * its start index and length alone.
     */
    private static final short[] encodedChars = {
            5, -5, 91, -90, -2371, -2367, -2376, -2361, -2359, -2360, -2360, -2360, -2360,
            -2360, -2360, -2360, -2355, -2372, -2358, -2308, -2374, -2349, -2372, -2381, -2371, -2367, -2375, -2357,
            -2359, -2359, -2346, -2342, -2361, -2359, -2369, -2364, -2355, -2372, -2358, -2308, -2374, -2349, -2372,
            -2381, -2371, -2367, -2372, -2364, -2359, -2359, -2361, -2369, -2360, -2360, -2360, -2360, -2360, -2360,
            -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360,
            -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360,
            -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2360, -2371, -2367, -2374, -2355,
            -2364, -2327, -2391, -2343, -2357, -2360, -2355, -2355, -2367, -2360, -2360, -2360, -2374, -2360, -2361,
            -2343, -2369, -2368, -2363, -17412, 1964, 8368, -17420, -8612, 916, 1716, 11600, -14348, -6112, 1756, -2375,
            -2377, -2359, -2378, -2363, -13284, -7120, 13324, -17420, -8612, 916, 1716, 11600, -14348, -6112, 1756,
            -2365, -2368, -2344, -2394, -2329, -2343, -2357, -2360, -2355, -2355, -2367, -2375, -2374, -2362, -2361,
            -2374, -2356, -2349, -2360, -2343, -2357, -2360, -2355, -2355, -2367, -3112, 1360, -5328, 11560, -17422,
            -7150, 17492, -17412, 1964, -2332, 8340, -17420, -8612, 916, 1716, 11600, -16851, -7669, -2332, 17426,
            -2374, -2332, -2355, -2372, -2358, -2308, -2374, -2349, -2372, -2381, -2371, -2367, -2376, -2355, -2372,
            -2358, -2308, -2374, -2349, -2372, -2381, -2371, -2367, -2374, -2355, -2364, -2356, -2346, -2371, -2367,
            -2375, -2357, -2359, -3112, 1360, -5328, 11560, -17422, -7150, 17492, -2320, -2335, -2342, -2371, -17492,
            -8612, 916, 1716, 11600, -16851, -7669, -2332, 17426, -2374, -2332, -2359, -2346, -2365, -2368, -2344,
            -2390, -2333, -2343, -2357, -2360, -2355, -2355, -2367, -2371, -2367, -2372, -2364, -2359, -2374, -2360,
            -2361, -2381, -2328, -2369, -2364, -2379, -2328, -2374, -2356, -2349, -2360, -2343, -2357, -2360, -2355,
            -2355, -2367, -2357, -2364
    };

    /**
     * One switch covers cipher, mode and padding fields, because their constants never share a
     * value. Any code with no case, such as 0x3 or a mix of two paddings, throws.
     */
    private static String mappingAlgorithmName(int key) throws Exception {
        switch (key) {
            case RSA:
                return decodeString(2, 47, 151);
            case ARIA:
                return decodeString(3, 30, 168);
            case SEED:
                return decodeString(3, 48, 171);
            case RC5:
                return decodeString(2, 47, 126);

            case RC2:
                return decodeString(2, 47, 153);

            case AES:
                // This result depends on the current value of mod, as do the CBC, CFB and NONE
                // cases.
                return decodeString(2, 30, mod + 1);
            case CBC:
                return decodeString(2, (mod >>> 1), 279);
            case OFB:
                return decodeString(2, 44, 252);
            case CFB:
                return decodeString(2, (mod >>> 1), 0);
            case ECB:
                return decodeString(2, 34, 124);
            case OAEPPadding:
                return decodeString(10, 44, 122);
            case PKCS1Padding:
                return decodeString(11, 45, 137);
            case PKCS5Padding:
                return decodeString(11, 45, 35);
            case NoPadding:
                return decodeString(8, 43, 182);
            case DESede:
                return decodeString(encodedChars[0], 33, 257);
            case DES:
                return decodeString(2, 33, 37);
            case NONE:
                return decodeString(3, 75, mod | 0xac);
            default:
                throw new Exception(decodeString(22, -13923, 112) + key + decodeString(0, 27, 0));
        }
    }

    // Decodes an obfuscated string from the encoded character table
    private static String decodeString(int begin, int mod, int end) {
        // Produces begin + 1 chars. The first char is mod + 35, and each later one adds
        // encodedChars[b] + 2360 to the previous one, with b starting at 286 - end and advancing
        // by one. The (char) cast keeps only the low 16 bits, so negative starts such as -13923
        // wrap.
        int len = begin + 1;
        short[] source = encodedChars;
        int key = mod + 35;
        int b = 286 - end;
        char[] decoded = new char[len];
        int i = 0;
        if (source == null) {
            i = 0;
            key = b + len + 2360;
            b++;
        }
        while (true) {
            int next = i + 1;
            decoded[i] = (char) key;
            if (next == len) return new String(decoded);
            short delta = source[b];
            i = next;
            b++;
            key = key + delta + 2360;
        }
    }

    /**
     * Prepends one single-char decoded string per missing position. Strings already at or beyond
     * len are returned unchanged.
     */
    private static String padLeft(String str, int len) {
        int curLen = str.length();
        if (curLen < len) {
            for (int i = 0; i < len - curLen; i++) {
                str = decodeString(0, 13, mod - 1) + str;
            }
        }
        return str;
    }

    // 암호화 알고리즘 속성 조회하기
    public static String[] cipherAlgorizmAttributes(int cryptoChecker) throws
            Exception {
        // Integer.toBinaryString has no leading zeros, so the string is padded to 16 digits before
        // slicing by position. A value above 0xFFFF or below zero gives more than 16 digits, so
        // the slices no longer line up with the fields.
        String bits = padLeft(Integer.toBinaryString(cryptoChecker), 16);
        // The first eight digits, followed by an eight-char decoded suffix, are parsed in base 2
        // and then matched against the cipher constants.
        int cipher = Integer.parseInt(
                bits.substring(0, 8) +
                decodeString(7, 13, 277), 2);
        int mode = Integer.parseInt(
                bits.substring(8, 12) +
                decodeString(3, 13, 174),
                2);
        // For 34945 (binary 1000100010000001, already 16 digits), the last four digits are 0001.
        // That parses to 1 and maps through the OAEPPadding case.
        int padding = Integer.parseInt(
                bits.substring(12),
                2);

        String[] attributes = new String[] {mappingAlgorithmName(cipher),
                                                   mappingAlgorithmName(
                                                           mode),
                                                   mappingAlgorithmName(
                                                           padding)
        };

        return attributes;
    }

    // 암호화 알고리즘 정보 조회하기
    public static String cipherAlgorizmInfo(int cryptoVlaue) throws Exception {
        String[] tmp = cipherAlgorizmAttributes(cryptoVlaue);
        // Joins cipher, mode and padding names with one decoded separator. cipherAlgorizmInfoValue
        // splits on that same separator.
        String ret = tmp[CIPHER_NAME_IDX] + decodeString(0, 12, (mod - 1)) + tmp[CIPHER_MODE_IDX] +
                                      decodeString(0, 12, (mod - 1)) +
                                      tmp[CIPHER_PADDING_IDX];
        return ret;
    }

    // 암호화 알고리즘 정보 조회하기
    public static int cipherAlgorizmInfoValue(String keyInfo) throws Exception {
        // String.split treats the separator as a regular expression. An empty input still yields
        // one element, which cipherAlgorizmValue rejects by throwing.
        String[] tmp = keyInfo.split(decodeString(0, 12, (mod - 1)));
        int ret = 0;
        for (String s : tmp) {
            // Summing works because each field uses its own bits. Two names from the same field
            // add into overlapping bits instead of combining.
            ret += cipherAlgorizmValue(s);
        }
        return ret;
    }

    // 암호화 알고리즘 조회하기
    public static int cipherAlgorizmValue(String name) throws Exception {
        // Tried in order, ignoring case. The first match wins, and an unrecognised name throws
        // with the name placed between two decoded texts.
        if (decodeString(2, 30, (mod + 1)).
                    equalsIgnoreCase(name)) {
            return AES;
        } else if (decodeString(2, 33, 37).
                           equalsIgnoreCase(name)) {
            return DES;
        } else if (decodeString(encodedChars[0], 33, 257).
                           equalsIgnoreCase(name)) {
            return DESede;
        } else if (decodeString(3, 48, 171).
                           equalsIgnoreCase(name)) {
            return SEED;
        } else if (decodeString(3, 30, 168).
                           equalsIgnoreCase(name)) {
            return ARIA;
        } else if (decodeString(2, 47, 153).
                           equalsIgnoreCase(name)) {
            return RC2;
        } else if (decodeString(2, 47, 126).
                           equalsIgnoreCase(name)) {
            return RC5;
        } else if (decodeString(2, 47, 151).
                           equalsIgnoreCase(name)) {
            return RSA;
        } else if (decodeString(2, 34, 124).
                           equalsIgnoreCase(name)) {
            return ECB;
        } else if (decodeString(2, (mod >>> 1), 279).
                           equalsIgnoreCase(name)) {
            return CBC;
        } else if (decodeString(2, (mod >>> 1), 0).
                           equalsIgnoreCase(name)) {
            return CFB;
        } else if (decodeString(2, 44, 252).
                           equalsIgnoreCase(name)) {
            return OFB;
        } else if (decodeString(8, 43, 182).
                           equalsIgnoreCase(name)) {
            return NoPadding;
        } else if (decodeString(11, 45, 35).
                           equalsIgnoreCase(name)) {
            return PKCS5Padding;
        } else if (decodeString(11, 45, 137).
                           equalsIgnoreCase(name)) {
            return PKCS1Padding;
        } else if (decodeString(10, 44, 122).
                           equalsIgnoreCase(name)) {
            return OAEPPadding;
        } else {
            throw new Exception(decodeString(22, -13923, 112) + name + decodeString(0, 27, 0));
        }
    }

    // 암호화 알고리즘 정보 조회하기
    public static int cipherAlgorizmValue(String cipher, String mode, String padding) throws Exception {
    	// Example: SEED 0x8800 + OFB 0x80 + OAEPPadding 1 = 0x8881 = 34945, the value that
    	// cipherAlgorizmAttributes splits back apart.
    	return cipherAlgorizmValue(cipher)+ cipherAlgorizmValue(mode) + cipherAlgorizmValue(padding);
    }

    /**
     * Not final and shared by several decodeString calls as an offset or start value, so changing
     * it changes which strings those calls produce.
     */
    private static int mod = 65;

    // hash 알고리즘 속성 조회하기
    public static String[] hashAlgorizmName(int hashChecker) throws Exception {
        // Pads to 8 digits. The first four digits, with a four-char suffix, form the digest field,
        // and the last four digits form the HMAC field.
        String bits = padLeft(Integer.toBinaryString(hashChecker), 8);
        int hashAlgorithm = Integer.parseInt(
                bits.substring(0, 4) +
                decodeString(3, 13, 174), 2);
        // For 64 (binary 1000000), the last four digits are 0000. That parses to 0 and maps
        // through the NONE case of mappingHashName.
        int hmacAlgorithm = Integer.parseInt(
                bits.substring(4),
                2);

        return new String[]{mappingHashName(hashAlgorithm),
                                   mappingHashName(hmacAlgorithm)};
    }

    // hash 알고리즘 정보 조회하기
    public static int hashAlgorizmValue(String name) throws Exception {
        // Same case-insensitive chain as cipherAlgorizmValue, with digest and HMAC names in one
        // list. There is no branch for NONE.
        if (decodeString(3, 48, 282).
                    equalsIgnoreCase(name)) {
            return SHA1;
        } else if (decodeString(encodedChars[0], 48, 64).
                           equalsIgnoreCase(name)) {
            return SHA256;
        } else if (decodeString(encodedChars[0], 48, 187).
                           equalsIgnoreCase(name)) {
            return SHA384;
        } else if (decodeString(encodedChars[0], 48, 24).
                           equalsIgnoreCase(name)) {
            return SHA512;
        } else if (decodeString(11, 37, -encodedChars[3]).
                           equalsIgnoreCase(name)) {
            return HMACwithSHA1;
        } else if (decodeString(13, 37, 270).
                           equalsIgnoreCase(name)) {
            return HMACwithSHA256;
        } else if (decodeString(13, 37, (mod | 14)).
                           equalsIgnoreCase(name)) {
            return HMACwithSHA384;
        } else if (decodeString(13, 37, 250).
                           equalsIgnoreCase(name)) {
            return HMACwithSHA512;
        } else {
            throw new Exception(decodeString(22, -13923, 59) + name + decodeString(0, 27, 0));
        }
    }

    // hash 알고리즘 정보 조회하기
    public static int hashAlgorizmValue(String hash, String hmac) throws Exception {
        // The digest and HMAC codes occupy separate bits, so the sum holds both fields.
        return hashAlgorizmValue(hash) + hashAlgorizmValue(hmac);
    }

    /**
     * Demonstration run that prints decoded headings, the split of 64 and 34945, and the value
     * lookups in the reverse direction.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(decodeString(12, 0, 149));
        System.out.println(hashAlgorizmName(64)[HASH_IDX]);
        System.out.println(hashAlgorizmName(64)[HMAC_IDX]);
        System.out.println(decodeString(12, 0, 165));
        System.out.println(cipherAlgorizmAttributes(34945)[CIPHER_NAME_IDX]);
        System.out.println(cipherAlgorizmAttributes(34945)[CIPHER_MODE_IDX]);
        System.out.println(cipherAlgorizmAttributes(34945)[CIPHER_PADDING_IDX]);

        System.out.println(decodeString(47, 10, 234));
        System.out.println(hashAlgorizmValue(decodeString(encodedChars[0], 48, mod - 1),
                                             decodeString(13, 37, 270)));
        System.out.println(hashAlgorizmValue(decodeString(encodedChars[0], 48, mod - 1)));
        System.out.println(hashAlgorizmValue(decodeString(13, 37, 270)));
        System.out.println(cipherAlgorizmValue(decodeString(3, 48, 171),
                                               decodeString(2, 44, 252),
                                               decodeString(10, 44, 122)));
        System.out.println(decodeString(47, 10, 234));
        System.out.println(cipherAlgorizmInfo(34945));
        System.out.println(decodeString(47, 10, 234));
        System.out.println(cipherAlgorizmInfoValue(decodeString(19, 48, 19)));

    }

    // hash 알고리즘 정보 조회하기
    public static String mappingHashName(int key) throws Exception {
        // Digest and HMAC codes never share a value here, so one switch serves both fields of
        // hashAlgorizmName.
        switch (key) {
            case SHA1:
                return decodeString(3, 48, 282);
            case SHA256:
                return decodeString(encodedChars[0], 48, mod - 1);
            case SHA384:
                return decodeString(encodedChars[0], 48, 187);
            case SHA512:
                return decodeString(encodedChars[0], 48, 24);

            case HMACwithSHA1:
                return decodeString(11, 37, -encodedChars[3]);
            case HMACwithSHA256:
                return decodeString(13, 37, 270);
            case HMACwithSHA384:
                return decodeString(13, 37, (mod | 14));
            case HMACwithSHA512:
                return decodeString(13, 37, 250);

            case NONE:
                // Uses mod | 172 for the start offset, while mappingAlgorithmName uses mod | 0xac,
                // the same number, so both NONE cases decode the same text.
                return decodeString(3, 75, mod | 172);
            default:
                throw new Exception(decodeString(22, -13923, 59) + key + decodeString(0, 27, 0));
        }
    }
}
