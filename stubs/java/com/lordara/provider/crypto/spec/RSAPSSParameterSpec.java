// Stand-in replacing the maker's com.lordara.provider.crypto.spec.RSAPSSParameterSpec (not available): the salt
// length of an RSASSA-PSS signature; the hash comes from the RSAPSSSignature it is given to.
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class RSAPSSParameterSpec implements AlgorithmParameterSpec {

    private final int saltLength;

    public RSAPSSParameterSpec(int saltLength) {
        this.saltLength = saltLength;
    }

    public int getSaltLength() {
        return saltLength;
    }
}
