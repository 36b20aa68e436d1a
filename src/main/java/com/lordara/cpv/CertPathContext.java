/*
 * Holds the certificate chain and the settings a path validator reads: trust and status managers,
 * validation time, status and signature switches, initial policy inputs and an HSM selection
 * string. It only stores values. Every field except the chain stays null or false until its setter
 * is called, and no setter checks its argument.
 */
package com.lordara.cpv;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * The certificate chain to validate, root first, with its validation settings.
 * The entry whose depth equals getCertChain().length is the end entity.
 */
public class CertPathContext {
    /**
     * The array passed in is kept and returned as it is, not copied, so the caller's later changes
     * to it are seen here.
     */
    private X509Certificate[] certChain;
    private TrustManager trustManager;
    private CertStatusManager certStatusChecker;
    /**
     * This is null until setCurrentTime is called, and this class supplies no default time.
     */
    private Date currentTime;
    private boolean checkCertStatus;
    private boolean verifyCertSign;
    private boolean ignoreUndeterminedCertStatus;
    private boolean initialAnyPolicyInhibit;
    private boolean initialExplicitPolicy;
    private boolean initialPolicyMappingInhibit;
    private HashMap userInitialPolicySet;
    /**
     * setHSMUseable writes this field and getHSMSelecte reads it.
     */
    private String hsmSelected;

    /**
     * certChain may be null, and nothing here checks it.
     */
    public CertPathContext(X509Certificate[] certChain) {
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    public void setCertStatusChecker(CertStatusManager certStatusChecker) {
        this.certStatusChecker = certStatusChecker;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }

    public void setCheckCertStatus(boolean checkCertStatus) {
        this.checkCertStatus = checkCertStatus;
    }

    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }

    public void setVerifyCertSign(boolean verifyCertSign) {
        this.verifyCertSign = verifyCertSign;
    }

    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
        this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
    }

    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
        this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
    }

    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
        this.initialExplicitPolicy = initialExplicitPolicy;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
        this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
    }

    /**
     * Returns the stored map itself, so the caller's changes to it alter this context.
     */
    public HashMap getUserInitialPolicySet() {
        return userInitialPolicySet;
    }

    public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
        this.userInitialPolicySet = userInitialPolicySet;
    }

    public String getHSMSelecte() {
        return hsmSelected;
    }

    /**
     * Stores the string that getHSMSelecte returns.
     */
    public void setHSMUseable(String hsmSelected) {
        this.hsmSelected = hsmSelected;
    }
}
