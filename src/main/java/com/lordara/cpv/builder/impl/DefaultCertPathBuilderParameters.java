/*
 * Holds the inputs for DefaultCertPathBuilder, which reads each of them once through the getters.
 * Certificates build up in an ordered list through addCert and setCertChain. Policy OIDs go into a
 * map keyed by the OID itself. Each flag starts at a default and can be changed by a setter, and
 * the builder copies it into the context. Getters for the list and the map return the live objects
 * rather than copies.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 결과로 필요한 인증서 체인 생성 Parameter<br>
 *
 */

public class DefaultCertPathBuilderParameters implements CertPathBuilderParameters {

    /**
     * Read only by the constructor, where its non-null value selects the '0' byte.
     */
    private static final byte[] flagBytes = new byte[] { 16, 62, 119, 18 };
    private String hsmSelected;

    /**
     * Raw list kept in insertion order; that order becomes the chain order.
     */
    private ArrayList certChainList = new ArrayList();

    private TrustManager trustManager;
    private CertStatusManager certStatusChecker;
    /**
     * Defaults to the moment the parameters object was created, not the moment of the build.
     */
    private Date currentTime = new Date();
    /**
     * Each OID maps to itself, so an OID equal to one already present replaces that entry instead
     * of adding another.
     */
    private HashMap userInitialPolicySet = new HashMap();
    private boolean initialPolicyMappingInhibit = false;
    /**
     * Explicit policy, status checking and signature checking start enabled; policy mapping
     * inhibit, anyPolicy inhibit and ignoring undetermined status start disabled.
     */
    private boolean initialExplicitPolicy = true;
    private boolean initialAnyPolicyInhibit = false;
    private boolean checkCertStatus = true;
    private boolean verifyCertSign = true;
    private boolean ignoreUndeterminedCertStatus = false;

    public DefaultCertPathBuilderParameters() {
       byte[] flags = flagBytes;
       // flagBytes is never null here, so the array holds the character '0' and hsmSelected starts
       // as "0".
       byte[] hsmBytes = new byte[]{(byte)(flags == null?-48:'0')};
       this.hsmSelected = new String(hsmBytes, 0);
    }

    public void addCert(X509Certificate cert) {
    certChainList.add(cert);
    }

    public void addUserInitialPolicy(ASN1OID oid) {
    	userInitialPolicySet.put(oid, oid);
    }

    public void addUserInitialPolicy(String oid) {
      ASN1OID policyOid = new ASN1OID(oid);
      userInitialPolicySet.put(policyOid, policyOid);
    }

    /**
     * toArray copies into a new typed array. An element that is not an X509Certificate, placed
     * there through setCertChainList, raises ArrayStoreException.
     */
    public X509Certificate[] getCertChain() {
        return (X509Certificate[]) certChainList.toArray(new X509Certificate[0]);
    }

    /**
     * Returns the live list, so changes to it show up in later getCertChain results.
     */
    public ArrayList getCertChainList() {
        return certChainList;
    }

    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * get the user initial policy set
     */
    public HashMap getUserInitialPolicySet() {
        return userInitialPolicySet;
    }

    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }

    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }

    /**
     * Appends rather than replaces: addCert(a) followed by setCertChain({b, c}) leaves [a, b, c].
     * A null array leaves the list unchanged.
     */
    public void setCertChain(X509Certificate[] certChain) {
        if (certChain == null)
            return;
        for (int i = 0; i < certChain.length; i++)
        	certChainList.add(certChain[i]);
    }

    /**
     * Replaces the list reference itself, dropping any certificates added before.
     */
    public void setCertChainList(ArrayList certChain) {
    	certChainList = certChain;
    }

    public void setCertStatusChecker(CertStatusManager checker) {
        this.certStatusChecker = checker;
    }

    public void setCheckCertStatus(boolean checkCertStatus) {
        this.checkCertStatus = checkCertStatus;
    }

    /**
     * Stores the caller's Date object as is, so later changes to it affect the build.
     */
    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public void setHSMUseable(String HSMSelect) {
    	this.hsmSelected = HSMSelect;
    }

    public String getHSMSelecte() {
    	return hsmSelected;
    }

    public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
        this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
    }

    /**
     * if this set to true, any-Policy doesn't proccess -  default is false
     */
    public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
        this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
    }

    public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
        this.initialExplicitPolicy = initialExplicitPolicy;
    }

    public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
        this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
    }

    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * set the user initial policy set
     */
    public void setUserInitialPolicySet(HashMap set) {
        // Replaces the whole map, including any OIDs already added through addUserInitialPolicy.
        userInitialPolicySet = set;
    }

    public void setVerifyCertSign(boolean verifyCertSign) {
        this.verifyCertSign = verifyCertSign;
    }
}
