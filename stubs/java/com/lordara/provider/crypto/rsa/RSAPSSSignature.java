// Stand-in replacing the maker's com.lordara.provider.crypto.rsa.RSAPSSSignature (not available): RSASSA-PSS with
// the given hash, MGF1 over the same hash, trailer 1, and the salt length of an RSAPSSParameterSpec,
// done by the LordaraProvider's (BouncyCastle's) "RSASSA-PSS".
package com.lordara.provider.crypto.rsa;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

public class RSAPSSSignature extends Signature {

    private final String digest;

    public RSAPSSSignature(String hashAlgorithm) {
        super("RSASSA-PSS");
        this.digest = LordaraProvider.digestName(hashAlgorithm);
    }

    @Override
    public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof RSAPSSParameterSpec) {
            params = new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest),
                    ((RSAPSSParameterSpec) params).getSaltLength(), 1);
        }
        super.setParameter(params);
    }
}
