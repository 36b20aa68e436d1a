// Stand-in replacing the maker's com.lordara.cryptox.spec.IvParameterSpec (not available): javax.crypto.spec.IvParameterSpec.
package com.lordara.cryptox.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

    public IvParameterSpec(byte[] iv) {
        super(iv);
    }
}
