/*
 * Wraps a com.lordara.cryptox.Cipher so callers work with this package's type, and adds a static
 * check that decides from a transformation string whether its mode segment is one of three
 * accepted names. Instances come only from the two getInstance factories or from a subclass,
 * because the sole constructor is protected. decodeString rebuilds the separator and the three
 * mode names at run time from encodedData, and checkCipherMode is its only caller.
 */
package com.lordara.core.wrapper.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Thin wrapper in which every instance method forwards unchanged to the com.lordara.cryptox.Cipher
 * delegate. The delegate's exceptions and state rules therefore apply as they stand.
 */
public class Cipher {

    // Rebuilds an obfuscated string by subtracting deltas from encodedData.
    private static String decodeString(final int indexSeed, final int valueSeed,
            final int lengthSeed) {
        // The start value is valueSeed * 4 + 47, the first delta sits at index 8 - indexSeed * 2,
        // and the length is lengthSeed * 2 + 1. Results therefore have odd length: lengthSeed 0
        // gives one char and reads no table entry, and lengthSeed 1 gives three chars and reads
        // two entries.
        final byte[] data = Cipher.encodedData;
        int value = valueSeed * 4 + 47;
        int index = 8 - indexSeed * 2;
        final int length = lengthSeed * 2 + 1;
        final byte[] out = new byte[length];
        int pos;
        if (data == null) {
            value = length - value - 3;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            final int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to the
                // char b & 0xff, with no charset decoding.
                return new String(out, 0);
            }
            // Each following byte is the previous value minus the current table entry minus 3,
            // with entries read from consecutive positions. For example, a previous value of 100
            // and an entry of 6 give 91.
            value = value - data[index] - 3;
            index++;
            pos = next;
        }
    }

    /**
     * Returns true only when the transformation has a separator after position 0 and the segment
     * after it, up to the next separator or the end, equals one of three rebuilt names, ignoring
     * case. A null algName throws NullPointerException from indexOf, and a missing separator gives
     * false.
     */
    public static boolean checkCipherMode(final String algName) {

        final int x2 = -Cipher.encodedData[6];
        final int index = algName.indexOf(Cipher.decodeString(
                x2, x2 - 2, x2 - 2));
        String modeStr = null;
        // Using index > 0 rather than >= 0 means a separator in the first position is treated as
        // absent, so such a string returns false.
        if (index > 0) {
            final int x1 = -Cipher.encodedData[6];

            // Both x1 and x2 are the negated entry 6 and both calls pass the same arguments, so
            // sep equals the separator found above. The next search starts one past the first
            // match to find where the mode segment ends.
            final String sep = Cipher.decodeString(x1,
                    x1 - 2, x1 - 2);
            final int endIdx = algName.indexOf(sep, index + 1);

            if (endIdx > 0) {
                // The segment starts one character past the first separator's index and stops
                // before the second separator. With no second separator, the rest of the string is
                // taken.
                modeStr = algName.substring(index + 1, endIdx);
            } else {
                modeStr = algName.substring(index + 1);
            }
        }
        if (modeStr != null) {
            // The three comparisons pass different seeds but the same lengthSeed, entry 5, so all
            // three candidate names have the same length. The first one that matches returns true.
            if (modeStr.equalsIgnoreCase(Cipher.decodeString(
                    Cipher.encodedData[5], Cipher.encodedData[5] + 4,
                    Cipher.encodedData[5]))) {
                return true;
            }
            if (modeStr.equalsIgnoreCase(Cipher.decodeString(
                    -Cipher.encodedData[6], -Cipher.encodedData[6] + 3,
                    Cipher.encodedData[5]))) {
                return true;
            }
            if (modeStr.equalsIgnoreCase(Cipher.decodeString(
                    Cipher.encodedData[5] - 1, Cipher.encodedData[5] - 1 | 8,
                    Cipher.encodedData[5]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries 5 and 6 supply the seeds in checkCipherMode, and decodeString reads its deltas from
     * the entries starting at 8 - indexSeed * 2. Editing any entry can therefore change the
     * separator or the accepted names.
     */
    private static final byte[] encodedData = {124, -122, -54, -80, -6, 1,
        -2, -4, 6, 1};
    /**
     * These have the same values as the javax.crypto.Cipher mode constants. The init methods pass
     * opmode through untouched, so the delegate decides which values it accepts.
     */
    public static final int DECRYPT_MODE = 2;
    public static final int ENCRYPT_MODE = 1;
    /**
     * Set once by the constructor. Every method dereferences it without a check, so a subclass
     * that passes null gets a NullPointerException on first use.
     */
    private com.lordara.cryptox.Cipher delegate = null;

    /**
     * getInstance builds the delegate through com.lordara.cryptox.Cipher.getInstance with the same
     * arguments and lets its exceptions propagate.
     */
    protected Cipher(final com.lordara.cryptox.Cipher delegate) {
        this.delegate = delegate;
    }

    public static final Cipher getInstance(final String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new Cipher(com.lordara.cryptox.Cipher.getInstance(transformation));
    }

    public static final Cipher getInstance(final String transformation,
            final String provider) throws NoSuchAlgorithmException,
            NoSuchPaddingException, NoSuchProviderException {
        // The provider is selected by name and handed to the delegate's factory. An unknown name
        // surfaces as NoSuchProviderException before any wrapper is built.
        return new Cipher(com.lordara.cryptox.Cipher.getInstance(
                transformation, provider));
    }

    /**
     * Finishes the operation with no further input and writes into out from outOffset. The return
     * value is the byte count the delegate reports.
     */
    public final int doFinal(final byte[] out, final int outOffset)
            throws IllegalStateException, BadPaddingException,
            ShortBufferException, IllegalBlockSizeException {
        return this.delegate.doFinal(out, outOffset);
    }

    /**
     * This four-argument form passes no output offset, so the delegate decides where in out the
     * result starts, unlike update below.
     */
    public final int doFinal(final byte[] in, final int inOffset,
            final int inLen, final byte[] out) throws IllegalArgumentException,
            ShortBufferException, IllegalBlockSizeException,
            BadPaddingException {
        return this.delegate.doFinal(in, inOffset, inLen, out);
    }

    public final int doFinal(final byte[] in, final int inOffset,
            final int inLen, final byte[] out, final int outOffset)
            throws IllegalArgumentException, ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        return this.delegate.doFinal(in, inOffset, inLen, out, outOffset);
    }

    /**
     * The array-returning doFinal and update forms hand back whatever array the delegate produces,
     * with no copying here.
     */
    public final byte[] doFinal() throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException {
        return this.delegate.doFinal();
    }

    public final byte[] doFinal(final byte[] in) throws IllegalStateException,
            BadPaddingException, IllegalBlockSizeException {
        return this.delegate.doFinal(in);
    }

    public final byte[] doFinal(final byte[] in, final int offset,
            final int length) throws IllegalStateException,
            BadPaddingException, IllegalBlockSizeException {
        return this.delegate.doFinal(in, offset, length);
    }

    /**
     * The getters only report the delegate's algorithm, block size, IV, output size, parameters
     * and provider. They do not read or change any state in this wrapper.
     */
    public final String getAlgorithm() {
        return this.delegate.getAlgorithm();
    }

    public final int getBlockSize() throws IllegalStateException {
        return this.delegate.getBlockSize();
    }

    public final byte[] getIV() {
        return this.delegate.getIV();
    }

    public final int getOutputSize(final int inputLen) {
        return this.delegate.getOutputSize(inputLen);
    }

    public final AlgorithmParameters getParameters() {
        return this.delegate.getParameters();
    }

    public final Provider getProvider() {
        return this.delegate.getProvider();
    }

    /**
     * The init overloads differ only in whether parameters come as AlgorithmParameters or an
     * AlgorithmParameterSpec, and in whether a SecureRandom is supplied. Each passes opmode
     * through unchecked.
     */
    public final void init(final int opmode, final Key key)
            throws InvalidKeyException {
        this.delegate.init(opmode, key);
    }

    public final void init(final int opmode, final Key key,
            final AlgorithmParameters params) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        this.delegate.init(opmode, key, params);
    }

    public final void init(final int opmode, final Key key,
            final AlgorithmParameters params, final SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.delegate.init(opmode, key, params, random);
    }

    public final void init(final int opmode, final Key key,
            final SecureRandom random) throws InvalidKeyException {
        this.delegate.init(opmode, key, random);
    }

    public final void init(final int opmode, final Key key,
            final AlgorithmParameterSpec params) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        this.delegate.init(opmode, key, params);
    }

    public final void init(final int opmode, final Key key,
            final AlgorithmParameterSpec params, final SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.delegate.init(opmode, key, params, random);
    }

    /**
     * wrap and unwrap forward to the delegate with no conversion of the key, its bytes or the type
     * argument.
     */
    public final Key unwrap(final byte[] wrappedKey, final String wrappedKeyAlg,
            final int wrappedKeyType) throws IllegalStateException,
            InvalidKeyException, NoSuchAlgorithmException {
        return this.delegate.unwrap(wrappedKey, wrappedKeyAlg, wrappedKeyType);
    }

    public final int update(final byte[] in, final int inOffset,
            final int inLen, final byte[] out)
            throws IllegalArgumentException, ShortBufferException {
        // Unlike the other forwarders, this one adds an argument: it calls the delegate's
        // five-argument update with outOffset 0, so output is written from the start of out.
        return this.delegate.update(in, inOffset, inLen, out, 0);
    }

    public final int update(final byte[] in, final int inOffset,
            final int inLen, final byte[] out, final int outOffset)
            throws IllegalArgumentException, ShortBufferException {
        // The caller's outOffset goes through as given, so bounds checks on it are left to the
        // delegate.
        return this.delegate.update(in, inOffset, inLen, out, outOffset);
    }

    public final byte[] update(final byte[] in) throws IllegalStateException {
        return this.delegate.update(in);
    }

    public final byte[] update(final byte[] in, final int offset,
            final int length) throws IllegalStateException {
        // Only the offset..offset+length slice of in is passed on, and the delegate returns the
        // output produced for that slice.
        return this.delegate.update(in, offset, length);
    }

    public final byte[] wrap(final Key key) throws IllegalBlockSizeException,
            IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
        return this.delegate.wrap(key);
    }

}
