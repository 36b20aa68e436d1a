package com.lordara.cpv;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralSubtree;

/**
 * Walks a certificate chain (root first) through CertChainEntry, the basic
 * path validation of RFC 5280 6.1: the root must be one of the trust manager's
 * certificates; its key and name start the working state.
 */
public class CertPathValidator {

    /**
     * Validates the chain of the context.
     *
     * @return the trust anchor, the valid policy tree and the end entity's key
     * @throws PathValidateException when the path is not valid
     */
    public static CertPathValidateResult validate(CertPathContext context) throws PathValidateException {
        X509Certificate[] chain = context.getCertChain();
        if (chain == null || chain.length == 0) {
            throw new PathValidateException("empty certificate chain");
        }
        int n = chain.length;
        X509Certificate anchor = chain[0];
        TrustManager trustManager = context.getTrustManager();
        if (trustManager == null || !contains(trustManager.getTrustedCertificate(), anchor)) {
            throw new PathValidateException("untrusted root: " + anchor.getSubjectDN());
        }

        // initial state (RFC 5280 6.1.2)
        CertChainEntry init = new CertChainEntry(0, context, anchor);
        PolicyNode policyRoot = new PolicyNode();
        policyRoot.setValidPolicy(new PolicyInfo(PolicyInfo.anyPolicy));
        policyRoot.addExpectedPolicy(PolicyInfo.anyPolicy);
        init.addValidPolicy(policyRoot);
        init.setExplicitPolicy(context.isInitialExplicitPolicy() ? 0 : n + 1);
        init.setInhibitAnyPolicy(context.isInitialAnyPolicyInhibit() ? 0 : n + 1);
        init.setPolicyMapping(context.isInitialPolicyMappingInhibit() ? 0 : n + 1);
        init.setMaxPathLength(n);
        init.setWorkingPublicKey(anchor.getPublicKey());
        init.setWorkingIssuerName(new Name(anchor.getSubjectDN().getName()));
        init.setPermittedSubTrees(everyName());
        init.setExcludedSubTrees(new GeneralSubTrees());

        CertChainEntry entry = init;
        for (int i = 1; i <= n; i++) {
            CertChainEntry next = new CertChainEntry(i, context, chain[i - 1]);
            next.process(entry);
            if (i < n) {
                next.prepare();
            } else {
                next.wrapUp();
            }
            entry = next;
        }

        PolicyNode policyTree = (entry.getValidPolicySet() == null) ? null : policyRoot;
        return new CertPathValidateResult(anchor, policyTree, entry.getWorkingPublicKey());
    }

    /**
     * Permitted subtrees that hold every name: an empty base for the directory
     * name and for the e-mail, DNS and URI forms an end entity may carry, and
     * the whole IPv4 and IPv6 ranges.
     */
    private static GeneralSubTrees everyName() throws PathValidateException {
        GeneralSubtree[] all = {
            new GeneralSubtree(new GeneralName(new X500Name(new RDN[0]))),
            new GeneralSubtree(new GeneralName(GeneralName.rfc822Name, "")),
            new GeneralSubtree(new GeneralName(GeneralName.dNSName, "")),
            new GeneralSubtree(new GeneralName(GeneralName.uniformResourceIdentifier, "")),
            new GeneralSubtree(new GeneralName(GeneralName.iPAddress, new DEROctetString(new byte[8]))),
            new GeneralSubtree(new GeneralName(GeneralName.iPAddress, new DEROctetString(new byte[32])))
        };
        try {
            byte[] value = new DEROctetString(new org.bouncycastle.asn1.x509.NameConstraints(all, null)).getEncoded();
            return new NameConstraints(value).getPermittedSubTrees();
        } catch (Exception e) {
            throw new PathValidateException(e);
        }
    }

    private static boolean contains(List certs, X509Certificate cert) throws PathValidateException {
        if (certs == null) {
            return false;
        }
        try {
            byte[] encoded = cert.getEncoded();
            for (Iterator itr = certs.iterator(); itr.hasNext();) {
                if (Arrays.equals(encoded, ((X509Certificate) itr.next()).getEncoded())) {
                    return true;
                }
            }
        } catch (CertificateEncodingException e) {
            throw new PathValidateException(e);
        }
        return false;
    }
}
