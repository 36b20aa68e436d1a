// Stand-in replacing the maker's com.lordara.cryptox.KeyGenerator (not available): javax.crypto.KeyGenerator of
// the named provider ("Lordara" = LordaraProvider), keys handed out as com.lordara.cryptox.SecretKey.
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import com.lordara.cryptox.spec.SecretKeySpec;

public class KeyGenerator {

    private final javax.crypto.KeyGenerator generator;

    private KeyGenerator(javax.crypto.KeyGenerator generator) {
        this.generator = generator;
    }

    public static KeyGenerator getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(algorithm, Providers.get(provider)));
    }

    public final SecretKey generateKey() {
        javax.crypto.SecretKey key = generator.generateKey();
        return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
    }
}
