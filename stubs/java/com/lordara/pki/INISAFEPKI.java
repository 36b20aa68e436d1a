// Stand-in replacing the maker's com.lordara.pki.INISAFEPKI (not available): reports the version of this
// replacement of the maker's PKI library.
package com.lordara.pki;

public class INISAFEPKI {

    private static final String VERSION = "1.0";

    public static String getVersion() {
        return VERSION;
    }
}
