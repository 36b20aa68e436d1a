// Stand-in replacing the maker's com.lordara.cryptox.Cipher (not available): a thin wrapper around
// javax.crypto.Cipher. The provider name "Lordara" means the LordaraProvider; a transformation without a provider
// is looked up there first, then in the installed providers. The javax padding/block-size exceptions come out as
// the com.lordara.cryptox subclasses the callers catch.
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.function.Function;

import javax.crypto.ShortBufferException;

public class Cipher {

    private final javax.crypto.Cipher cipher;

    private Cipher(javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    javax.crypto.Cipher jce() {
        return cipher;
    }

    public static Cipher getInstance(String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        String t = transformation(transformation);
        try {
            return new Cipher(javax.crypto.Cipher.getInstance(t, Providers.lordara()));
        } catch (NoSuchAlgorithmException | javax.crypto.NoSuchPaddingException e) {
            try {
                return new Cipher(javax.crypto.Cipher.getInstance(t));
            } catch (javax.crypto.NoSuchPaddingException e2) {
                throw own(e2, NoSuchPaddingException.class, NoSuchPaddingException::new);
            }
        }
    }

    public static Cipher getInstance(String transformation, String provider)
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        try {
            return new Cipher(javax.crypto.Cipher.getInstance(transformation(transformation),
                    Providers.get(provider)));
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw own(e, NoSuchPaddingException.class, NoSuchPaddingException::new);
        }
    }

    /** "OAEP20Padding" (PKCS#1 v2.0 OAEP) is the JCA's "OAEPPadding"; its digest comes with RSAOAEPParameterSpec. */
    private static String transformation(String transformation) {
        if (transformation != null && transformation.toUpperCase().endsWith("/OAEP20PADDING")) {
            return transformation.substring(0, transformation.length() - "OAEP20Padding".length()) + "OAEPPadding";
        }
        return transformation;
    }

    /** e itself when it is already of the com.lordara.cryptox type, else that type (made by make) caused by e. */
    private static <T extends GeneralSecurityException> T own(GeneralSecurityException e, Class<T> type,
            Function<String, T> make) {
        if (type.isInstance(e)) {
            return type.cast(e);
        }
        T x = make.apply(e.getMessage());
        x.initCause(e);
        return x;
    }

    /** A final step of the javax cipher, which may also throw X. */
    private interface Step<T, X extends Exception> {
        T run() throws X, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException;
    }

    /** Runs step; its padding and block-size exceptions come out as the com.lordara.cryptox types. */
    private static <T, X extends Exception> T finish(Step<T, X> step)
            throws X, IllegalBlockSizeException, BadPaddingException {
        try {
            return step.run();
        } catch (javax.crypto.BadPaddingException e) {
            throw own(e, BadPaddingException.class, BadPaddingException::new);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw own(e, IllegalBlockSizeException.class, IllegalBlockSizeException::new);
        }
    }

    public final void init(int opmode, Key key) throws InvalidKeyException {
        cipher.init(opmode, key);
    }

    public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        cipher.init(opmode, key, random);
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params);
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random);
    }

    public final void init(int opmode, Key key, AlgorithmParameters params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params);
    }

    public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random);
    }

    public final byte[] update(byte[] in) {
        return cipher.update(in);
    }

    public final byte[] update(byte[] in, int inOffset, int inLen) {
        return cipher.update(in, inOffset, inLen);
    }

    public final int update(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
            throws ShortBufferException {
        return cipher.update(in, inOffset, inLen, out, outOffset);
    }

    public final byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        return finish(() -> cipher.doFinal());
    }

    public final byte[] doFinal(byte[] in) throws IllegalBlockSizeException, BadPaddingException {
        return finish(() -> cipher.doFinal(in));
    }

    public final byte[] doFinal(byte[] in, int inOffset, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        return finish(() -> cipher.doFinal(in, inOffset, inLen));
    }

    public final int doFinal(byte[] out, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
        return finish(() -> cipher.doFinal(out, outOffset));
    }

    public final int doFinal(byte[] in, int inOffset, int inLen, byte[] out)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return finish(() -> cipher.doFinal(in, inOffset, inLen, out));
    }

    public final int doFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return finish(() -> cipher.doFinal(in, inOffset, inLen, out, outOffset));
    }

    public final int getOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    public final String getAlgorithm() {
        return cipher.getAlgorithm();
    }

    public final int getBlockSize() {
        return cipher.getBlockSize();
    }

    public final byte[] getIV() {
        return cipher.getIV();
    }

    public final AlgorithmParameters getParameters() {
        return cipher.getParameters();
    }

    public final Provider getProvider() {
        return cipher.getProvider();
    }

    public final byte[] wrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        try {
            return cipher.wrap(key);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw own(e, IllegalBlockSizeException.class, IllegalBlockSizeException::new);
        }
    }

    public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
    }
}
