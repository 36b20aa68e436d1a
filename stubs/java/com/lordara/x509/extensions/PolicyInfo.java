/*
 * Replacement for the maker's com.lordara.x509.extensions.PolicyInfo (library not available
 * here): one PolicyInformation of the certificate policies extension: a policy OID and its
 * qualifiers.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;

import java.util.Enumeration;
import java.util.Vector;

public class PolicyInfo {

	/** The special policy anyPolicy (2.5.29.32.0). */
	public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");

	private final ASN1OID policyID;
	private final Vector<PolicyQualifier> qualifiers = new Vector<PolicyQualifier>();

	public PolicyInfo(ASN1OID policyID) {
		this.policyID = policyID;
	}

	public ASN1OID getPolicyID() {
		return policyID;
	}

	public boolean isAnyPolicy() {
		return anyPolicy.equals(policyID);
	}

	/** The PolicyQualifier objects. */
	public Enumeration elementsQualifiers() {
		return qualifiers.elements();
	}

	public void addQualifier(PolicyQualifier qualifier) {
		qualifiers.addElement(qualifier);
	}

	public String toString() {
		return policyID.toString();
	}
}
