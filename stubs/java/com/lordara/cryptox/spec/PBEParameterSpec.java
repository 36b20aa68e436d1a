// Stand-in replacing the maker's com.lordara.cryptox.spec.PBEParameterSpec (not available): javax.crypto.spec.PBEParameterSpec.
package com.lordara.cryptox.spec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec {

    public PBEParameterSpec(byte[] salt, int iterationCount) {
        super(salt, iterationCount);
    }
}
