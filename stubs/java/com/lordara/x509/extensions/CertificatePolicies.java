/*
 * Replacement for the maker's com.lordara.x509.extensions.CertificatePolicies (library not
 * available here): the certificate policies extension (RFC 5280 4.2.1.4), a list of PolicyInfo.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;

public class CertificatePolicies extends Extension {

	private final Vector<PolicyInfo> policies = new Vector<PolicyInfo>();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public CertificatePolicies(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.certificatePolicies.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The PolicyInfo objects. */
	public Enumeration elements() {
		return policies.elements();
	}

	public ASN1OID[] getPolicyIDs() {
		ASN1OID[] ids = new ASN1OID[policies.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = policies.elementAt(i).getPolicyID();
		}
		return ids;
	}

	/** The policy with this OID, or null. */
	public PolicyInfo getPolicy(ASN1OID policyID) {
		for (PolicyInfo pi : policies) {
			if (pi.getPolicyID().equals(policyID)) {
				return pi;
			}
		}
		return null;
	}

	protected void decodeExtValue() throws ASN1Exception {
		policies.removeAllElements();
		try {
			for (PolicyInformation info : org.bouncycastle.asn1.x509.CertificatePolicies
					.getInstance(Values.parse(extVal)).getPolicyInformation()) {
				PolicyInfo pi = new PolicyInfo(new ASN1OID(info.getPolicyIdentifier().getId()));
				ASN1Sequence q = info.getPolicyQualifiers();
				for (int i = 0; q != null && i < q.size(); i++) {
					pi.addQualifier(new PolicyQualifier(PolicyQualifierInfo.getInstance(q.getObjectAt(i))));
				}
				policies.addElement(pi);
			}
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public String toString() {
		return policies.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
