package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The result of a successful path validation: the trust anchor, the valid
 * policy tree (null when no policy is valid) and the end entity's public key.
 */
public class CertPathValidateResult {
    private X509Certificate trustAnchorCert;
    private PolicyNode policyTree;
    private PublicKey publicKey;

    public CertPathValidateResult(X509Certificate trustAnchorCert, PolicyNode policyTree, PublicKey publicKey) {
        this.trustAnchorCert = trustAnchorCert;
        this.policyTree = policyTree;
        this.publicKey = publicKey;
    }

    public X509Certificate getTrustAnchorCert() {
        return this.trustAnchorCert;
    }

    public PolicyNode getPolicyTree() {
        return this.policyTree;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }
}
