// Stand-in replacing the maker's com.lordara.cryptox.SecretKey (not available): a javax.crypto.SecretKey.
package com.lordara.cryptox;

public interface SecretKey extends javax.crypto.SecretKey {
}
