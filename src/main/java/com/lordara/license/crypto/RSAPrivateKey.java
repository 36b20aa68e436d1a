package com.lordara.license.crypto;

import java.math.BigInteger;

/**
 * An RSA private key as {@link RSACipher} uses it: crypt raises to the private exponent modulo the
 * modulus.
 */
public interface RSAPrivateKey extends Key {
	BigInteger getModulus();
	BigInteger crypt( BigInteger value );
}
