package com.lordara.cpv.crl.manager;

import com.lordara.cpv.crl.CRLDPEntry;

import java.math.BigInteger;
import java.security.cert.X509CRL;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;

/**
 * Static front of the CRL store: loads the CRL of a distribution point
 * through CRLStoreManager and matches delta CRLs with their base CRL.
 */
public class CRLManager {
    private static String configPath = null;

    /**
     * Sets the properties file CRLStoreManager is created with (only its first
     * creation takes a path).
     */
    public static void setStoreManagerConfigPath(String propertiesPath) {
        configPath = propertiesPath;
    }

    /**
     * Returns the CRL of the distribution point, from the store or fetched.
     */
    public static X509CRL getCRL(CRLDPEntry entry) throws CRLManagerException {
        return CRLStoreManager.getInstance(configPath).loadCRL(entry);
    }

    /**
     * Returns true when the delta CRL belongs to the CRL (RFC 5280 5.2.4): same
     * issuer, and the base CRL number of the delta is not above the CRL's number.
     *
     * @return false for a null delta CRL
     * @throws CRLManagerException when the CRL number extensions are missing or unreadable
     */
    public static boolean checkCRLMatch(X509CRL crl, X509CRL deltaCrl) throws CRLManagerException {
        if (crl == null || deltaCrl == null) {
            return false;
        }
        if (!crl.getIssuerX500Principal().equals(deltaCrl.getIssuerX500Principal())) {
            return false;
        }
        BigInteger crlNumber = readInteger(crl, Extension.cRLNumber.getId());
        BigInteger baseNumber = readInteger(deltaCrl, Extension.deltaCRLIndicator.getId());
        return baseNumber.compareTo(crlNumber) <= 0;
    }

    private static BigInteger readInteger(X509CRL crl, String oid) throws CRLManagerException {
        byte[] value = crl.getExtensionValue(oid);
        if (value == null) {
            throw new CRLManagerException("CRL extension " + oid + " missing");
        }
        try {
            return ASN1Integer.getInstance(ASN1OctetString.getInstance(value).getOctets()).getValue();
        } catch (Exception e) {
            throw new CRLManagerException(e);
        }
    }
}
