/*
 * Replacement for the maker's com.lordara.x509.extensions.DistPoint (library not available here):
 * one DistributionPoint of a CRL distribution points extension (RFC 5280 4.2.1.13).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;

import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;

public class DistPoint {

	private GeneralNames fullName;
	private RDN rdn;
	private GeneralNames issuer;
	private boolean[] reasons;

	/** An empty distribution point: no name, all reasons. */
	public DistPoint() {
	}

	DistPoint(DistributionPoint dp) throws ASN1Exception {
		DistributionPointName dpn = dp.getDistributionPoint();
		if (dpn != null) {
			if (dpn.getType() == DistributionPointName.FULL_NAME) {
				fullName = Values.generalNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(dpn.getName()));
			} else {
				rdn = Values.rdn(dpn.getName());
			}
		}
		if (dp.getCRLIssuer() != null) {
			issuer = Values.generalNames(dp.getCRLIssuer());
		}
		reasons = Values.reasons(dp.getReasons());
	}

	/** Adds a directoryName with this DN to the fullName. */
	public void addDistPointName(String dn) {
		if (fullName == null) {
			fullName = new GeneralNames();
		}
		fullName.add(new GeneralName(new Name(dn)));
	}

	/** The fullName, or null when the point has none. */
	public GeneralNames getFullName() {
		return fullName;
	}

	public boolean containsFullName() {
		return fullName != null;
	}

	/** The nameRelativeToCRLIssuer, or null. */
	public RDN getRDN() {
		return rdn;
	}

	/** The cRLIssuer, or null; the object itself, not a copy. */
	public GeneralNames getIssuer() {
		return issuer;
	}

	/** True when reason i (0..8, RFC 5280 ReasonFlags) is covered; all are when reasons is absent. */
	public boolean isAReason(int i) {
		return reasons == null || (i >= 0 && i < reasons.length && reasons[i]);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (fullName != null) {
			for (int i = 0; i < fullName.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(fullName.elementAt(i));
			}
		} else if (rdn != null) {
			sb.append(rdn);
		}
		return sb.toString();
	}
}
