// Stand-in replacing the maker's com.lordara.cryptox.spec.PBEKeySpec (not available): javax.crypto.spec.PBEKeySpec.
package com.lordara.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {

    public PBEKeySpec(char[] password) {
        super(password);
    }
}
