/*
 * Holds the state that one certificate of a certification path passes on, and runs that
 * certificate's checks. An entry's process method first copies the counters, name subtrees and
 * working issuer and key from the previous entry through setFromEntry. It then checks the
 * signature, validity period, revocation status, issuer name, name constraints and certificate
 * policies, and builds this entry's policy node set from the previous entry's set. prepare then
 * updates that state from this certificate's extensions so another entry can copy it, and wrapUp
 * applies the final adjustments for the last certificate. Extension identifiers and message texts
 * come from decodeString and a shared constant table, and the static certVerifyFlag is shared by
 * all instances.
 */
package com.lordara.cpv;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.InhibitAnyPolicy;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.PolicyMappings;
import com.lordara.x509.extensions.PolicyQualifier;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * CertChainEntry is a class for containing the state variables used while
 * validating one certificate of a certification path.
 */
public class CertChainEntry {

    // Encoded string table, read by decodeString()
    private static final short encodedStrings[] = {34, 14, -100, -114, -51, -142, 5, -51, -64, -67, -61, -146, 15, -76, -64, -46,
            -67, -64, -77, -65, -132, 4, -47, -67, -73, -59, -71, -135, 20, -76, -67, -133, 3, -62, -51, -62, -75, -67,
            -61, -70, -66, -45, -79, -133, 19, -74, -66, -57, -77, -45, -63, -67, -77, -133, 22, -85, -53, -67, -69,
            -67, -45, -75, -58, -65, -128, -78, -29, -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, -13, -30,
            -83, -56, -69, -66, -47, -112, -54, -81, -34, -30, -83, -56, -69, -66, -47, -148, -31, -21, -56, -79, -51,
            -68, -77, -45, -75, -51, -81, -133, -18, -45, -52, -72, -133, 22, -77, -58, -67, -75, -45, -79, -50, -147,
            14, -77, -52, -72, -133, 3, -52, -65, -59, -63, -66, -81, -56, -59, -58, -65, -133, -78, -56, -26, -31, -59,
            -148, 5, -45, -79, -54, -63, -148, 9, -59, -142, 16, -75, -51, -69, -68, -53, -64, -79, -65, -132, 14, -77,
            -52, -72, -50, -133, -69, -27, -70, -63, -71, -57, -53, -148, -31, -19, -53, -140, -29, -33, -67, -67, -70,
            -42, -153, -38, -90, 485, -2241, 16068, -21472, 7389, 13891, -15748, 15620, -24, -53, -70, -101, 6, -107,
            -26, -57, -72, -67, -51, -137, -14629, 14492, -16308, 1469, 3712, -8929, -36, 19722, -45, -72, -68, -67,
            -70, -58, -53, -85, -47, -65, -67, -67, -70, -42, -153, 9, -54, -147, 18, -77, -52, -60, -76, -55, -77, -65,
            -120, -76, 2, -45, -65, -148, 22, -85, -53, -67, -69, -132, 16, -65, -67, -67, -70, -42, -153, 19, -78, -49,
            -148, 9, -54, -147, 14, -57, -73, -64, -126, -68, -57, -71, -60, -57, -75, -57, -65, -51, -142, 5, -51, -64,
            -67, -61, -146, 15, -76, -64, -46, -67, -64, -77, -65, -132, 4, -47, -67, -73, -59, -71, -135, 20, -76, -67,
            -133, 18, -67, -64, -59, -148, 3, -62, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 19, -74, -66, -57,
            -77, -45, -63, -67, -77, -133, 22, -85, -53, -67, -69, -67, -45, -75, -58, -65, -142, -50, -46, -67, -64,
            -77, -55, -58, -96, -43, -60, -72, -107, -90, 485, -2241, 16068, -16196, -1751, 17755, -21472, 7389, 13891,
            -14159, 14031, -14908, -3340, -3480, 21472, -17476, 1153, 5227, -4883, -4141, -36, 19722, -78, -29, -30,
            -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, -13, -30, -83, -56, -69, -66, -47, -112, -54, -81, -34,
            -13, -72, -68, -67, -70, -58, -53, -148, -16, -33, -67, -67, -70, -42, -153, -38, -90, -75, -51, -69, -68,
            -53, -64, -79, -65, -81, -30, -83, -78, -34, -77, -64, -50, -147, 9, -54, -147, 14, -57, -73, -64, -19, -53,
            -140, 3, -65, -67, -67, -70, -42, -153, 9, -54, -147, 14, -63, -59, -148, 1, -53, -64, -61, -56, -82, -65,
            -132, 9, -59, -142, 16, -65, -67, -67, -70, -42, -153, 13, -76, -49, -64, -71, -59, -71, -52, -133, -30,
            -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 9, -54, -147, 14, -63, -59, -148, 1, -129, -29, -66, -97,
            3, -62, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, -38, -90, -30, -33, -46, -74, -70, -131, -29,
            -20, -65, -59, -63, -66, -81, -56, -59, -58, -65, -147, 5, -45, -68, -79, -55, -59, -74, -58, -65, -142, 14,
            -63, -59, -148, 5, -45, -79, -54, -63, -134, -53, -53, -67, -69, -132, -16, -33, -67, -67, -70, -42, -153,
            -18, -31, -75, -63, -50, -147, -38, -90, -86, -30, -83, -56, -69, -66, -47, -148, -18, -45, -52, -72, -133,
            22, -77, -58, -67, -75, -45, -79, -50, -147, 14, -77, -52, -72, -133, 3, -52, -65, -59, -63, -66, -81, -56,
            -59, -58, -65, -133, -78, -56, -35, -13, -79, -54, -63, -148, 9, -59, -142, 5, -45, -85, -55, -55, -81, -63,
            -65, -132, 14, -77, -52, -72, -50, -133, -69, -3291, 1539, 14556, -14568, 485, -2241, 16068, -16196, -1751,
            17755, -21472, 7389, 13891, -14159, 14031, -14908, -3340, -3480, 21472, -17476, 1153, 5227, -4883, -4141,
            -36, 19722, -68, -57, -71, -60, -57, -75, -59, -65, -68, -57, -71, -60, -57, -75, -59, -64, -45, -85, -55,
            -55, -81, -63, -65, -81, -30, -83, -78, -34, -77, -64, -50, -147, 9, -54, -147, 14, -57, -73, -64, -68, -57,
            -71, -60, -57, -75, -59, -61, -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 9, -54, -147, 14, -63,
            -59, -148, 22, -85, -53, -67, -69, -132, 25, -84, -49, -134, -68, -57, -71, -60, -57, -75, -59, -67, -40,
            -61, -71, -66, -59, -71, -135, -16, -27, -83, -54, -67, -70, -88, -38, -44, -153, -38, -90, -86, -64, -64,
            -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64,
            -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -30, -83, -56, -69, -66,
            -47, -148, -31, -21, -56, -79, -51, -68, -77, -45, -75, -51, -81, -133, -18, -45, -52, -72, -133, 22, -77,
            -58, -67, -75, -45, -79, -50, -147, 14, -77, -52, -72, -133, 3, -52, -65, -59, -63, -66, -81, -56, -59, -58,
            -65, -133, -78, -56, -35, -13, -79, -54, -63, -148, 9, -59, -142, 5, -45, -85, -55, -55, -81, -63, -65,
            -132, 14, -77, -52, -72, -50, -133, -69, -106, -57, -69, -55, -38, -44, -153, 21, -66, -82, -58, -66, -133,
            9, -54, -147, 14, -63, -59, -148, 3, -52, -61, -64, -77, -66, -47, -148, -38, -90, -21, -38, -44, -153, 21,
            -66, -82, -58, -66, -133, 4, -53, -74, -50, -147, 14, -63, -59, -148, 9, -59, -75, -55, -55, -81, -63, -133,
            11, -70, -44, -118, -30, -51, -62, -97, -42, -66, -57, -142, 2, -57, -53, -134, -14, -67, -64, -77, -55,
            -58, -148, -29, -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, -38, -90, -86, -68, -57, -71, -60,
            -57, -75, -61, -58, -68, -57, -71, -60, -57, -75, -61, -56, -30, -83, -56, -69, -66, -47, -148, -18, -45,
            -52, -72, -133, 22, -77, -58, -67, -75, -45, -79, -50, -147, 14, -77, -52, -72, -133, 3, -52, -65, -59, -63,
            -66, -81, -56, -59, -58, -65, -133, -78, -56, -26, -31, -59, -148, 5, -45, -79, -54, -63, -148, 9, -59,
            -142, 16, -75, -51, -69, -68, -53, -64, -79, -65, -132, 14, -77, -52, -72, -50, -133, -69, -33, -67, -67,
            -70, -42, -153, -19, -44, -49, -64, -71, -59, -71, -135, -38, -90, -3736, 14388, -21472, 7389, 13891,
            -11016, -8964, 19788, -14568, 485, -2241, 16068, 4, -54, -116, -90, -68, -57, -71, -60, -57, -75, -61, -60,
            -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 9, -54, -147, 14, -63, -59, -148, 1, -129, -29, -66,
            -97, 3, -62, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, -38, -90, -18, -31, -59, -148, 1, -129, -29,
            -66, -97, 3, -62, -51, -62, -75, -67, -61, -70, -66, -45, -79, -119, -40, -61, -71, -66, -59, -71, -135,
            -16, -27, -83, -54, -67, -70, -88, -38, -44, -153, -16, -47, -47, -81, -52, -72, -49, -79, -51, -63, -147,
            -38, -90, -86, -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 9, -54, -147, 5, -45, -72, -71, -55,
            -77, -65, -118, -30, -51, -62, -75, -67, -61, -70, -66, -45, -79, -133, 9, -54, -147, 18, -77, -47, -71,
            -68, -70, -65, -118, -40, -61, -71, -66, -59, -71, -135, -23, -22, -64, -62, -80, -51, -146, -18, -45, -52,
            -72, -133, -38, -90, -44, -41, -152, -16, -47, -45, -76, -136, -20, -39, -55, -71, -51, -76, -136, -38, -90,
            -44, -41, -152, 16, -79, -45, -76, -136, 12, -71, -55, -71, -51, -76, -136, 9, -54, -147, 5, -45, -85, -62,
            -64, -65, -63, -65, -118, -22, -64, -62, -80, -51, -146, 14, -63, -59, -148, 13, -76, -45, -81, -59, -67,
            -65, -118, -27, -83, -54, -67, -70, -88, -38, -44, -145, -16, -106, -57, -69, -55, -89, 6, -55, -61, -69,
            -76, -45, -139, -73, 11, -70, -44, -153, 6, -69, -56, -61, -57, -133, -78, -38, -90, -3291, 1539, 14556,
            -14568, 485, -2241, 16068, -16196, -1751, 17755, -21472, 7389, -665, 14492, -15944, 4913, -96, -8929, -36,
            19722, -40, -61, -71, -66, -59, -71, -135, -16, -27, -83, -54, -67, -70, -88, -38, -44, -153, -31, -21, -69,
            -56, -61, -73, -53, -76, -59, -141, -38, -90, -86, -13, -85, -55, -55, -81, -63, -65, -81, -30, -83, -46,
            -66, -77, -64, -50, -147, -38, -90, -86, -30, -51, -62, -148, 9, -54, -147, 14, -57, -73, -64, -43, -51,
            -69, -68, -53, -64, -79, -65, -81, -30, -83, -46, -66, -77, -64, -50, -147, -38, -90, -86, -107, -26, -57,
            -72, -67, -51, -103, -62, -63, -59, -115, -27, -50, -79, -51, -120, -90, -62, -51, -62, -122, -90};

    /**
     * Constant folded by bit masks into the length and offset arguments of several decodeString
     * calls; this class never assigns it.
     */
    private static int seed = 189;

    /**
     * Policy nodes valid at this depth. process rebuilds it from the previous entry's set and
     * prepare applies policy mappings to it. Null stands for "no valid policy", which is why
     * process and wrapUp both turn an emptied set into null.
     */
    private HashSet validPolicySet;
    /**
     * Permitted and excluded name subtrees, inherited through setFromEntry. process checks this
     * certificate's names against them and throws if either is null when that check runs. prepare
     * narrows the permitted list by intersection and passes this certificate's excluded list to
     * union.
     */
    private GeneralSubTrees permittedSubTrees;
    private GeneralSubTrees excludedSubTrees;
    /**
     * Number of further certificates before an acceptable policy is required. prepare and wrapUp
     * decrement it for certificates that are not self-signed and never take it below zero. A value
     * of zero or less with a null policy set raises ExplicitPolicyRequiredException when policies
     * were present.
     */
    private int explicitPolicy;
    /**
     * process reads the previous entry's value to decide whether an anyPolicy entry in
     * CertificatePolicies is expanded; prepare lowers it by one per non-self-signed certificate
     * and by InhibitAnyPolicy skipCerts.
     */
    private int inhibitAnyPolicy;
    /**
     * While positive, a policy mapping in prepare rewrites expected policies; at zero or below,
     * nodes for the mapped issuer policy are dropped instead.
     */
    private int policyMapping;
    /**
     * Remaining number of non-self-signed CA certificates allowed after this one; prepare throws
     * MaxPathLengthLimitException when it must decrement a value that is already zero.
     */
    private int maxPathLength;
    /**
     * The key algorithm and the key parameters are only carried from entry to entry by
     * setFromEntry and printed by toString; no method here derives them from the certificate.
     */
    private AlgorithmID workingPublicKeyAlgorithm;
    /**
     * Key used by process to check this certificate's signature, as copied from the previous
     * entry; prepare and wrapUp replace it with this certificate's own key.
     */
    private PublicKey workingPublicKey;
    private AlgorithmParameters workingPublicKeyParameters;
    /**
     * Expected issuer of the next certificate. prepare stores this certificate's subject here, and
     * process compares the copied value with the certificate's issuer when signature checking is
     * on.
     */
    private Name workingIssuerName;

    /**
     * Set by process from whether a certificate policies extension exists; it gates the
     * explicit-policy check in process and wrapUp. A parse failure, or a null parent set, leaves
     * the earlier value in place.
     */
    private boolean policiesPresent;


    /**
     * Position in the path; process treats a depth equal to the context's chain length as the last
     * certificate.
     */
    private int depth;

    private CertPathContext context;
    /**
     * Parsed certificate; stays null when the constructor cannot re-parse the encoding, which
     * process reports as PathValidateException.
     */
    private X509CertImpl cert;
    /**
     * Filled from the certificate at construction; setCert does not refresh it.
     */
    private IssuerAndSerialNumber issuerAndSerialNumber;

    /**
	 * CertChainEntry Constructor
	 * @param depth Seq number certificate
	 * @param context CertPathContext
	 * @param cert Certificate to be processed
	 */
    public CertChainEntry(int depth, CertPathContext context, X509Certificate cert) {
        this.depth = depth;
        this.context = context;

        // Every non-null X509Certificate takes this branch, so the certificate is always rebuilt
        // from its encoded bytes into a separate X509CertImpl.
        if((cert != null) && cert instanceof X509Certificate) {
            try {
            this.cert = new X509CertImpl(cert.getEncoded());
            } catch (Exception e) {
                // A parsing failure only goes to Debug.handleException, so this.cert stays null
                // and the error shows up later in process.
                Debug.handleException(e);
            }
        } else {
            if ((cert != null) && (cert instanceof X509CertImpl)) {
                this.cert = (X509CertImpl) cert;
            }
        }

        // Filled from this.cert, which is still null at this point if parsing failed.
        this.issuerAndSerialNumber = new IssuerAndSerialNumber();
        this.issuerAndSerialNumber.set(this.cert);
    }

    /**
     * Builds a string of length + 1 characters. The first character is -10748 - key, and each
     * following one is the previous value plus the next table entry plus 64, with the table read
     * from offset + 4. For length 2 the result is v0 = -10748 - key, v1 = v0 + table[offset + 4] +
     * 64 and v2 = v1 + table[offset + 5] + 64, each narrowed to a 16-bit char.
     */
    private static String decodeString(int length, int offset, int key) {
        short[] table = encodedStrings;
        int size = length + 1;
        int index = offset + 4;
        int value = -10748 - key;
        char[] chars = new char[size];
        int last = size - 1;
        int pos = 0;
        int cursor;
        if (table == null) {
            cursor = index + 1;
            pos = 0;
            value = index + last + 64;
        } else {
            cursor = index;
        }
        // The loop writes before it tests, so a length of zero still yields one character and
        // reads no table entry.
        while (true) {
            chars[pos] = (char) value;
            if (pos == last) {
                return new String(chars);
            }
            pos++;
            short delta = table[cursor];
            cursor++;
            // The running int may go negative or past 65535; the char cast keeps only its low 16
            // bits.
            value = value + delta + 64;
        }
    } // decodeString


    /**
     * Handles an anyPolicy entry of CertificatePolicies. Under every node of the previous entry's
     * set, it creates one child per policy that node expects; the child takes that OID as its
     * valid policy, the qualifiers of the anyPolicy entry and the extension's criticality.
     * Children go into this entry's validPolicySet, not the set being iterated, so adding them
     * does not disturb the iterator. Example: a node expecting A and B gets two children, A and B.
     */
    private void expandAnyPolicy(HashSet validPolicySet, PolicyInfo policyInfo, boolean isCritical) {
        Set expectedPolicySet;
        PolicyNode node;
        Iterator itr = validPolicySet.iterator();
        while(itr.hasNext()) {
            node = (PolicyNode) itr.next();

            expectedPolicySet = node.getExpectedPolicies().keySet();
            Iterator e_itr = expectedPolicySet.iterator();
            while(e_itr.hasNext()) {
                ASN1OID expectedPolicy = (ASN1OID) e_itr.next();
                PolicyNode childNode = new PolicyNode();

                PolicyInfo childInfo = new PolicyInfo(expectedPolicy);
                // Each child gets its own PolicyInfo carrying the same qualifiers as the
                // certificate's anyPolicy entry.
                Enumeration enume = policyInfo.elementsQualifiers();
                while(enume.hasMoreElements()) {
                    childInfo.addQualifier((PolicyQualifier) enume.nextElement());
                }


                childNode.setValidPolicy(childInfo);
                childNode.setCritical(isCritical);
                // The child expects only its own policy until a later prepare maps it to another.
                childNode.addExpectedPolicy(expectedPolicy);

                childNode.setParent(node);
                node.addChild(childNode);
                this.validPolicySet.add(childNode);
            } // while
        } // while
    } //  expandAnyPolicy

    /**
     * Handles a specific policy of CertificatePolicies. A first pass over the previous entry's set
     * finds whether any node expects the policy. The second pass attaches a child under each such
     * node or, when none does, under each anyPolicy node. Example: with node P expecting X plus an
     * anyPolicy node, policy X gets one child under P, while policy Y, expected nowhere, gets one
     * child under the anyPolicy node.
     */
    private void expandMatchingPolicy(HashSet validPolicySet, PolicyInfo policyInfo, boolean isCritical) {
        PolicyNode node;
        // RFC 5280 6.1.3 (d)(1)(ii): with no node expecting the policy, it goes under the anyPolicy node
        boolean expected = false;
        // The |= keeps the flag true once any node matches, so the whole set is scanned before any
        // child is created.
        for(Iterator e_itr = validPolicySet.iterator(); e_itr.hasNext();) {
            expected |= ((PolicyNode) e_itr.next()).hasExpectedPolicy(policyInfo.getPolicyID());
        }
        Iterator itr = validPolicySet.iterator();
        while(itr.hasNext()) {
            node = (PolicyNode) itr.next();

            if(node.hasExpectedPolicy(policyInfo.getPolicyID()) || (!expected && node.isPolicy(PolicyInfo.anyPolicy))) {
                PolicyNode childNode = new PolicyNode();

                PolicyInfo childInfo = new PolicyInfo(policyInfo.getPolicyID());
                Enumeration enume = policyInfo.elementsQualifiers();
                while(enume.hasMoreElements()) {
                  childInfo.addQualifier((PolicyQualifier) enume.nextElement());
                }


                childNode.setValidPolicy(childInfo);
                childNode.setCritical(isCritical);
                childNode.addExpectedPolicy(policyInfo.getPolicyID());

                childNode.setParent(node);
                node.addChild(childNode);
                // Only parent nodes gain children; the membership of the previous entry's set does
                // not change.
                this.validPolicySet.add(childNode);
            }
        } // while
    } // expandMatchingPolicy


    /**
     * Creates the set when it is null, so a caller can seed an entry whose set has not been built
     * yet.
     */
    protected void addValidPolicy(PolicyNode policyNode) {
        if(this.validPolicySet == null) {
            this.validPolicySet = new HashSet();
        }

        this.validPolicySet.add(policyNode);
    } // addValidPolicy


    /**
     * Returns a certificate for this entry.
     * @return a Certificate for this entry
     */
    protected X509Certificate getCert() {
        // Null when the certificate could not be parsed.
        return this.cert;
    } // getCert

    /**
     * Returns a CertPathContext for this entry.
     * @return a CertPathContext for this entry
     */
    protected CertPathContext getContext() {
        return this.context;
    } // getContext

    /**
     * Returns a depth  for this entry.
     * @return a int for this entry
     */
    protected int getDepth() {
        return this.depth;
    } // getDepth

    /**
     * Returns the excluded GeneralSubTrees for this entry.
     * @return a GeneralSubTrees for this entry
     */
    protected GeneralSubTrees getExcludedSubTrees() {
        // May be null; process then throws PathValidateException when it reaches the excluded-name
        // check.
        return this.excludedSubTrees;
    } // getExcludedSubTrees

    /**
     * Returns a explicitPolicy  for this entry.
     * @return a int for this entry
     */
    protected int getExplicitPolicy() {
        return this.explicitPolicy;
    } // getExplicitPolicy

    /**
     * Returns a inhibitAnyPolicy for this entry.
     * @return a int for this entry
     */
    protected int getInhibitAnyPolicy() {
        return this.inhibitAnyPolicy;
    } // getInhibitAnyPolicy

    /**
     * Returns a maxPathLength for this entry.
     * @return a int for this entry
     */
    protected int getMaxPathLength() {
        return this.maxPathLength;
    } // getMaxPathLength

    /**
     * Returns the permitted GeneralSubTrees for this entry.
     * @return a GeneralSubTrees for this entry
     */
    protected GeneralSubTrees getPermittedSubTrees() {
        return this.permittedSubTrees;
    } // getPermittedSubTrees

    /**
     * Returns a policyMapping for this entry.
     * @return a int for this entry
     */
    protected int getPolicyMapping() {
        return this.policyMapping;
    } // getPolicyMapping


    /**
     * Returns the field itself, possibly null. Another entry's process reads it as its parent set
     * after prepare has applied mappings to it.
     */
    protected HashSet getValidPolicySet() {
        return this.validPolicySet;
    } // getValidPolicySet

    /**
     * Returns a Name for this entry.
     * @return a Name for this entry.
     */
    protected Name getWorkingIssuerName() {
        return this.workingIssuerName;
    } // getWorkingIssuerName

    /**
     * Returns a PublicKey for this entry.
     * @return a PublicKey for this entry
     */
    protected PublicKey getWorkingPublicKey() {
        return this.workingPublicKey;
    } // getWorkingPublicKey

    /**
     * Returns a keyAlgorithm for this entry.
     * @return a AlgorithmID for this entry
     */
    protected AlgorithmID getWorkingPublicKeyAlgorithm() {
        return this.workingPublicKeyAlgorithm;
    } // getWorkingPublicKeyAlgorithm

    /**
     * Returns algorithmParameter for this entry.
     * @return a AlgorithmParameters for this entry
     */
    protected AlgorithmParameters getWorkingPublicKeyParameters() {
        return this.workingPublicKeyParameters;
    } // getWorkingPublicKeyParameters

    /**
     * Prepares the state for the next certificate of the path.
     * @exception PathValidateException occurs.
     */
    public void prepare() throws PathValidateException {

        // Must run after process, because it rewrites the policy set process built and the
        // counters process copied. The state it leaves is what another entry's process copies
        // through setFromEntry and reads through getValidPolicySet. It throws for a certificate
        // without a CA BasicConstraints extension, so it fits certificates that sign others, while
        // wrapUp handles the last one.
        byte[]  extensionValue;
        // PolicyMappings

        PolicyMappings policyMappings = null;

        // The extension identifier comes from decodeString. A value that fails to parse as
        // PolicyMappings is printed with a stack trace and treated as absent.
        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, (seed & 0xa) | 0x2a5, -10798));

        try {
            if(extensionValue != null) {
                policyMappings = new PolicyMappings(extensionValue);
            } else {
                policyMappings = null;
            }

        } catch (ASN1Exception ae) {
            ae.printStackTrace();
            policyMappings = null;
        }

        // Mappings apply only when a policy set survived process; a null set leaves nothing to
        // map.
        if(policyMappings != null && this.validPolicySet != null) {
            Enumeration e1 = policyMappings.elements();
            PolicyMappings.PolicyMapping policyMapping;
            ASN1OID issuerPolicy;
            ASN1OID subjectPolicy;
            Iterator itr;
            while(e1.hasMoreElements()) {
                policyMapping = (PolicyMappings.PolicyMapping) e1.nextElement();

                issuerPolicy = policyMapping.getIssuerPolicy();
                subjectPolicy = policyMapping.getSubjectPolicy();

                // issuerPolicy and subjectPolicy may not be anyPolicy.
                if (issuerPolicy.equals(PolicyInfo.anyPolicy) || subjectPolicy.equals(PolicyInfo.anyPolicy))
                    throw new InvalidPolicyMappingException(decodeString(-encodedStrings[779], -encodedStrings[779] | 0x192, -10813));

                PolicyNode node;
                // New nodes are collected apart and added after the pass, because adding to a
                // HashSet while its iterator is open makes that iterator throw
                // ConcurrentModificationException on its next step.
                HashSet copyNodes = new HashSet();
                itr = this.validPolicySet.iterator();
                while(itr.hasNext()) {
                    node = (PolicyNode) itr.next();
                    // This uses the counter as copied from the previous entry, before the
                    // decrements further down.
                    if(this.policyMapping > 0) {
                        // A node for the issuer policy now expects the subject policy instead of
                        // the issuer policy. Example: with mapping A to B, a node for A that
                        // expected A ends up expecting B.
                        if (node.isPolicy(issuerPolicy)) {
                            if(node.getExpectedPolicies().containsKey(issuerPolicy)) {
                                node.getExpectedPolicies().remove(issuerPolicy);
                            }
                                node.addExpectedPolicy(subjectPolicy);
                        } else if (node.isPolicy(PolicyInfo.anyPolicy)) {

                            // An anyPolicy node drops the issuer policy from its expected set and
                            // gains the subject policy. It also gets a child for the issuer policy
                            // that copies its qualifiers and criticality.
                            if(node.getExpectedPolicies().containsKey(issuerPolicy)) {
                                node.getExpectedPolicies().remove(issuerPolicy);
                            }
                            // There is no adequate issuerPolicy.

                            PolicyNode copyNode = new PolicyNode();

                            PolicyInfo info = new PolicyInfo(issuerPolicy);
                            Enumeration enume = node.getValidPolicy().elementsQualifiers();
                            while(enume.hasMoreElements()) {
                              info.addQualifier((PolicyQualifier) enume.nextElement());
                            }

                            copyNode.setCritical(node.isCritical());
                            copyNode.setValidPolicy(info);
                            node.addExpectedPolicy(subjectPolicy);

                            copyNode.setParent(node);
                            node.addChild(copyNode);
                            copyNodes.add(copyNode);
                        }
                    } else { // this.policyMapping == 0
                        // With mapping inhibited, nodes for the issuer policy are removed through
                        // the iterator, which is the way to delete while iterating a HashSet.
                        if (node.isPolicy(issuerPolicy)) {
                            itr.remove();
                        }
                    }
                } // while()
                this.validPolicySet.addAll(copyNodes);
            } // while()
        }

        // set working_issuer_name

        this.workingIssuerName = new Name(this.cert.getSubjectDN().getName());

        // set working_public_key

        String format = cert.getPublicKey().getFormat();

        // When the key's format equals a decoded constant, the key is re-parsed through
        // PublicKeyInfo. If its algorithm matches the current working key and it has no
        // parameters, the parameters are taken from the working key's encoding. The working key
        // must already be set, because any exception here, including a NullPointerException from a
        // null working key, becomes PublicKeyInfoFailException.
        if (format.equals(decodeString(encodedStrings[21], 896, -10836))) {
            try {
                PublicKeyInfo pubKeyInfo = new PublicKeyInfo(this.cert.getPublicKey().getEncoded());
                if(this.workingPublicKey.getAlgorithm().equals(pubKeyInfo.getAlgorithm())) {
                    if(pubKeyInfo.getAlgParameter() == null) {
                        // Copy DSA Parameters

                        pubKeyInfo.setAlgParameter(new PublicKeyInfo(this.workingPublicKey.getEncoded()).getAlgParameter());
                    }
                }
                this.workingPublicKey = pubKeyInfo.getPublicKey();
            } catch (Exception ae) {
                throw new PublicKeyInfoFailException(decodeString(-encodedStrings[217], -encodedStrings[217] | 0x511, -10828) + ae.getMessage());
            }
        } else {
            // Keys of any other format are used as the certificate returns them.
            this.workingPublicKey = this.cert.getPublicKey();
        }


        // NameConstraints

        NameConstraints nameConstraints = null;
        // Name constraints that fail to parse are treated as absent and narrow nothing.
        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, 752, -10798));

        try {
            if(extensionValue != null) {
                nameConstraints = new NameConstraints(extensionValue);
            } else {
                nameConstraints = null;
            }

        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
            nameConstraints = null;
        }

        if(nameConstraints != null) {

            GeneralSubTrees permitted = nameConstraints.getPermittedSubTrees();
            GeneralSubTrees excluded = nameConstraints.getExcludedSubTrees();

            // Only non-empty lists change state: the permitted list becomes its intersection with
            // this certificate's, and union is called on the excluded list with this certificate's
            // excluded list.
            if(permitted.size() > 0) {
                this.permittedSubTrees = this.permittedSubTrees.intersect(permitted);
            }

            if(excluded.size() > 0) {
                this.excludedSubTrees.union(excluded);
            }
        }


        /*
         * If certificate i is not self issued,
         * decrement the policy counters.
         */

        if(!this.cert.isSelfSigned()) {
            // Each counter stops at zero. Example: explicitPolicy 2 becomes 1 here, while a
            // self-signed certificate leaves all three unchanged.
            if(this.explicitPolicy > 0) {
                this.explicitPolicy--;
            }

            if(this.policyMapping > 0) {
                this.policyMapping--;
            }

            if(this.inhibitAnyPolicy > 0) {
                this.inhibitAnyPolicy--;
            }
        }

        // Policy Constraints.

        PolicyConstraints policyConstraints = null;

        // Same decoded identifier as the PolicyConstraints lookup in wrapUp.
        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, (seed & 0xa) | 0x2c4, -10798));


        try {
            if(extensionValue != null) {
                policyConstraints = new PolicyConstraints(extensionValue);
            } else {
                policyConstraints = null;
            }
        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
            policyConstraints = null;
        }

        if(policyConstraints != null) {

            int explicitPolicy;
            int policyMapping;

            explicitPolicy = policyConstraints.getRequireExplicitPolicy();

            // Negative values are skipped, and a constraint can only lower a counter. Example: a
            // current explicitPolicy of 4 with requireExplicitPolicy 1 gives 1, while
            // requireExplicitPolicy 6 leaves it at 4.
            if(explicitPolicy >= 0) {
                if(explicitPolicy < this.explicitPolicy) {
                    this.explicitPolicy = explicitPolicy;
                }
            }

            policyMapping = policyConstraints.getInhibitPolicyMapping();

            if(policyMapping >= 0) {
                if(policyMapping < this.policyMapping) {
                    this.policyMapping = policyMapping;
                }
            }
        }


        // Inhibit Any Policy

        InhibitAnyPolicy inhibitAnyPolicy = null;
        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, 272, -10798));

        try {
            if(extensionValue != null) {
                inhibitAnyPolicy = new InhibitAnyPolicy(extensionValue);
            } else {
                inhibitAnyPolicy = null;
            }
        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
            inhibitAnyPolicy = null;
        }
        if(inhibitAnyPolicy != null) {
            int x;
            x = inhibitAnyPolicy.getSkipCerts();

            // skipCerts follows the same rule: it takes effect only when it is non-negative and
            // smaller than the current counter.
            if(x >= 0 && x < this.inhibitAnyPolicy) {
                this.inhibitAnyPolicy = x;
            }
        }


        // Basic Constraints.

        BasicConstraints basicConstraints = null;

        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, 999, -10798));

        try {
            if(extensionValue != null) {
                basicConstraints = new BasicConstraints(extensionValue);
            } else {
                basicConstraints = null;
            }

        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
            basicConstraints = null;
        }

        // A missing extension, an unreadable one (parsing leaves it null) and one with the CA flag
        // off all stop the path here.
        if(basicConstraints == null)  {
            throw new NotCACertificateException(decodeString(-encodedStrings[36], 490, -10815));
        }

        if(!basicConstraints.isCA())  {
            throw new NotCACertificateException(decodeString(-encodedStrings[62], 1117, -10815));
        }

        /* If certificate i is not self-issued,
         * decrement max_path_length;
         */

        if(!this.cert.isSelfSigned()) {
            // This step runs before the pathLen adjustment, so a certificate's own pathLen limits
            // only the certificates after it. Example: maxPathLength 3 becomes 2, and pathLen 1
            // then lowers it to 1. The next non-self-signed CA brings it to 0, and the one after
            // that throws.
            if(this.maxPathLength > 0) {
                this.maxPathLength--;
            } else {
                throw new MaxPathLengthLimitException(decodeString(-encodedStrings[171], 1288, -10825));
            }
        }

        /*
         * If pathLenConstraint is present in the certificate
         * and is less than max_path_length, set max_path_length
         * to the value of pathLenConstraint.
         */

        if(basicConstraints != null) {
            int pathLenConstraint;

            pathLenConstraint = basicConstraints.getPathLen();

            // Whatever getPathLen returns replaces the limit when it is smaller.
            if(pathLenConstraint < this.maxPathLength) {
                this.maxPathLength = pathLenConstraint;
            }
        }

        // 4. Key usage.

        KeyUsage keyUsage = null;

        // A parse failure leaves keyUsage null, so the usage check below is skipped for that
        // certificate.
        extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, 1109, -10798));

        try {
            if(extensionValue != null) {
                keyUsage = new KeyUsage(extensionValue);
            } else {
                keyUsage = null;
            }

        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
        }

        if(keyUsage != null) {
            // A present extension that fails isProperUsage for the fixed value 1024 raises
            // KeyUsageViolateException.
            if(!keyUsage.isProperUsage(1024))  {
                throw new KeyUsageViolateException(decodeString(-encodedStrings[58], 900, -10823));
            }
        }

    } // prepare()

    /**
     * Processes.
     * @param previous1 CertChainEntry to be processed
     * @exception PathValidateException occurs.
     */
    public void process(CertChainEntry previous1) throws PathValidateException {

        // Inherited state is copied before any check, so the signature check uses the previous
        // entry's working key and the issuer check uses its working issuer name; the policy set is
        // read from previous1 separately further down.
        setFromEntry(previous1);

        // Signature Verify

        if(this.cert == null) {
            // Reached when the constructor could not parse the certificate.
            throw new PathValidateException(decodeString(encodedStrings[957], 1438, -10815));
        }

        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[154], 1093, encodedStrings[467] - 1) + cert.getSubjectDN().toString());

            // When the context's HSM selection equals a decoded constant, signatures go through
            // the local verify helper over the TBS bytes, with a provider named by another decoded
            // constant; otherwise X509Certificate.verify is used. On both paths a self-signed
            // certificate is checked against its own key and sets certVerifyFlag, and any other
            // certificate is checked against the working key. Nothing is checked when
            // isVerifyCertSign is false.
            if(context.getHSMSelecte().equals(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0x118, -10797))) {

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(seed & 0x5e, seed - 2, 3724));
                if(cert.isSelfSigned() && context.isVerifyCertSign()) {

                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[28], 1369, 2216));
                    // verify returns false instead of throwing its checked exceptions, so a
                    // failure on this path surfaces as PathValidateException rather than
                    // CertSigVerifyFailException.
                    if(verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(),	cert.getPublicKey(), decodeString(seed & 0xa, encodedStrings[214], -10858))) {
                        certVerifyFlag = true;
                    } else {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedStrings[141], 651, 2216));
                        throw new PathValidateException(decodeString(-encodedStrings[9], 280, -10845));
                    }
                } else {
                    if (context.isVerifyCertSign()) {
                        if(verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(),	workingPublicKey, decodeString(seed & 0xa, encodedStrings[214], -10858)) == false) {
                            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedStrings[15], 359, 3724) + cert.getSubjectDN().toString() + decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0x1ea, -10841));
                            throw new PathValidateException(decodeString(-encodedStrings[55], encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xffffd5a3) + cert.getSubjectDN().toString() + decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0x1ea, -10841));
                        }
                    }
                }
            } else {

                if(cert.isSelfSigned() && context.isVerifyCertSign()) {
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[28], 1369, 2216));
                    // X509Certificate.verify throws on a bad signature, and the catch blocks below
                    // wrap each checked exception in CertSigVerifyFailException.
                    cert.verify(cert.getPublicKey());
                    certVerifyFlag = true;
                }  else {
                    if (context.isVerifyCertSign()) {
                        cert.verify(workingPublicKey);
                    }
                }
            }


        } catch(InvalidKeyException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        } catch(CertificateException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        } catch(NoSuchAlgorithmException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        } catch(NoSuchProviderException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        } catch(SignatureException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }

        // Check Validity
        Date now;
        // The reference time is the system clock shifted by the NTP offset when NTP is enabled,
        // and the context's current time otherwise.
        if(INISAFECore.NTPEnable()) {
            long ntp_diff = INISAFECore.getNTPnSysTimeDiff();
            now = new Date(System.currentTimeMillis() + ntp_diff);
        } else {
            now = this.context.getCurrentTime();
        }

        Date start = this.cert.getNotBefore();
        Date end = this.cert.getNotAfter();

        // Date.before and Date.after are strict, so a reference time exactly at notBefore or
        // notAfter passes.
        if(now.before(start)) throw new CertTimeVerifyFailException(decodeString(seed & 0x5e, 724, -10815));

        if(now.after(end)) {
            // Before throwing on expiry, the code logs the certificate, the reference time and
            // notAfter between two identical debug lines.
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedStrings[1284], 780, -10809));

            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[6], 1486, -10847) + this.cert );
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[1300], 347, -10847) + now);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[151], 1477, -10858) + end );
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-encodedStrings[1284], 780, -10809));

            throw new CertTimeVerifyFailException(decodeString(encodedStrings[54], encodedStrings[54] | 0x4a0, -10815));
        }



        // Check revocation
        if(this.context.isCheckCertStatus()) {

            // The shared checker is pointed at this certificate before isValid is called, so these
            // two calls must stay in this order.
            CertStatusManager csChecker = this.context.getCertStatusChecker();
            csChecker.setCertificate(this.cert);

            try {
                if(csChecker.isValid() == false) {
                    // This exception is thrown inside the try, caught by the generic catch below
                    // and rethrown there because it is a CertRevokedException. Every other failure
                    // becomes UndeterminedCertStatusException unless the context ignores
                    // undetermined status.
                    throw new CertRevokedException(decodeString(encodedStrings[54], 1228, -10815));
                }
            } catch(UndeterminedCertStatusException uce) {
                // When the context ignores undetermined status, validation continues past this
                // check.
                Debug.handleException(uce);
                if(this.context.isIgnoreUndeterminedCertStatus() == false) {
                    throw uce;
                }
            } catch(Exception e) {
                Debug.handleException(e);
                if(e instanceof CertRevokedException) {
                    throw (PathValidateException) e;
                }

                if(this.context.isIgnoreUndeterminedCertStatus() == false) {
                    throw new UndeterminedCertStatusException(e);
                }
            }
        }

        // Check issuer

        if(this.context.isVerifyCertSign()) {
            // Runs only with signature checking on; the expected name is the subject that prepare
            // stored on the previous entry.
            if(this.workingIssuerName.equals(this.cert.getIssuerDN()) == false) {

                throw new IssuerNotMatchedException(decodeString(encodedStrings[237], 1315, -10821));
            }
        }

        byte[] extensionValue;

        // Name constraints apply to every certificate that is not self-signed, and also to the
        // last certificate (depth equal to chain length) even when it is self-signed.
        if(!this.cert.isSelfSigned() || (this.depth == this.context.getCertChain().length)) {

            // Name Constraints

            Name subjectName = new Name(this.cert.getSubjectDN().getName());
            GeneralSubTrees permitted, excluded;
            // The subject alternative name extension is optional; an unreadable one is treated as
            // absent, leaving only the subject name to check.
            extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, (seed & 0xa) | 0x3d7, -10798));

            SubjectAltName subjectAltName = null;

            try {
                if(extensionValue != null) {
                    subjectAltName = new SubjectAltName(extensionValue);
                } else {
                    subjectAltName = null;
                }
            } catch (ASN1Exception ae) {
                Debug.handleException(ae);
                subjectAltName = null;
            }

            permitted = this.permittedSubTrees;

            // setFromEntry only copies the permitted list, so it must have been set through
            // setPermittedSubTrees on an entry earlier in the path.
            if(permitted == null) {
                throw new PathValidateException(decodeString(-encodedStrings[199], 422, -10860));
            }

            boolean subjectNameFlag;
            boolean subjectAltNameFlag;

            if(subjectName.isNullDN())	// 5.6.1.1
                subjectNameFlag = true;
            else {					// 5.6.1.2

                // The flag starts false, so with an empty permitted list a non-empty subject name
                // fails. A result of -1 is skipped, and 0 or 1 sets the flag. Any other result
                // from a subtree of a different name type clears the flag and ends the scan.
                // Example: results 1 then 2 with a different type end with the flag false.
                subjectNameFlag = false;

                for(int i=0; i<permitted.size(); i++) {
                    GeneralName name = permitted.getName(i);
                    int result;
                    result = subjectName.constrains(name.getGeneralNameInterface());

                    if(result == -1) continue;	// ignore

                    if(result == 0 || result == 1) {
                        // if() subjectName is within or equal other name.
                        subjectNameFlag = true;
                    } else {
                        // subjectName is not of the same name form
                        // as the given name.

                        if(name.getType() != subjectName.getType()) {
                            subjectNameFlag = false;
                            break;
                        }
                    }


                } // for()
            }


            if(subjectAltName != null) {
                subjectAltNameFlag = false;
                Enumeration e;
                GeneralName subjectAltNameItem;
                for(e = subjectAltName.elements(); e.hasMoreElements();) {

                    subjectAltNameItem = (GeneralName) e.nextElement();
                    // The flag is reset for each alternative name, and the permitted scan that
                    // follows uses the same rules as for the subject name. The outer loop stops at
                    // the first name left false.
                    subjectAltNameFlag = false;

                    // name types 8, 3, 5 and 0 are not checked
                    if(subjectAltNameItem.isNullName()
                            || subjectAltNameItem.getType() == 8
                            || subjectAltNameItem.getType() == 3
                            || subjectAltNameItem.getType() == 5
                            || subjectAltNameItem.getType() == 0) {
                        // ignore
                        subjectAltNameFlag = true;
                        continue;
                    }

                    for(int i=0; i<permitted.size(); i++) {
                        GeneralName permittedItem;
                        int result;
                        permittedItem = permitted.getName(i);
                        result = subjectAltNameItem.getGeneralNameInterface()
                                .constrains(permittedItem.getGeneralNameInterface());

                        if(result == -1) continue;

                        if(result == 0 || result == 1) {
                            subjectAltNameFlag = true;
                            continue;
                        }

                        if(permittedItem.getType() != subjectAltNameItem.getType()) {
                            subjectAltNameFlag = false;
                            break;
                        }

                    } // for()
                    if(!subjectAltNameFlag) {
                        break;
                    }
                } // for(e)
            }  else {
                // subjectAltName is not present
                subjectAltNameFlag = true;
            }

            // Both flags are tested only after both scans, so a subject name failure is reported
            // before an alternative name failure.
            if(subjectNameFlag == false) {
                throw new NameConstraintsViolationException(decodeString(-encodedStrings[39], -encodedStrings[39] | 0x3a9, -10831));
            }

            if(subjectAltNameFlag == false) {
                throw new NameConstraintsViolationException(decodeString(-encodedStrings[472], -encodedStrings[55], -10831));
            }

            // check the subjectname

            excluded = this.excludedSubTrees;

            // The excluded list must also be non-null; an empty list excludes nothing.
            if(excluded == null) {
                throw new PathValidateException(decodeString(-encodedStrings[1261], 693, -10849));
            }



            for(int i=0; i<excluded.size();i++) {
                GeneralName name = excluded.getName(i);
                int result;
                result = subjectName.constrains(name.getGeneralNameInterface());

                // Any excluded subtree that contains or equals the subject name rejects the
                // certificate; every other result passes.
                if(result == 0 || result == 1)	{
                        // if() subjectName is within or equal other name.

                        throw new NameConstraintsViolationException(decodeString(-encodedStrings[19], 586, -10831));
                }

                // check the subjectAltNames.

                if(subjectAltName != null) {
                    Enumeration e;
                    GeneralName subjectAltNameItem;
                    // Every alternative name, including the types skipped in the permitted check,
                    // is tested against each excluded subtree.
                    for(e = subjectAltName.elements(); e.hasMoreElements();) {
                        subjectAltNameItem = (GeneralName) e.nextElement();
                        result = subjectAltNameItem.getGeneralNameInterface()
                                .constrains(name.getGeneralNameInterface());

                        if(result == -1) continue;

                        if(result == 0 || result == 1) {
                                throw new NameConstraintsViolationException(decodeString(-encodedStrings[18], 819, -10831));
                        }
                    } // for
                }
            } // for(i)
        }

        // Policy Constraints
        this.validPolicySet = new HashSet();
        HashSet parentValidPolicySet;

        // The set was just recreated empty for this call. The parent set is the previous entry's
        // set as prepare left it, and a null parent means no policy survived, which keeps this
        // entry's set null as well.
        parentValidPolicySet = previous1.getValidPolicySet();

        if(parentValidPolicySet != null) /* VPS of certificate[i-1]
                                          * is not NULL
                                          */ {

            CertificatePolicies certificatePolicies = null;
            Enumeration e;

            // policiesPresent records only whether the extension exists. A value that fails to
            // parse leaves the flag as it was and the policy set null.
            extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, 677, -10798));

            try {
                if(extensionValue != null)	{
                        certificatePolicies = new CertificatePolicies(extensionValue);
                    // extensionValue is a certificate policies extension.
                    policiesPresent = true;
                } else {
                    // extensionValue is not present.
                    policiesPresent = false;
                    certificatePolicies = null;
                }
            } catch (ASN1Exception ae) {
                Debug.handleException(ae);
                certificatePolicies = null;
            }



            if(certificatePolicies != null) {
                PolicyInfo policyInfo;
                for(e = certificatePolicies.elements(); e.hasMoreElements();) {
                    policyInfo = (PolicyInfo) e.nextElement();

                    // Each specific policy is matched against the parent set. An anyPolicy entry
                    // expands every expected policy, but only while the previous entry's
                    // inhibitAnyPolicy is positive or the certificate is self-signed and not the
                    // last one.
                    if(policyInfo.isAnyPolicy() == false) {
                        // The criticality of the whole extension is given to every node created
                        // from it.
                        expandMatchingPolicy(parentValidPolicySet, policyInfo, certificatePolicies.isCritical());
                    } else {	// anyPolicy = true


                        // Step 2
                        {

                            /* If inhibitAnyPolicy is greater than 0, or
                             * i is less than n and
                             * the certificate is self-issued.
                             */

                            if(previous1.getInhibitAnyPolicy() > 0
                                    || (this.depth < this.context.getCertChain().length
                                    && this.cert.isSelfSigned())) {
                                expandAnyPolicy(parentValidPolicySet, policyInfo, certificatePolicies.isCritical());
                            }
                        }
                    }
                } // for(e)
            } else {
                // either extensionValue is not present
                // or extensionValue is not a certificate policies extension.
                this.validPolicySet = null;
            }
        } else {
            this.validPolicySet = null;
        }

        // An empty set is turned into null so later code only has to test for null.
        if(this.validPolicySet != null) {
            if(this.validPolicySet.size() <= 0) {
                this.validPolicySet = null;
            }
        }

        // The explicit-policy check runs only when the extension was present; a certificate
        // without it never throws here. Example: explicitPolicy 0, policies present and no node
        // created gives ExplicitPolicyRequiredException.
        if(this.policiesPresent == true) {

            if((this.explicitPolicy <= 0) && (this.validPolicySet == null)) {
                throw new ExplicitPolicyRequiredException(decodeString(-encodedStrings[47], 215, -10849));
            }
        }
    } // process()

    /**
     * Sets the certificate.
     * @param cert Certificate
     */
    protected void setCert(X509Certificate cert) {
        // Same conversion as the constructor, but a parsing failure is dropped silently and the
        // previous certificate stays; issuerAndSerialNumber is not updated.
        if((cert != null) && cert instanceof X509Certificate) {
            try {
                this.cert = new X509CertImpl(cert.getEncoded());
            } catch (Exception e) {
                // ignored
            }
        } else {
            if ((cert != null) && (cert instanceof X509CertImpl)) {
                this.cert = (X509CertImpl) cert;
            }
        }
    } // setCert

    /**
     * Sets the context.
     * @param context CertPathContext
     */
    protected void setContext(CertPathContext context) {
        this.context = context;
    } // setContext

    /**
     * Sets the depth.
     * @param depth depth
     */
    protected void setDepth(int depth) {
        this.depth = depth;
    } // setDepth

    /**
     * Sets the excluded subtrees.
     * @param generalSubTrees GeneralSubTrees
     */
    protected void setExcludedSubTrees(GeneralSubTrees generalSubTrees) {
        this.excludedSubTrees = generalSubTrees;
    } // setExcludedSubTrees

    /**
     * Sets the explicit policy counter.
     * @param explicitPolicy explicitPolicy
     */
    protected void setExplicitPolicy(int explicitPolicy) {
        this.explicitPolicy = explicitPolicy;
    } // setExplicitPolicy

    /**
     * Copies the state variables of the given entry.
     * @param entry CertChainEntry
     */
    public void setFromEntry(CertChainEntry entry) {
        // Assigns references, so both entries share the same subtree objects afterwards. The
        // policy set and policiesPresent are not copied; process reads the policy set from the
        // previous entry itself.
        this.setPermittedSubTrees(entry.getPermittedSubTrees());
        this.setExcludedSubTrees(entry.getExcludedSubTrees());
        this.setExplicitPolicy(entry.getExplicitPolicy());
        this.setPolicyMapping(entry.getPolicyMapping());
        this.setInhibitAnyPolicy(entry.getInhibitAnyPolicy());
        this.setMaxPathLength(entry.getMaxPathLength());
        this.setWorkingIssuerName(entry.getWorkingIssuerName());
        this.setWorkingPublicKey(entry.getWorkingPublicKey());
        this.setWorkingPublicKeyAlgorithm(entry.getWorkingPublicKeyAlgorithm());
        this.setWorkingPublicKeyParameters(entry.getWorkingPublicKeyParameters());
    } // setFromEntry

    /**
     * Sets the inhibit any policy counter.
     * @param inhibitAnyPolicy inhibitAnyPolicy
     */
    protected void setInhibitAnyPolicy(int inhibitAnyPolicy) {
        this.inhibitAnyPolicy = inhibitAnyPolicy;
    } // setInhibitAnyPolicy

    /**
     * Sets the maximum path length.
     * @param maxPathLength maxPathLength
     */
    protected void setMaxPathLength(int maxPathLength) {
        this.maxPathLength = maxPathLength;
    } // setMaxPathLength

    /**
     * Sets the permitted subtrees.
     * @param generalSubTrees GeneralSubTrees
     */
    protected void setPermittedSubTrees(GeneralSubTrees generalSubTrees) {
        this.permittedSubTrees = generalSubTrees;
    } // setPermittedSubTrees

    /**
     * Sets the policy mapping counter.
     * @param policyMapping policyMapping
     */
    protected void setPolicyMapping(int policyMapping) {
        this.policyMapping = policyMapping;
    } // setPolicyMapping


    /**
     * Replaces the set; null means no valid policy.
     */
    protected void setValidPolicySet(HashSet validPolicySet) {
        this.validPolicySet = validPolicySet;
    } // setValidPolicySet

    /**
     * Sets the working issuer name.
     * @param name Name
     */
    protected void setWorkingIssuerName(Name name) {
        this.workingIssuerName = name;
    } // setWorkingIssuerName

    /**
     * Sets the working public key.
     * @param publicKey PublicKey
     */
    protected void setWorkingPublicKey(PublicKey publicKey) {
        this.workingPublicKey = publicKey;
    } // setWorkingPublicKey

    /**
     * Sets the working public key algorithm.
     * @param algorithmID AlgorithmID
     */
    protected void setWorkingPublicKeyAlgorithm(AlgorithmID algorithmID) {
        this.workingPublicKeyAlgorithm = algorithmID;
    } // setWorkingPublicKeyAlgorithm

    /**
     * Sets the working public key parameters.
     * @param algorithmParameters AlgorithmParameters
     */
    protected void setWorkingPublicKeyParameters(AlgorithmParameters algorithmParameters) {
        this.workingPublicKeyParameters = algorithmParameters;
    } // setWorkingPublicKeyParameters


    @Override
    public String toString() {
        // Appends decoded labels followed by the subtrees through their own indented toString, the
        // four counters, each policy node at indent 1, the working issuer name, a hex dump of the
        // working key's encoding, the key algorithm, the key parameters and the certificate. A
        // null field leaves only its label, and HashSet order makes the node order unspecified.
        StringBuffer str = new StringBuffer();
        str.append(decodeString(encodedStrings[28], 1449, -10828));
        if(this.permittedSubTrees != null) {
            this.permittedSubTrees.toString(str, 1);
        }
        str.append(decodeString(encodedStrings[44], 1419, -10817));
        if(this.excludedSubTrees != null) {
            this.excludedSubTrees.toString(str, 1);
        }
        // The same decoded constant is appended after each counter and item, so every item is
        // separated from the next in the same way.
        str.append(decodeString(seed & 0x53, (seed & 0x53) | 0x184, (seed & 0x53) | 0x184 | 0xffffd42a)).append(this.explicitPolicy).append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(encodedStrings[154], encodedStrings[154] | 0x425, -10828)).append(this.policyMapping).append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(encodedStrings[28], 167, -10821)).append(this.inhibitAnyPolicy).append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(seed & 0x53, (seed & 0x53) | 0x4e6, -10825)).append(this.maxPathLength).append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(encodedStrings[907], encodedStrings[907] | 0x220, -10834));

        Iterator e1 = null;

        if(this.validPolicySet != null) {
            e1 = this.validPolicySet.iterator();
        }

        while(e1 != null && e1.hasNext()) {
            str.append(((PolicyNode) e1.next()).toString(1)).append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        } // while


        str.append(decodeString(encodedStrings[907], 1250, -10835));
        if(this.workingIssuerName != null) {
            str.append(this.workingIssuerName.toString(true));
        }
        str.append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(encodedStrings[28], 760, -10835));
        if(this.workingPublicKey != null) {
            str.append(Hex.prettyDump(this.workingPublicKey.getEncoded()));
        }
        str.append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(-encodedStrings[67], 1389, -10835));
        if(this.workingPublicKeyAlgorithm != null) {
            str.append(this.workingPublicKeyAlgorithm.toString());
        }
        str.append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(-encodedStrings[96], 1175, -10835));
        if(this.workingPublicKeyParameters != null) {
            str.append(this.workingPublicKeyParameters.toString());
        }
        str.append(decodeString(encodedStrings[467] - 1, (encodedStrings[467] - 1) | 0xa7, -10758));
        str.append(decodeString(encodedStrings[54], 969, -10815));
        if(this.cert != null) {
            str.append(this.cert.toString());
        }

        return str.toString();
    } // toString()


    /*
     * Verifies a signature over the message with the given provider.
     */
    public boolean verify(byte[] message, byte[] signature, String algorithm,
                                 PublicKey publicKey, String provider)
    {
        // Creates a Signature for the named algorithm and provider, feeds it the message and
        // checks the signature bytes. Each of the four checked exceptions is printed and turned
        // into false, so a caller sees the same result as for a bad signature; runtime exceptions
        // still propagate.
        try {
            Signature sigObject = Signature.getInstance(algorithm, provider);
            sigObject.initVerify(publicKey);
            sigObject.update(message);
            return sigObject.verify(signature);
        }
        catch (NoSuchAlgorithmException exc) {
            exc.printStackTrace();
        }
        catch (NoSuchProviderException ne) {
            ne.printStackTrace();
        }
        catch (InvalidKeyException ine) {
            ine.printStackTrace();
        }
        catch (SignatureException ese) {
            ese.printStackTrace();
        }
        return false;
    }

    /**
     * Wrap up.
     */
    public void wrapUp() throws PathValidateException {
        // Final step for the last certificate, run after its process call. It decrements
        // explicitPolicy for a non-self-signed certificate, sets it to zero when
        // requireExplicitPolicy is exactly zero, takes this certificate's key as the working key,
        // then trims the policy set to the user's initial policies.
        if(!this.cert.isSelfSigned()) {
            if(this.explicitPolicy > 0) {
                this.explicitPolicy--;
            }
        }

        // Policy Constraints

        PolicyConstraints policyConstraints = null;

        byte[] extensionValue = this.cert.getExtensionValue(decodeString(seed & 0xa, (seed & 0xa) | 0x2c4, -10798));

        try {
            if(extensionValue != null) {
                policyConstraints = new PolicyConstraints(extensionValue);
            } else {
                policyConstraints = null;
            }
        } catch (ASN1Exception ae) {
            Debug.handleException(ae);
            policyConstraints = null;
        }

        if(policyConstraints != null) {

            int explicitPolicy;

            explicitPolicy = policyConstraints.getRequireExplicitPolicy();

            // Only zero counts here; a positive requireExplicitPolicy leaves the counter alone.
            // Example: a counter of 3 with requireExplicitPolicy 0 becomes 0.
            if(explicitPolicy == 0) {
                this.explicitPolicy = explicitPolicy;
            }
        }

        // Set working public key for the last certificate

        String format = cert.getPublicKey().getFormat();

        // Same key handling as in prepare, including the parameter copy from the working key.
        if (format.equals(decodeString(encodedStrings[21], 896, -10836))) {
            try {
                PublicKeyInfo pubKeyInfo = new PublicKeyInfo(this.cert.getPublicKey().getEncoded());

                if(this.workingPublicKey.getAlgorithm().equals(pubKeyInfo.getAlgorithm())) {
                    if(pubKeyInfo.getAlgParameter() == null) {

                        // Copy DSA Parameters

                        pubKeyInfo.setAlgParameter(new PublicKeyInfo(this.workingPublicKey.getEncoded()).getAlgParameter());
                    }
                }
                this.workingPublicKey = pubKeyInfo.getPublicKey();
            } catch (Exception ae) {
                throw new PublicKeyInfoFailException(decodeString(-encodedStrings[217], -encodedStrings[217] | 0x511, -10828) + ae.getMessage());
            }
        } else {
            this.workingPublicKey = this.cert.getPublicKey();
        }

        // The user policy set is a map keyed by policy OID, and only key presence is tested. A
        // null user set or a null policy set leaves the policy set unchanged.
        HashMap userInitialPolicySet = this.context.getUserInitialPolicySet();

        if(this.validPolicySet != null && userInitialPolicySet != null) {
            // When the user set accepts anyPolicy, the policy set is kept as it is.
            if(userInitialPolicySet.get(PolicyInfo.anyPolicy) != null) {
                this.validPolicySet.clone();
            } else {
                /* All elements of VPS whose valid policy is not anyPolicy
                 * are in user-initial-policy-set
                 */

                HashMap finalPolicies = new HashMap();
                PolicyNode node;
                PolicyNode prevNode;
                Iterator itr = this.validPolicySet.iterator();
                // For each node, the loop walks up until the parent is anyPolicy. The node just
                // below that point is recorded by policy ID, and if its policy is neither
                // anyPolicy nor in the user set, the starting node is removed. Otherwise the walk
                // continues upward and ends at the root. Example: a leaf B directly under an
                // anyPolicy root, with user set {A}, is recorded as B and removed.
                while(itr.hasNext()) {
                    node = (PolicyNode) itr.next();
                    while (true) {
                        prevNode = node;
                        node = node.getParent();

                        if(node == null) break;

                        if(node.isPolicy(PolicyInfo.anyPolicy)) {
                            finalPolicies.put(prevNode.getValidPolicy().getPolicyID(), prevNode);

                            ASN1OID par1 = prevNode.getValidPolicy().getPolicyID();

                            if(!par1.equals(PolicyInfo.anyPolicy) && userInitialPolicySet.get(par1) == null) {
                                itr.remove();
                                break;
                            }
                        }
                    } // while()
                } // while(itr.hasNext()) : VPS에서 반복문 돌리기

                // Add node with expected policies of anyPolicy

                HashSet newAnyPolicies = new HashSet();

                // User policies never recorded in that pass are collected here; they become new
                // nodes in place of anyPolicy leaves.
                Iterator itr2 = userInitialPolicySet.keySet().iterator();
                while(itr2.hasNext()) {
                    ASN1OID item = (ASN1OID) itr2.next();
                    if(finalPolicies.containsKey(item) == false) {
                        newAnyPolicies.add(item);
                    }
                }

                HashSet newNodes = new HashSet();
                itr = this.validPolicySet.iterator();
                while(itr.hasNext()) {
                    node = (PolicyNode) itr.next();
                    // Each anyPolicy node in the set is replaced by siblings, one per collected
                    // user policy. Each sibling inherits the node's qualifiers and criticality and
                    // expects only its own policy. The node's parent must be non-null, since the
                    // new nodes are attached there. Example: an anyPolicy leaf under R with
                    // collected {A} gives a new node A under R, and the anyPolicy leaf leaves the
                    // set.
                    if(node.isPolicy(PolicyInfo.anyPolicy) && userInitialPolicySet.get(PolicyInfo.anyPolicy) == null) {
                        // validPolicy(node) == anyPolicy, anyPolicy가 값으로 포함안되었다면,
                        // 모두 추가한다.
                        Iterator e2 = newAnyPolicies.iterator();
                        while(e2.hasNext()) {
                            ASN1OID ep = (ASN1OID) e2.next();

                            // Create node

                            PolicyNode newNode = new PolicyNode();

                            PolicyInfo info = new PolicyInfo(ep);
                            Enumeration enume = node.getValidPolicy().elementsQualifiers();
                            while(enume.hasMoreElements()) {
                              info.addQualifier((PolicyQualifier) enume.nextElement());
                            }


                            newNode.setValidPolicy(info);
                            newNode.setCritical(node.isCritical());
                            newNode.addExpectedPolicy(ep);

                            newNode.setParent(node.getParent());
                            node.getParent().addChild(newNode);
                            newNodes.add(newNode);
                        } // while

                        itr.remove();
                    } // if
                } // while()
                // Added after the pass for the same HashSet iterator reason as the copy nodes in
                // prepare.
                this.validPolicySet.addAll(newNodes);
            } // else
        } // this.validPolicySet != null && userInitialPolicySet != null

        if(this.validPolicySet != null) {
            if(this.validPolicySet.size() <= 0) {
                this.validPolicySet = null;
            }
        }

        // Same emptiness rule and explicit-policy check as in process, now using the counter as
        // adjusted above.
        if(this.policiesPresent == true) {
            if((this.explicitPolicy <= 0) && (this.validPolicySet == null)) {

                    throw new ExplicitPolicyRequiredException(decodeString(-encodedStrings[47], 215, -10849));
            }
        }
    } // wrapUp()


    // Set once a self-signed certificate's signature has been verified.
    public static boolean certVerifyFlag = false;

}
