// Stand-in replacing the maker's com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl (not available): an RSA CRT
// private key from its numbers or from a PKCS#8 (or PKCS#1) encoding; getEncoded() is PKCS#8, and a key read from
// PKCS#8 keeps that encoding (attributes included). ASN.1 by BouncyCastle.
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {

    private static final long serialVersionUID = 1L;

    private final RSAPrivateKey key;
    private final byte[] encoded;

    public RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
            BigInteger crtCoefficient) {
        this.key = new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP,
                primeExponentQ, crtCoefficient);
        this.encoded = pkcs8(key);
    }

    public RSAPrivateCrtKeyImpl(byte[] encoded) throws InvalidKeyException {
        if (encoded == null) {
            throw new InvalidKeyException("no key encoding");
        }
        RSAPrivateKey parsed;
        byte[] pkcs8;
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            if (!PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
                throw new InvalidKeyException("not an RSA key: " + info.getPrivateKeyAlgorithm().getAlgorithm());
            }
            parsed = RSAPrivateKey.getInstance(info.parsePrivateKey());
            pkcs8 = encoded.clone();
        } catch (InvalidKeyException e) {
            throw e;
        } catch (RuntimeException | java.io.IOException notPkcs8) {
            try {
                parsed = RSAPrivateKey.getInstance(encoded);
            } catch (RuntimeException e) {
                throw new InvalidKeyException("neither PKCS#8 nor PKCS#1 RSA private key", e);
            }
            pkcs8 = pkcs8(parsed);
        }
        if (pkcs8 == null) {
            throw new InvalidKeyException("cannot encode RSA private key");
        }
        this.key = parsed;
        this.encoded = pkcs8;
    }

    private static byte[] pkcs8(RSAPrivateKey key) {
        try {
            return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key)
                    .getEncoded(ASN1Encoding.DER);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public BigInteger getPrivateExponent() {
        return key.getPrivateExponent();
    }

    public BigInteger getPrimeP() {
        return key.getPrime1();
    }

    public BigInteger getPrimeQ() {
        return key.getPrime2();
    }

    public BigInteger getPrimeExponentP() {
        return key.getExponent1();
    }

    public BigInteger getPrimeExponentQ() {
        return key.getExponent2();
    }

    public BigInteger getCrtCoefficient() {
        return key.getCoefficient();
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }
}
