/*
 * Replacement for the maker's com.lordara.x509.extensions.IssuingDistPoint (library not
 * available here): the issuing distribution point CRL extension (RFC 5280 5.2.5).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;

import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

import java.util.Enumeration;

public class IssuingDistPoint extends Extension {

	private GeneralNames fullName;
	private RDN rdn;
	private boolean[] reasons;
	private boolean indirect;
	private boolean onlyUser;
	private boolean onlyCA;
	private boolean onlyAttribute;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public IssuingDistPoint(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.issuingDistributionPoint.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** True when reason i (0..8) is covered; all are when onlySomeReasons is absent. */
	public boolean containReason(int i) {
		return reasons == null || (i >= 0 && i < reasons.length && reasons[i]);
	}

	public boolean isIndirect() {
		return indirect;
	}

	public boolean containsFullName() {
		return fullName != null;
	}

	/** The distribution point's fullName, or null. */
	public GeneralNames getFullName() {
		return fullName;
	}

	/** The GeneralName objects of the fullName. */
	public Enumeration elementDistPoint() {
		return fullName != null ? fullName.elements() : new GeneralNames().elements();
	}

	/** The nameRelativeToCRLIssuer, or null. */
	public RDN getRDN() {
		return rdn;
	}

	public boolean containOnlyUserCert() {
		return onlyUser;
	}

	public boolean containOnlyCACert() {
		return onlyCA;
	}

	public boolean containOnlyAttributeCert() {
		return onlyAttribute;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			IssuingDistributionPoint idp = IssuingDistributionPoint.getInstance(Values.parse(extVal));
			DistributionPointName dpn = idp.getDistributionPoint();
			fullName = null;
			rdn = null;
			if (dpn != null) {
				if (dpn.getType() == DistributionPointName.FULL_NAME) {
					fullName = Values.generalNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(dpn.getName()));
				} else {
					rdn = Values.rdn(dpn.getName());
				}
			}
			reasons = Values.reasons(idp.getOnlySomeReasons());
			indirect = idp.isIndirectCRL();
			onlyUser = idp.onlyContainsUserCerts();
			onlyCA = idp.onlyContainsCACerts();
			onlyAttribute = idp.onlyContainsAttributeCerts();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
