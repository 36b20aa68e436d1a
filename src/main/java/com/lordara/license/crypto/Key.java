package com.lordara.license.crypto;

/**
 * A key for {@link RSACipher}.
 */
public interface Key extends java.security.Key {
}
