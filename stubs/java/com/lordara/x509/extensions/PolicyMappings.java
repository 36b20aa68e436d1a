/*
 * Replacement for the maker's com.lordara.x509.extensions.PolicyMappings (library not available
 * here): the policy mappings extension (RFC 5280 4.2.1.5), a list of PolicyMapping pairs.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import java.util.Enumeration;
import java.util.Vector;

public class PolicyMappings extends Extension {

	/** One issuerDomainPolicy / subjectDomainPolicy pair. */
	public static class PolicyMapping {

		private final ASN1OID issuerPolicy;
		private final ASN1OID subjectPolicy;

		PolicyMapping(ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
			this.issuerPolicy = issuerPolicy;
			this.subjectPolicy = subjectPolicy;
		}

		public ASN1OID getIssuerPolicy() {
			return issuerPolicy;
		}

		public ASN1OID getSubjectPolicy() {
			return subjectPolicy;
		}
	}

	private final Vector<PolicyMapping> mappings = new Vector<PolicyMapping>();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public PolicyMappings(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.policyMappings.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The PolicyMapping objects. */
	public Enumeration elements() {
		return mappings.elements();
	}

	protected void decodeExtValue() throws ASN1Exception {
		mappings.removeAllElements();
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(Values.parse(extVal));
			for (int i = 0; i < seq.size(); i++) {
				ASN1Sequence m = ASN1Sequence.getInstance(seq.getObjectAt(i));
				mappings.addElement(new PolicyMapping(
						new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(0)).getId()),
						new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(1)).getId())));
			}
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
