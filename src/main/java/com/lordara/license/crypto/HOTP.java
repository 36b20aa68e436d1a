/*
 * Computes HMAC-based one-time passwords. generateOTP packs the moving factor into an 8-byte
 * big-endian counter and MACs it with hmacSHA1. It then takes four bytes by dynamic or fixed
 * truncation, reduces them to codeDigits decimal digits, optionally appends a checkSum digit and
 * left-pads the text to full width.
 */
package com.lordara.license.crypto;

import com.lordara.core.crypto.INIMAC;

public class HOTP {
    private static final byte[] STRING_DATA = new byte[] {
        (byte)95, (byte)93, (byte)82, (byte)92, (byte)10, (byte)27, (byte)13, (byte)-37, (byte)29, (byte)4, (byte)27, (byte)36, (byte)26,
        (byte)22, (byte)31 };
    /**
     * Read only as paddingSeed & 1; with 143 that is 1, which makes each padding call decode a
     * single character.
     */
    private static int paddingSeed = 143;
    /**
     * Digit sum of twice the index: 7 doubles to 14, whose digits add to 5.
     */
    private static final int DOUBLE_DIGITS[] = new int[] {
        0, 2, 4, 6, 8, 1, 3, 5, 7, 9
    };
    /**
     * Indexed by codeDigits, so only 0 to 8 digits are supported; larger values throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int DIGITS_POWER[] = new int[] {
        1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000
    };
    public HOTP() {
    }
    public int checkSum(long num, int digits) {
        int total = 0;
        boolean doubleDigit;
        // Walks digits from the right, doubling the rightmost and every second one after it; num
        // 12 with digits 2 gives 4 + 1 = 5, so the check digit is 10 - 5 = 5.
        for(doubleDigit = true; digits-- > 0; doubleDigit = !doubleDigit) {
            int digit = (int)(num % 10L);
            num /= 10L;
            if(doubleDigit)
                digit = DOUBLE_DIGITS[digit];
            total += digit;
        }

        int remainder = total % 10;
        // A total already divisible by 10 yields 0 rather than 10.
        return remainder > 0 ? 10 - remainder : remainder;
    }
    public String generateOTP(byte key[], long movingFactor, int codeDigits, boolean addChecksum, int truncationOffset) {
        int digits = addChecksum ? codeDigits + 1 : codeDigits;
        byte counter[] = new byte[8];
        // Big-endian: a moving factor of 1 becomes seven zero bytes followed by 0x01.
        for(int pos = 7; pos >= 0; pos--) {
            counter[pos] = (byte)(movingFactor & 0xffL);
            movingFactor >>= 8;
        }

        byte hash[] = hmacSHA1(key, counter);
        int offset = hash[hash.length - 1] & 0xf;
        int start;
        // Offsets that would read past the MAC fall back to the low nibble of its last byte; for a
        // 20-byte MAC that is at most 15, so four bytes always fit.
        if(truncationOffset < 0 || truncationOffset >= (hash.length - 4))
            start = offset;
        else
            start = truncationOffset;
        // Masking the first byte with 0x7f keeps the 31-bit value non-negative before the modulo.
        int otp = ((hash[start] & 0x7f) << 24 | (hash[start + 1] & 0xff) << 16 | (hash[start + 2] & 0xff) << 8 | hash[start + 3] & 0xff) % DIGITS_POWER[codeDigits];
        String result = Integer.toString(addChecksum ? 10 * otp + checkSum(otp, codeDigits) : otp, 10);
        // Each pass prepends one decoded character, so a 4-character code padded to 6 digits gets
        // two.
        while(result.length() < digits) {
            int seed = paddingSeed & 1;
            int lengthSeed = seed - 1;
            result = decodeString(seed, lengthSeed, lengthSeed - 1) + result;
        }
        return result;
    }
    public byte[] hmacSHA1(byte[] keyBytes, byte[] text) {
        INIMAC inimac = new INIMAC();
        byte mac[] = (byte[])null;
        try {
            // The MAC algorithm name comes from decodeString; when INIMAC throws, the trace is
            // printed and null is returned.
            mac = inimac.doMac(text, decodeString((byte) 0, (byte)1, (byte)(0 | -1)), keyBytes);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return mac;
    }
    // Decodes an obfuscated string from the table.
    private static String decodeString(int valueSeed, int lengthSeed, int offsetSeed) {
        // Yields lengthSeed * 11 + 1 characters starting from 72 - valueSeed * 24; each later one
        // is the previous minus the next table byte plus 15, with the table read from offsetSeed +
        // 5 because position advances before each read.
        int position = offsetSeed + 4;
        int length = lengthSeed * 11 + 1;
        int value = 72 - valueSeed * 24;
        byte[] data = HOTP.STRING_DATA;
        byte[] chars = new byte[length];
        int index;
        if(data == null)
        {
            value = length - value + 15;
            index = 0;
        } else {
            index = 0;
        }
        while(true)
        {
            position++;
            chars[index] = (byte)value;
            if(++index == length)
                return new String(chars, 0);
            value = value - data[position] + 15;
        }
    }
}
