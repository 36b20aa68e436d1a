/*
 * Decides whether an X.509 CRL may be used to check a given certificate's revocation status, given
 * the distribution point it was fetched from. The constructor only stores its inputs and rejects a
 * missing certificate or trust manager. verify() first checks that the CRL's issuer and its
 * issuing-distribution-point extension match the distribution point and cover the certificate's
 * type. It then calls verifySignature(), which checks freshness, finds the CRL issuer through the
 * TrustManager and verifies the signature. Each rejection is a CRLVerifyException whose message is
 * rebuilt from the byte table by decodeString.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.RDN;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.IssuingDistPoint;
import com.lordara.x509.extensions.KeyUsage;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

public class CRLVerifier
{
    /**
     * Delta table read by decodeString; the messages and extension identifiers used in this class
     * are rebuilt from it at call time rather than stored as literals.
     */
    private static final byte[] encodedStrings = {63, 22, 23, 54, 28, 9, 4, -6, 0, -67, 85, -4, -78, 72, -1, 16, -83, 35, 32, 19, -9,
            -5, -31, 45, 0, 6, 2, -1, -16, 9, 6, 7, 0, -82, 70, 20, -3, -14, 10, 6, -9, 7, 0, -63, 16, -5, -43, 74, 11,
            1, 3, -15, 14, -74, 77, -82, 79, -12, 13, -7, -68, 74, 11, -82, 69, 6, -2, 1, 0, 14, -12, 10, 7, -83, 88,
            -13, 12, -11, -71, 68, 3, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 74, 11, 1, 3, -15, 14, -74, 77, -82, 79,
            -12, 13, -7, 42, 7, -10, 12, 6, -81, 77, -82, 68, 3, 14, -8, 12, -10, -2, 4, -5, -1, 20, -14, -68, 83, -12,
            13, 5, -11, 10, -12, 0, -67, 85, -4, -78, 87, -16, 14, -8, -2, 20, -88, 36, 16, -5, -29, 21, 2, 11, -82, 36,
            16, -5, -43, 74, 11, -82, 71, 10, 4, -81, 80, 0, -1, 14, -88, 36, -1, -32, 68, 3, 14, 3, -71, -11, 67, 20,
            0, -83, 68, 3, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 74, 11, -82, 79, 2, 6, -83, 71, 10, 4, -81, 36, -1,
            -18, 21, 2, 11, -82, 36, 16, -5, -43, 74, 11, -82, 71, 10, 4, -81, 80, 0, -1, 14, -88, 86, -1, -13, 14, -81,
            68, 3, 14, 3, -71, -11, 67, 20, 0, -83, 68, 3, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 74, 11, -82, 71, 10,
            4, -81, 36, -1, -18, -3, 8, -6, 5, 8, -10, 5, 7, 16, -5, -43, 74, 11, -82, 79, 2, 6, -83, 74, 6, -9, 6, 10,
            -12, -1, 18, -83, 36, 16, -5, -29, -13, 56, 18, -2, 10, -77, 37, 38, 11, 2, -1, -8, -6, 20, 0, -10, 7, 0,
            -29, 32, -5, 6, 7, -83, 68, 13, 0, 7, -18, 9, 6, 6, -82, 68, -16, -5, -2, 43, 1, 3, -15, 14, -81, 71, 4, -3,
            8, -7, -55, -11, 42, -4, 13, -47, 78, 9, -1, 2, -83, 73, -6, 22, -16, -68, 74, 6, -9, 6, 10, -12, -1, 18,
            -48, 16, -5, -43, 71, 4, -3, 8, -7, -53, 16, -5, -43, 74, 11, 1, 3, -15, 14, -81, 68, 3, 14, 3, -10, -2, 4,
            -5, -1, 20, -14, -61, 77, -82, 76, -5, 21, -88, 86, -1, -17, 7, -1, -68, 74, 11, -82, 79, 2, 6, -83, 68, 13,
            4, 1, -12, -1, 18, -83, 27, -25, 44, 27, 21, -88, 86, -1, -17, 7, -1, -68, 69, 12, -9, 15, -82, 79, 2, 6,
            -83, 74, 6, -10, 10, 10, -16, 2, -68, 68, -16, -5, 8, 23, -1, 8, -77, 67, 8, 12, -69, 28, 9, 4, -6, 0, -67,
            85, -4, -78, 87, -16, 14, -8, -2, 20, -88, 36, 16, -5, -36, 77, -82, 84, -9, -1, 8, -12, 20, 2, -2, -12,
            -41, 8, -4, 10, 38, 11, 2, -1, -8, -6, 20, 0, -10, 7, 0, -29, 32, -5, 6, 7, -83, 79, -12, 13, -7, 15, -82,
            79, 2, 6, -83, 68, 13, 0, 7, -18, 9, 6, 6, -82, 36, 16, -5, -2, 43, 1, 3, -15, 14, -74, 77, -82, 79, -12,
            13, -7, -3, 8, -6, 5, 8, -10, 4, 9, -4, 13, -40, 77, -82, 69, 6, 11, 2, -83, 81, 0, -5, 6, 7, -83, 79, -12,
            13, -7, -68, 66, 14, -9, -67, 37, 13, -40, 77, -82, 69, 6, 11, 2, -83, 81, 0, -5, 6, 7, -83, 71, 4, -3, 8,
            -7, -67, 73, -6, 19, -82, 79, 2, -78, 74, 6, 7, -14, 14, 2, -13, -1, 18, -10, 7, 0, -63, 16, -5, -43, 74,
            11, -82, 71, 10, 4, -81, 80, 0, -1, 14, -88, 66, 20, 1, -1, -8, -6, 20, 0, -14, -68, 68, 3, 14, 3, -10, -2,
            4, -5, -1, 20, -14, 15, -68, -3, 8, -6, 5, 8, -10, 4, 5, 16, -5, -43, 42, 43, 1, 3, -15, 14, -81, 68, 3, 14,
            3, -10, 12, -10, -5, -1, 20, -14, -68, 68, -1, 14, 1, 2, 6, -83, 67, 4, -68, 71, 10, 7, -6, -9, -53, 21, 2,
            11, -82, 36, 16, -5, -43, 74, 11, -82, 70, 20, -7, -6, 10, -12, 0, -53, 28, 9, 4, -6, 0, -67, 85, -4, -78,
            72, -1, 16, -83, 42, -4, 13, -47, 70, 20, -3, -14, 10, 6, -9, 7, 0, -63, -4, 13, -47, 70, 20, -3, -14, 10,
            6, -9, 7, 0, -77, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 67, 20, 0, -83, 79, 2, 6, -83, 70, 20, -14, 11,
            2, -69, 16, -5, -43, 42, 43, 1, 3, -15, 14, -74, 77, -82, 68, 3, 14, -8, 12, -10, -2, 4, -5, -1, 20, -14,
            -68, 78, -11, 14, -12, 7, -1, 14, -81, 83, -12, 13, 5, -11, 10, -12, 0, -67, 85, -4, -78, 87, -16, 14, -8,
            -2, 20, -88, 36, 16, -5, -29};
    /**
     * ORed with constants to form some of the start-index keys passed to decodeString.
     */
    private static int stringBase = 176;
    /**
     * Set once by the constructor and only read afterwards; verify and verifySignature share them.
     */
    private X509CRL crl = null;
    private DistPoint distPoint = null;
    private TrustManager trustManager = null;
    private X509Certificate certificate = null;

    public CRLVerifier(X509CRL crl, DistPoint distPoint, X509Certificate certificate, TrustManager trustManager) throws CRLVerifyException {
        this.crl = crl;
        this.distPoint = distPoint;
        this.trustManager = trustManager;
        this.certificate = certificate;
        // Only the certificate and trust manager are required; a null distPoint is accepted and
        // makes verify skip straight to the signature check.
        if (certificate == null) {
            throw new CRLVerifyException(decodeString(-encodedStrings[398], 516 | stringBase, encodedStrings[19]));
        }
        if (trustManager == null) {
            throw new CRLVerifyException(decodeString(49, encodedStrings[8], -encodedStrings[407]));
        }
    }

    // Rebuilds a string from the delta-encoded table: each byte adds (delta - 1) to the previous character.
    private static String decodeString(int lengthKey, int indexKey, int valueKey) {
        // Each key is offset before use, so lengthKey 97 yields a 9-character result.
        int length = 106 - lengthKey;
        byte[] table = encodedStrings;
        // The first character is valueKey + 50, and deltas are read from table[796 - indexKey]
        // onward; indexKey 129, for example, starts at index 667.
        int value = valueKey + 50;
        int index = 796 - indexKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (table == null) {
            position = -1;
            index++;
            value = last + value - 1;
        } else {
            position = -1;
        }

        // The first character is written before any delta is read, so exactly length - 1 deltas
        // are consumed before returning at the last position.
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor of String gives each char a high byte of 0, so every
                // character lies in the 0 to 255 range.
                return new String(result, 0);
            }
            byte delta = table[index];
            index++;
            // The running value may leave the byte range; only its low 8 bits survive the cast on
            // the next store.
            value = value + delta - 1;
        }
    }

    /**
     * Checks run in this order: freshness, issuer lookup, issuer key usage, then the signature;
     * the first failure throws.
     */
    private void verifySignature() throws CRLVerifyException {
        try {
            // A CRL whose next-update time is already past is rejected before any issuer lookup.
            if (this.crl.getNextUpdate().before(new Date())) {
                throw new CRLVerifyException(decodeString(encodedStrings[227], encodedStrings[125], encodedStrings[17] - 1));
            }
            // The trust manager resolves the CRL's signer; without one, nothing can be verified.
            X509Certificate issuerCert = this.trustManager.findIssuerCert(this.crl);
            if (issuerCert == null) {
                throw new CRLVerifyException(decodeString(encodedStrings[177], 121, -encodedStrings[407]));
            }
            // The returned extension bytes are parsed as KeyUsage; an issuer without this
            // extension skips the usage check entirely.
            byte[] keyUsageValue = issuerCert.getExtensionValue(decodeString(97, 129, encodedStrings[8]));
            if (keyUsageValue != null) {
                KeyUsage keyUsage = new KeyUsage(keyUsageValue);
                // The issuer's key usage must allow the flag passed as 512, otherwise the CRL is
                // refused.
                if (!keyUsage.isProperUsage(512)) {
                    throw new CRLVerifyException(decodeString(encodedStrings[441], 419, -encodedStrings[407]));
                }
            }

            try {
                this.crl.verify(issuerCert.getPublicKey());
            } catch (Exception verifyException) {
                Debug.handleException(verifyException);
                // Only a NullPointerException starts the parameter-inheritance retry; any other
                // verification failure goes straight to the failure at the end of this block.
                if (verifyException instanceof NullPointerException) {
                    // The issuer key may lack algorithm parameters; inherit them from a higher issuer using the same algorithm
                    PublicKeyInfo keyInfo = new PublicKeyInfo(issuerCert.getPublicKey().getEncoded());
                    // Walks up the chain one issuer at a time until findIssuerCert returns null.
                    X509Certificate parentCert = this.trustManager.findIssuerCert(issuerCert);

                    while (parentCert != null) {
                        // An ancestor qualifies only if its key encoding format equals the decoded
                        // name and its key algorithm equals the CRL issuer's.
                        if (parentCert.getPublicKey().getFormat().equals(decodeString(101, 298, encodedStrings[302])) && parentCert.getPublicKey().getAlgorithm().equals(issuerCert.getPublicKey().getAlgorithm())) {
                            PublicKeyInfo parentInfo = new PublicKeyInfo(parentCert.getPublicKey().getEncoded());
                            // A qualifying ancestor without parameters is passed over and the walk
                            // continues higher.
                            if (parentInfo.getAlgParameter() != null) {
                                keyInfo.setAlgParameter(parentInfo.getAlgParameter());
                                try {
                                    this.crl.verify(keyInfo.getPublicKey());
                                    // Success with the borrowed parameters ends verification
                                    // normally.
                                    return;
                                } catch (Exception retryException) {
                                    Debug.handleException(retryException);
                                }
                                // Only the first ancestor that has parameters is tried; if that
                                // retry fails, the walk stops.
                                break;
                            }
                        }

                        parentCert = this.trustManager.findIssuerCert(parentCert);
                    }
                }
                // Reached for a non-null-pointer failure, for a walk that found no usable
                // ancestor, or for a failed retry.
                throw new CRLVerifyException(decodeString(encodedStrings[47], 329, encodedStrings[35]));
            }
        } catch (CRLVerifyException e) {
            // Rethrown unchanged so that it is not wrapped a second time by the general handler
            // below.
            throw e;
        } catch (Exception e) {
            Debug.handleException(e);
            throw new CRLVerifyException(e);
        }
    }

    /**
     * Without a distribution point, only the signature is checked; otherwise the issuer,
     * name-match and scope checks must all pass before verifySignature runs.
     */
    public void verify() throws CRLVerifyException {
        if (this.distPoint != null) {
            try {
                // The CRL issuer is rebuilt as a Name so it can be compared with the distribution
                // point's issuer names and with the certificate's issuer.
                Name crlIssuer = new Name(this.crl.getIssuerDN().getName());
                IssuingDistPoint issuingDistPoint = null;

                try {
                    // The extension bytes, if present, are parsed as IssuingDistPoint; if the CRL
                    // lacks the extension it stays null and the later matching and scope checks
                    // are skipped.
                    byte[] extensionValue = this.crl.getExtensionValue(decodeString(97, 532, encodedStrings[8]));
                    if (extensionValue != null) {
                        issuingDistPoint = new IssuingDistPoint(extensionValue);
                    }
                } catch (ASN1Exception e) {
                    Debug.handleException(e);
                    throw new CRLVerifyException(decodeString(encodedStrings[349], 496 & encodedStrings[349], encodedStrings[35]));
                }

                // When the distribution point names CRL issuers, the CRL is treated as indirect:
                // its issuer must be in that list and it must carry an issuing distribution point
                // marked indirect.
                if (this.distPoint.getIssuer() != null && this.distPoint.getIssuer().size() > 0) {
                    if (!this.distPoint.getIssuer().contains(crlIssuer)) {
                        throw new CRLVerifyException(decodeString(-encodedStrings[376], 294, encodedStrings[289]));
                    }

                    if (issuingDistPoint == null) {
                        throw new CRLVerifyException(decodeString(encodedStrings[79], encodedStrings[301], encodedStrings[2]));
                    }

                    if (!issuingDistPoint.isIndirect()) {
                        byte lengthKey = encodedStrings[8];
                        throw new CRLVerifyException(decodeString(lengthKey, 524 | lengthKey, -encodedStrings[407]));
                    }
                } else if (!crlIssuer.equals(new Name(this.certificate.getIssuerDN().getName()))) {
                    throw new CRLVerifyException(decodeString(encodedStrings[23], stringBase | 576, -encodedStrings[407]));
                }

                if (issuingDistPoint != null) {
                    boolean matched = false;
                    GeneralNames distPointNames;
                    // Builds the names this distribution point stands for: its full name when
                    // present and non-empty, otherwise an RDN combined with an issuer name,
                    // otherwise just its issuer list, which may be null.
                    if (!this.distPoint.containsFullName() || this.distPoint.getFullName().size() <= 0) {
                        RDN relativeName = this.distPoint.getRDN();
                        distPointNames = this.distPoint.getIssuer();
                        if (relativeName != null) {
                            if (distPointNames != null && distPointNames.size() != 0) {
                                // With exactly one issuer, the RDN is added to a clone of that
                                // name, and the list is cleared and refilled with the result; with
                                // two or more issuers the list is kept and the RDN is not used.
                                if (distPointNames.size() == 1) {
                                    Name baseName = (Name) ((Name) distPointNames.elementAt(0).getGeneralNameInterface()).clone();
                                    baseName.add(relativeName);
                                    distPointNames.clear();
                                    GeneralName generalName = new GeneralName(baseName);
                                    distPointNames.add(generalName);
                                }
                            } else {
                                // With no issuer names, the relative name is resolved against the
                                // certificate's issuer, in a newly created list if needed.
                                if (distPointNames == null) {
                                    distPointNames = new GeneralNames();
                                }

                                Name baseName = new Name(this.certificate.getIssuerDN().getName());
                                baseName.add(relativeName);
                                GeneralName generalName = new GeneralName(baseName);
                                distPointNames.add(generalName);
                            }
                        }
                    } else {
                        distPointNames = this.distPoint.getFullName();
                    }

                    // With full names in the extension, one of them matching any built name is
                    // enough; otherwise the extension's point name is the CRL issuer combined with
                    // its RDN, if there is one.
                    if (issuingDistPoint.containsFullName() && issuingDistPoint.getFullName().size() > 0) {
                        Enumeration names = issuingDistPoint.elementDistPoint();

                        while (names.hasMoreElements()) {
                            GeneralName pointName = (GeneralName) names.nextElement();
                            if (distPointNames != null && distPointNames.contains(pointName)) {
                                matched = true;
                            }
                        }
                    } else {
                        Name pointBaseName = (Name) crlIssuer.clone();
                        RDN pointRelativeName = issuingDistPoint.getRDN();
                        if (pointRelativeName != null) {
                            pointBaseName.add(pointRelativeName);
                        }

                        GeneralName pointName = new GeneralName(pointBaseName);
                        if (distPointNames != null && distPointNames.contains(pointName)) {
                            matched = true;
                        }
                    }

                    // Neither comparison found a common name, so this CRL does not cover the
                    // distribution point.
                    if (!matched) {
                        throw new CRLVerifyException(decodeString(encodedStrings[302], 234, encodedStrings[2]));
                    }

                    // A CRL limited to user certificates rejects a certificate whose basic
                    // constraints mark it as a CA; one without the extension passes.
                    if (issuingDistPoint.containOnlyUserCert()) {
                        try {
                            byte[] constraintsValue = this.certificate.getExtensionValue(decodeString(97, stringBase | 66, encodedStrings[8]));
                            if (constraintsValue != null) {
                                BasicConstraints constraints = new BasicConstraints(constraintsValue);
                                if (constraints.isCA()) {
                                    throw new CRLVerifyException(decodeString(-encodedStrings[367], 589, encodedStrings[17] - 1));
                                }
                            }
                        } catch (ASN1Exception e) {
                            Debug.handleException(e);
                            throw new CRLVerifyException(decodeString(encodedStrings[583] - 1, 792, encodedStrings[35]));
                        }
                    }

                    if (issuingDistPoint.containOnlyCACert()) {
                        try {
                            // The returned bytes are parsed as BasicConstraints, and the
                            // certificate must be a CA for a CA-only CRL.
                            byte[] constraintsValue = this.certificate.getExtensionValue(decodeString(97, stringBase | 66, encodedStrings[8]));
                            BasicConstraints constraints = new BasicConstraints(constraintsValue);
                            if (!constraints.isCA()) {
                                throw new CRLVerifyException(decodeString(encodedStrings[23] + 1, 648, encodedStrings[17] - 1));
                            }
                        } catch (ASN1Exception e) {
                            Debug.handleException(e);
                            throw new CRLVerifyException(decodeString(encodedStrings[583] - 1, 792, encodedStrings[35]));
                        }
                    }

                    // A CRL scoped to attribute certificates is always refused for this
                    // certificate.
                    if (issuingDistPoint.containOnlyAttributeCert()) {
                        throw new CRLVerifyException(decodeString(encodedStrings[177], 167, -encodedStrings[407]));
                    }
                }
            } catch (CRLVerifyException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure, such as a name that cannot be parsed, is logged and wrapped
                // so that callers only see CRLVerifyException.
                Debug.handleException(e);
                throw new CRLVerifyException(e);
            }
        }

        // Runs for every caller: after the distribution point checks pass, or on its own when
        // there is no distribution point.
        this.verifySignature();
    }
}
