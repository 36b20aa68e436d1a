// Stand-in replacing the maker's com.lordara.cryptox.Signature (not available): a signature engine that hands
// the work to a java.security.Signature of the LordaraProvider; subclasses name the algorithm.
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public abstract class Signature {

    private java.security.Signature engine;
    private final String algorithm;

    protected Signature(String algorithm) {
        this.algorithm = algorithm;
    }

    /** The JCA engine, created on first use. */
    protected final java.security.Signature engine() throws NoSuchAlgorithmException {
        if (engine == null) {
            engine = java.security.Signature.getInstance(algorithm, Providers.lordara());
        }
        return engine;
    }

    public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        try {
            engine().setParameter(params);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage(), e);
        }
    }

    public final void initSign(PrivateKey key) throws InvalidKeyException {
        try {
            engine().initSign(key);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    public final void initVerify(PublicKey key) throws InvalidKeyException {
        try {
            engine().initVerify(key);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    public final void update(byte[] data) throws SignatureException {
        update(data, 0, data.length);
    }

    public final void update(byte[] data, int off, int len) throws SignatureException {
        if (engine == null) {
            throw new SignatureException("not initialized");
        }
        engine.update(data, off, len);
    }

    public final byte[] sign() throws SignatureException {
        if (engine == null) {
            throw new SignatureException("not initialized");
        }
        return engine.sign();
    }

    public final boolean verify(byte[] signature) throws SignatureException {
        if (engine == null) {
            throw new SignatureException("not initialized");
        }
        return engine.verify(signature);
    }
}
