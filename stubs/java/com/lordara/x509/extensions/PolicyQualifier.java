/*
 * Replacement for the maker's com.lordara.x509.extensions.PolicyQualifier (library not available
 * here): one PolicyQualifierInfo of a certificate policy, kept as it was read.
 */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

public class PolicyQualifier {

	private final PolicyQualifierInfo info;

	PolicyQualifier(PolicyQualifierInfo info) {
		this.info = info;
	}
}
