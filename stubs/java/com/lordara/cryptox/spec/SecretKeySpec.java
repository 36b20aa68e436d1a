// Stand-in replacing the maker's com.lordara.cryptox.spec.SecretKeySpec (not available): javax.crypto.spec.SecretKeySpec
// that is also a com.lordara.cryptox.SecretKey.
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {

    private static final long serialVersionUID = 1L;

    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }
}
