package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificateIssuer;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.FreshestCRL;
import com.lordara.x509.extensions.IssuingDistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Checks the status of an X.509 public key certificate using CRL
 * and delta-CRL.
 */
public class CRLChecker {
    private X509Certificate cert;
    private CertStatusInfo statusInfo;
    private boolean checked;

    private boolean verifyCRL;
    private boolean useDeltaCRL;
    private boolean lookUpCRLWithNoDP;

    private TrustManager crlIssuerManager;
    private CRLs userCRLs;
    private CRLs userDeltaCRLs;

    private boolean[] concernedReasonMask = new boolean[9];
    private boolean complete;

    private String defaultDirectoryServerUrl;

    public CRLChecker(X509Certificate cert) {
        this(cert, null);
    }

    public CRLChecker(X509Certificate cert, TrustManager crlIssuerManager) {
        this(cert, crlIssuerManager, false, false);
    }

    public CRLChecker(X509Certificate cert, TrustManager crlIssuerManager, boolean verifyCRL, boolean useDeltaCRL) {
        super();

        this.cert = cert;
        this.crlIssuerManager = crlIssuerManager;

        this.useDeltaCRL = useDeltaCRL;
        this.verifyCRL = verifyCRL;

        defaultDirectoryServerUrl = decodeString(1, 31, 0);
    }

    /**
     * returns the revocation status of the given certificate based on the
     * given CRL and delta CRL.
     *
     * @param cert the certificate to be checked for revocation status
     * @param crl the CRL to check the certificate status.
     * @param dcrl the delta CRL for the same purpose as above.
     * @exception com.lordara.cpv.exception.CRLException
     */
    private CertStatusInfo checkCertStatus(X509Certificate cert,
            X509CRL crl, X509CRL dcrl) throws CRLException {
        new Name(cert.getIssuerDN().toString());

        CertStatusInfo result = new CertStatusInfo();

        // the supplied delta CRL is consulted first.
        if (useDeltaCRL && dcrl != null) {
            updateStatusFromCRL(result, cert, dcrl);
        }

        if (result.getStatus() == -1) {
            updateStatusFromCRL(result, cert, crl);
        }

        // reason code 8 is reported as not revoked
        if (result.getStatus() == 8) {
            result.setStatus(-1);
        }

        return result;
    }

    private static final byte[] encodedBytes =
        {69, 62, -114, 50, -15, -26, -12, -23,
         -26, -8, -25, -21, -15, -26, -12, -23,
         -26, -8, -23, -25, -15, -26, -12, -23,
         -26, -8, -23, -26, -15, -26, -12, -23,
         -26, -8, -23, -18, -11, -16, -34, 35,
         -8, -19, -21, -20, -24, -10, -21, -17,
         -21, -17, -22, -15, -26, -12, -23, -26,
         -8, -24, -17};

    private static String decodeString(int val, int inc, int flag) {
        byte[] bytes = encodedBytes;
        int value = val * 58 + 50;
        int index = inc + 4;
        int length = 16 - flag * 7;
        byte[] createdBytes = new byte[length];
        int last = length - 1;
        int i = 0;
        if (bytes == null) {
            value = value - index - 19;
        }
        while (true) {
            createdBytes[i] = (byte) value;
            if (i == last) {
                return new String(createdBytes, 0);
            }
            index++;
            i++;
            value = value - bytes[index] - 19;
        }
    }

    private void fetchAndCheckCRLs() throws CRLException {
        if (checked && statusInfo != null) {
            return;
        }

        X509CRL tmpcrl = null;
        X509CRL tmpdcrl = null;

        if (userCRLs != null &&  userCRLs.size() > 0) {
            checkUserCRLs();
            checked = true;
            return;
        }

        Name name = new Name(cert.getIssuerDN().toString());
        byte[] extension = this.cert.getExtensionValue(decodeString(0, 46, 1));
        CRLDistPoints dps = null;
        try {
            dps = new CRLDistPoints(extension);
        } catch (Exception e) {
            Debug.handleException(e);

            if (lookUpCRLWithNoDP) {
                dps = new CRLDistPoints();

                DistPoint dp = new DistPoint();
                dp.addDistPointName(name.toString(true));

                dps.add(dp);
            } else {
                throw new CRLException(e);
            }
        }

        boolean verified;
        Enumeration enur = dps.elements();

        while (enur.hasMoreElements()) {
            DistPoint dp = (DistPoint) enur.nextElement();

            verified = false;
            CRLDPEntry dpe = new CRLDPEntry(dp, name, false, defaultDirectoryServerUrl);
            try {
                tmpcrl = CRLManager.getCRL(dpe);

                verifyCRLAgainstDistPoint(tmpcrl, dpe.getDp());
                verified = true;
            } catch (CRLManagerException e) {
                Debug.handleException(e);
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
            } catch (Exception e) {
                // any other failure is logged and this distribution point is skipped
                Debug.handleException(e);
            }

            if (verified) {
                X509CRL matchedDcrl = null;
                if (useDeltaCRL) {
                    // fetch the delta crl
                    byte[] freshestCRLExt = tmpcrl.getExtensionValue(decodeString(0, -1, 1));
                    byte[] freshestCertExt =
                        cert.getExtensionValue(decodeString(0, -1, 1));

                    try {
                        tmpdcrl = null;
                        if (freshestCRLExt != null) {
                            FreshestCRL freshest =
                                new FreshestCRL(freshestCRLExt);
                            Enumeration enur2 = freshest.elements();
                            while (enur2.hasMoreElements()) {
                                DistPoint ddp = (DistPoint) enur2.nextElement();
                                CRLDPEntry ddpe =
                                    new CRLDPEntry(ddp, name, true, defaultDirectoryServerUrl);
                                tmpdcrl = CRLManager.getCRL(ddpe);
                                verifyCRLAgainstDistPoint(tmpdcrl, ddpe.getDp());

                                try {
                                    if (CRLManager.checkCRLMatch(tmpcrl, tmpdcrl)) {
                                        break;
                                    }
                                } catch (CRLManagerException e) {
                                    // a failed match check is only logged and the next delta CRL is tried
                                    Debug.handleException(e);
                                }
                                tmpdcrl = null;
                            }
                        }

                        if (tmpdcrl == null && freshestCertExt != null) {
                            FreshestCRL freshest =
                                new FreshestCRL(freshestCertExt);
                            Enumeration enur2 = freshest.elements();
                            while (enur2.hasMoreElements()) {
                                DistPoint ddp = (DistPoint) enur2.nextElement();
                                CRLDPEntry ddpe =
                                    new CRLDPEntry(ddp, name, true, defaultDirectoryServerUrl);
                                tmpdcrl = CRLManager.getCRL(ddpe);
                                verifyCRLAgainstDistPoint(tmpdcrl, ddpe.getDp());

                                try {
                                    if (CRLManager.checkCRLMatch(tmpcrl, tmpdcrl)) {
                                        break;
                                    }
                                } catch (CRLManagerException e) {
                                    // a failed match check is only logged and the next delta CRL is tried
                                    Debug.handleException(e);
                                }
                                tmpdcrl = null;
                            }
                        }

                        if (tmpdcrl == null
                            && freshestCRLExt == null && freshestCertExt == null) {
                            //just try default dcrl location
                            X509CRL dcrl = null;

                            CRLDPEntry defaultDpe =
                                new CRLDPEntry(dp, name, true, defaultDirectoryServerUrl);
                            try {
                                dcrl = CRLManager.getCRL(defaultDpe);
                                verifyCRLAgainstDistPoint(dcrl, defaultDpe.getDp());
                            } catch (CRLManagerException e) {
                                //the exception is acceptable at this case because
                                //the dcrl is optional
                                dcrl = null;
                            }

                            if (CRLManager.checkCRLMatch(tmpcrl, dcrl)) {
                                matchedDcrl = dcrl;
                            }
                        } else {
                            matchedDcrl = tmpdcrl;
                        }
                    } catch (ASN1Exception ae) {
                        Debug.handleException(ae);
                        matchedDcrl = null;
                    } catch (CRLManagerException e) {
                        Debug.handleException(e);
                        matchedDcrl = null;
                    } catch (CRLVerifyException e) {
                        Debug.handleException(e);
                        matchedDcrl = null;
                    }
                }

                processCRLPair(tmpcrl, matchedDcrl, dp);
                if (complete) {
                    break;
                }
            }
        }

        if(statusInfo == null || !complete) {
            if(statusInfo == null) {
                statusInfo = new CertStatusInfo();
            }
            statusInfo.setStatus(255);
        }
        checked = true;
    }

    /**
     * updates the given status information with the revocation status of the
     * given certificate based on the given CRL of an issuing CA.
     *
     * @param info the status information to be updated
     * @param cert the certificate to be checked for revocation status
     * @param crl the CRL to check the certificate status.
     * @exception com.lordara.cpv.exception.CRLException
     */
    private void updateStatusFromCRL(
        CertStatusInfo info, X509Certificate cert, X509CRL crl)
            throws CRLException {

        Name issuerOfCert = new Name(cert.getIssuerDN().toString());
        Name issOfCRL = new Name(crl.getIssuerDN().toString());

        X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
        if (entry != null) {
            if(!isCertificateIssuerMatch(entry, issuerOfCert, issOfCRL)) {
                return;
            }

            info.setRevokeDate(entry.getRevocationDate());

            try {
                int offset = -encodedBytes[7];
                byte[] code = entry.getExtensionValue(
                        decodeString(0, offset, offset & 1));

                if(code == null) {
                    info.setStatus(0);
                    return;
                }

                CRLReason r = new CRLReason(code);
                info.setStatus(r.getCRLReason());
            } catch(ASN1Exception ae) {
                Debug.handleException(ae);
                throw new CRLException(ae);
            }
        }
    }

    /**
     * Verifies whether the given <tt>DistPoint</tt> is authenticated
     * using the given <tt>X509CRL</tt>.
     */
    private void verifyCRLAgainstDistPoint(X509CRL crl, DistPoint dp) throws CRLVerifyException {
        if (crl == null) {
            return;
        }

        if (verifyCRL) {
            CRLVerifier verifier = new CRLVerifier(crl, dp, cert, crlIssuerManager);
            verifier.verify();
        }
    }

    private void processCRLPair(X509CRL crl, X509CRL dcrl, DistPoint dp) {
        if (dp == null) {
            dp = new DistPoint();
        }

        IssuingDistPoint idp = null;
        boolean[] reasonsMask = new boolean[9];
        boolean concerned = false;

        byte[] extension = crl.getExtensionValue(decodeString(0, 7, 1));
        if (extension != null) {
            try {
                idp = new IssuingDistPoint(extension);
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                return;
            }
        }

        for (int i = 0; i <= 8; ++i) {
            if (idp != null) {
                if (idp.containReason(i) && dp.isAReason(i)) {
                    reasonsMask[i] = true;
                }
            } else {
                if (dp.isAReason(i)) {
                    reasonsMask[i] = true;
                }
            }
        }

        for(int i = 0; i <= 8; ++i) {
            if(reasonsMask[i] && !concernedReasonMask[i]) {
                concerned = true;
            }
        }

        if(!concerned) {
            return;
        }

        try {
            statusInfo = checkCertStatus(this.cert, crl, dcrl);
        } catch (CRLException e) {
            Debug.handleException(e);
            return;
        }

        if(statusInfo.getStatus() != -1) {
            complete = true;
            return;
        }

        for(int i = 0; i <= 8; ++i) {
            if(reasonsMask[i]) {
                concernedReasonMask[i] = true;
            }
        }

        boolean isComplete = true;
        for(int i = 0; i <= 8; ++i) {
            if(!concernedReasonMask[i]) {
                isComplete = false;
            }
        }

        if (isComplete) {
            complete = true;
        }
    }

    private static boolean isCertificateIssuerMatch(X509CRLEntry entry, Name certIssuer,
                                                    Name issuerOfCRL) {

        if ((entry == null) || (certIssuer == null)) {
            return false;
        }

        int offset = -encodedBytes[4];
        byte[] certIssExt = entry.getExtensionValue(decodeString(0, offset, offset & 1));
        if(certIssExt == null) {
            // without the extension the entry is matched against the CRL issuer.
            if(certIssuer.equals(issuerOfCRL)) {
                return true;
            }
            return false;
        }

        try {
            CertificateIssuer certIss = new CertificateIssuer(certIssExt);

            Enumeration iter = certIss.elements();
            while(iter.hasMoreElements()) {
                GeneralName gn = (GeneralName) iter.nextElement();
                if(gn.equals(certIssuer)) {
                    return true;
                }
            }

        } catch(ASN1Exception ae) {
            Debug.handleException(ae);
            return false;
        }

        return false;
    }

    private void checkUserCRLs () {
        Enumeration userCRLEnum = userCRLs.elements();
        while (!complete && userCRLEnum.hasMoreElements()) {
            X509CRL crl = (X509CRL) userCRLEnum.nextElement();
            X509CRL dcrl = null;

            try {
                verifyCRLAgainstDistPoint(crl, null);
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                continue;
            }

            if (useDeltaCRL && userDeltaCRLs != null && userDeltaCRLs.size() > 0) {
                Enumeration userDCRLEnum = userDeltaCRLs.elements();
                while (userDCRLEnum.hasMoreElements()) {
                    dcrl = (X509CRL) userDCRLEnum.nextElement();
                    try {
                        verifyCRLAgainstDistPoint(dcrl, null);
                        if (CRLManager.checkCRLMatch(crl, dcrl)) {
                            break;
                        }
                    } catch (CRLManagerException e) {
                        Debug.handleException(e);
                    } catch (CRLVerifyException e) {
                        Debug.handleException(e);
                    }
                    // a delta CRL that does not match the CRL is not used
                    dcrl = null;
                }
            } else {
                dcrl = null;
            }

            processCRLPair(crl, dcrl, null);
        }

        if(statusInfo == null || !complete) {
            if(statusInfo == null) {
                statusInfo = new CertStatusInfo();
            }
            statusInfo.setStatus(255);
        }
    }

    /**
     * be returned the trust manager used to verify the CRL issuer's certificate.
     */
    public TrustManager getCRLIssuerManager() {
        return crlIssuerManager;
    }

    /**
     * be returned the X.509 public key certificate to be checked.
     */
    public X509Certificate getCert() {
        return cert;
    }

    /**
     * be returned the certificate status reason code<br>
     *
     * @return the status code.
     */
    public int getCertStatus() throws CRLException {
        if (!checked) {
            fetchAndCheckCRLs();
        }
        if (statusInfo == null) {
            return -1;
        }
        return statusInfo.getStatus();
    }

    /**
     * be returned the default directory sever address which is contacted for CRL lookup.
     */
    public String getDefaultDirectoryServerUrl() {
        return defaultDirectoryServerUrl;
    }

    /**
     * the revocation date of the suspected certificate.
     *
     * @return the revocation date of suspected certificate in the case of
     *         certificate is revoked.
     */
    public Date getRevokeDate() throws CRLException {
        if (!checked) {
            fetchAndCheckCRLs();
        }
        return statusInfo.getRevokeDate();
    }

    /**
     * Returns the certificate status information of the suspected certificate.
     *
     * @return a certificate status information structure.
     */
    public CertStatusInfo getStatusInfo() throws CRLException {
        if (!checked) {
            fetchAndCheckCRLs();
        }
        return statusInfo;
    }

    /**
     * be returned the CRLs supplied by the user.
     */
    public CRLs getUserCRLs() {
        return userCRLs;
    }

    /**
     * Returns the delta CRLs supplied by the user.
     */
    public CRLs getUserDeltaCRLs() {
        return userDeltaCRLs;
    }

    /**
     * Returns true if CRL and delta CRL needs to be looked up even if CDP does not exist
     * in user's certificate. If true, CRL and DeltaCRL are looked up from default location.
     */
    public boolean isLookUpCRLWithNoDP() {
        return lookUpCRLWithNoDP;
    }

    public boolean isRevoked() throws CRLException{
        if (!checked) {
            fetchAndCheckCRLs();
        }
        if (statusInfo == null) {
            return false;
        }
        if (statusInfo.getStatus() != -1
                && statusInfo.getStatus() != 255) {
            return true;
        }
        return false;
    }

    /**
     * Returns if delta CRL needs to be used for checking certificate status.
     */
    public boolean isUseDeltaCRL() {
        return useDeltaCRL;
    }

    /**
     * Returns whether to the original CRL to be verified.
     */
    public boolean isVerifyCRL() {
        return verifyCRL;
    }

    /**
     * reset.<br>
     */
    public void reset() {
        statusInfo = null;
        complete = false;
        concernedReasonMask = new boolean[9];
        checked = false;
    }


    /**
     * Sets the trust manager of the CRL issuer to verify the CRL issuer's certificate.
     */
    public void setCRLIssuerManager(TrustManager crlIssuerManager) {
        this.crlIssuerManager = crlIssuerManager;
    }

    /**
     * Sets the certificate whose status is to be checked.
     */
    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    /**
     * Sets the CRL CDP reason code to look up CRL at, in addition to
     * the previously added onces.
     */
    public void setConcernedReason(int reason) {
        boolean isArrayEmpty = false;

        for (int i=0; i<concernedReasonMask.length; i++) {
            if (concernedReasonMask[i]) {
                isArrayEmpty = true;
                break;
            }
        }
        if (!isArrayEmpty) {
            for (int i=0; i<concernedReasonMask.length; i++) {
                concernedReasonMask[i] = true;
            }
        }

        concernedReasonMask[reason] = false;
    }

    /**
     * When set, the interested reasons are only set with the specified reasons.
     */
    public void setConcernedReasonMask(boolean[] boolArray) {
        concernedReasonMask = boolArray;
    }

    /**
     * Sets default directory server URL where CRL will be looked up.
     */
    public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
        this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
    }

    /**
     * Sets if CRL and delta CRL needs to be looked up even if CDP does not exist.
     * If true, CRL and DeltaCRL are looked up from default location.
     */
    public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
        this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
    }

    /**
     * Sets if delta CRL needs to be used for checking certificate status.
     */
    public void setUseDeltaCRL(boolean useDeltaCRL) {
        this.useDeltaCRL = useDeltaCRL;
    }

    /**
     * Sets CRLs included as users' program argument
     */
    public void setUserCRLs(CRLs userCRLs) {
        this.userCRLs = userCRLs;
    }

    /**
     * Sets delta CRLs included as users' program argument
     */
    public void setUserDeltaCRLs(CRLs userDeltaCRLs) {
        this.userDeltaCRLs = userDeltaCRLs;
    }

    /**
     * Sets whether to verify the original CRL.
     */
    public void setVerifyCRL(boolean checkCRL) {
        this.verifyCRL = checkCRL;
    }
}
