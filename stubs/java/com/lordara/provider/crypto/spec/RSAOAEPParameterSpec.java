// Stand-in replacing the maker's com.lordara.provider.crypto.spec.RSAOAEPParameterSpec (not available): RSA-OAEP
// parameters with the given digest for both the hash and MGF1, and an optional label (null = empty).
package com.lordara.provider.crypto.spec;

import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import com.lordara.provider.crypto.LordaraProvider;

public class RSAOAEPParameterSpec extends OAEPParameterSpec {

    public RSAOAEPParameterSpec(String digestAlgorithm, byte[] label) {
        super(LordaraProvider.digestName(digestAlgorithm), "MGF1",
                new MGF1ParameterSpec(LordaraProvider.digestName(digestAlgorithm)),
                label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label));
    }
}
