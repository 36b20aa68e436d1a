// Stand-in replacing the maker's com.lordara.provider.crypto.spec.MacParameterSpec (not available): a desired MAC
// length. The BouncyCastle MACs behind LordaraProvider take no such parameter and refuse it in Mac.init.
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class MacParameterSpec implements AlgorithmParameterSpec {

    private final int macLength;

    public MacParameterSpec(int macLength) {
        this.macLength = macLength;
    }
}
