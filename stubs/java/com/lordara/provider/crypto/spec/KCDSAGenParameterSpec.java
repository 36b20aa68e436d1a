// Stand-in replacing the maker's com.lordara.provider.crypto.spec.KCDSAGenParameterSpec (not available): prime and
// subprime sizes for KCDSA domain parameters. No KCDSA algorithm is provided, so nothing consumes it.
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {

    private final int primeSize;
    private final int subprimeSize;

    public KCDSAGenParameterSpec(int primeSize, int subprimeSize) {
        this.primeSize = primeSize;
        this.subprimeSize = subprimeSize;
    }
}
