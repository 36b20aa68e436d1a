/*
 * Replacement for the maker's com.lordara.x509.extensions.PolicyConstraints (library not
 * available here): the policy constraints extension (RFC 5280 4.2.1.11).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

public class PolicyConstraints extends Extension {

	private int requireExplicitPolicy;
	private int inhibitPolicyMapping;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public PolicyConstraints(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.policyConstraints.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** requireExplicitPolicy, -1 when absent. */
	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	/** inhibitPolicyMapping, -1 when absent. */
	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			org.bouncycastle.asn1.x509.PolicyConstraints pc =
					org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(Values.parse(extVal));
			requireExplicitPolicy = value(pc.getRequireExplicitPolicyMapping());
			inhibitPolicyMapping = value(pc.getInhibitPolicyMapping());
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private static int value(BigInteger v) {
		return v == null ? -1 : v.intValue();
	}
}
