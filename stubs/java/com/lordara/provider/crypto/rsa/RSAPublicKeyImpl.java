// Stand-in replacing the maker's com.lordara.provider.crypto.rsa.RSAPublicKeyImpl (not available): an RSA public key
// from modulus and exponent, encoded as X.509 SubjectPublicKeyInfo with BouncyCastle's ASN.1.
package com.lordara.provider.crypto.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RSAPublicKeyImpl implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) throws InvalidKeyException {
        if (modulus == null || publicExponent == null || modulus.signum() <= 0 || publicExponent.signum() <= 0) {
            throw new InvalidKeyException("invalid RSA public key");
        }
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
