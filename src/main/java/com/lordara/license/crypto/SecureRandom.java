package com.lordara.license.crypto;

/**
 * The licence code's random number generator type; {@link SecureRandomProvider} supplies the
 * instances.
 */
public class SecureRandom extends java.security.SecureRandom {
}
