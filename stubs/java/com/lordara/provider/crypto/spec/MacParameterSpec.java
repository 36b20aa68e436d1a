// Stand-in replacing the maker's com.lordara.provider.crypto.spec.MacParameterSpec (not available): a desired MAC
// length in bytes, to which LordaraProvider's Macs cut the MAC.
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class MacParameterSpec implements AlgorithmParameterSpec {

    private final int macLength;

    public MacParameterSpec(int macLength) {
        this.macLength = macLength;
    }

    public int getMacLength() {
        return macLength;
    }
}
