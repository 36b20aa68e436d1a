// Stand-in replacing the maker's com.lordara.provider.crypto.rsa.SHA1withRSA (not available): PKCS#1 v1.5 RSA
// signature with SHA-1, done by the LordaraProvider's (BouncyCastle's) "SHA1withRSA".
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;

public class SHA1withRSA extends Signature {

    public SHA1withRSA() {
        super("SHA1withRSA");
    }
}
