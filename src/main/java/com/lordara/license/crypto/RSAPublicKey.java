package com.lordara.license.crypto;

import java.math.BigInteger;

/**
 * An RSA public key as {@link RSACipher} uses it: crypt raises to the public exponent modulo the
 * modulus.
 */
public interface RSAPublicKey extends Key {
	BigInteger getModulus();
	BigInteger crypt( BigInteger value );
}
