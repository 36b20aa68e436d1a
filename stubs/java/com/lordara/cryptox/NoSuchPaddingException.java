// Stand-in replacing the maker's com.lordara.cryptox.NoSuchPaddingException (not available): the javax.crypto exception
// of the same name, so code declaring the javax type also covers it.
package com.lordara.cryptox;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {

    private static final long serialVersionUID = 1L;

    public NoSuchPaddingException(String msg) {
        super(msg);
    }
}
