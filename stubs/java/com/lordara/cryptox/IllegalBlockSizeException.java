// Stand-in replacing the maker's com.lordara.cryptox.IllegalBlockSizeException (not available): the javax.crypto exception
// of the same name, so code declaring the javax type also covers it.
package com.lordara.cryptox;

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {

    private static final long serialVersionUID = 1L;

    public IllegalBlockSizeException(String msg) {
        super(msg);
    }
}
