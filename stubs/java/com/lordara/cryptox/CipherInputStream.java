// Stand-in replacing the maker's com.lordara.cryptox.CipherInputStream (not available): javax.crypto.CipherInputStream
// over the JCE cipher held by a com.lordara.cryptox.Cipher.
package com.lordara.cryptox;

import java.io.InputStream;

public class CipherInputStream extends javax.crypto.CipherInputStream {

    public CipherInputStream(InputStream is, Cipher c) {
        super(is, c.jce());
    }
}
