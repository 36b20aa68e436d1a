// Stand-in replacing the maker's com.lordara.cryptox.Cipher (not available): a thin wrapper around
// javax.crypto.Cipher. The provider name "Lordara" means the LordaraProvider; a transformation without a provider
// is looked up there first, then in the installed providers. The javax padding/block-size exceptions come out as
// the com.lordara.cryptox subclasses the callers catch.
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;

public class Cipher {

    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;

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
                throw padding(e2);
            }
        }
    }

    public static Cipher getInstance(String transformation, String provider)
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        try {
            return new Cipher(javax.crypto.Cipher.getInstance(transformation(transformation),
                    Providers.get(provider)));
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw padding(e);
        }
    }

    /** "OAEP20Padding" (PKCS#1 v2.0 OAEP) is the JCA's "OAEPPadding"; its digest comes with RSAOAEPParameterSpec. */
    private static String transformation(String transformation) {
        if (transformation != null && transformation.toUpperCase().endsWith("/OAEP20PADDING")) {
            return transformation.substring(0, transformation.length() - "OAEP20Padding".length()) + "OAEPPadding";
        }
        return transformation;
    }

    private static NoSuchPaddingException padding(javax.crypto.NoSuchPaddingException e) {
        if (e instanceof NoSuchPaddingException) {
            return (NoSuchPaddingException) e;
        }
        NoSuchPaddingException x = new NoSuchPaddingException(e.getMessage());
        x.initCause(e);
        return x;
    }

    private static BadPaddingException badPadding(javax.crypto.BadPaddingException e) {
        if (e instanceof BadPaddingException) {
            return (BadPaddingException) e;
        }
        BadPaddingException x = new BadPaddingException(e.getMessage());
        x.initCause(e);
        return x;
    }

    private static IllegalBlockSizeException blockSize(javax.crypto.IllegalBlockSizeException e) {
        if (e instanceof IllegalBlockSizeException) {
            return (IllegalBlockSizeException) e;
        }
        IllegalBlockSizeException x = new IllegalBlockSizeException(e.getMessage());
        x.initCause(e);
        return x;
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
        try {
            return cipher.doFinal();
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
    }

    public final byte[] doFinal(byte[] in) throws IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(in);
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
    }

    public final byte[] doFinal(byte[] in, int inOffset, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(in, inOffset, inLen);
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
    }

    public final int doFinal(byte[] out, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
        try {
            return cipher.doFinal(out, outOffset);
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
    }

    public final int doFinal(byte[] in, int inOffset, int inLen, byte[] out)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(in, inOffset, inLen, out);
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
    }

    public final int doFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(in, inOffset, inLen, out, outOffset);
        } catch (javax.crypto.BadPaddingException e) {
            throw badPadding(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw blockSize(e);
        }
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
            throw blockSize(e);
        }
    }

    public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
    }
}
