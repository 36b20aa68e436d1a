// Part of the stand-in replacing the maker's com.lordara.cryptox package: resolves the provider names the callers pass.
package com.lordara.cryptox;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import com.lordara.provider.crypto.LordaraProvider;

final class Providers {

    private static Provider own;

    private Providers() {
    }

    /** The registered LordaraProvider, or a private instance when none is registered. */
    static synchronized Provider lordara() {
        Provider p = Security.getProvider(LordaraProvider.NAME);
        if (p != null) {
            return p;
        }
        if (own == null) {
            own = new LordaraProvider();
        }
        return own;
    }

    /** "Lordara" (or null) gives the LordaraProvider; any other name must be installed. */
    static Provider get(String name) throws NoSuchProviderException {
        if (name == null || LordaraProvider.NAME.equals(name)) {
            return lordara();
        }
        Provider p = Security.getProvider(name);
        if (p == null) {
            throw new NoSuchProviderException("no such provider: " + name);
        }
        return p;
    }
}
