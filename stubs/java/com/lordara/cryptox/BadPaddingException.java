// Stand-in replacing the maker's com.lordara.cryptox.BadPaddingException (not available): the javax.crypto exception
// of the same name, so code declaring the javax type also covers it.
package com.lordara.cryptox;

public class BadPaddingException extends javax.crypto.BadPaddingException {

    private static final long serialVersionUID = 1L;

    public BadPaddingException(String msg) {
        super(msg);
    }
}
