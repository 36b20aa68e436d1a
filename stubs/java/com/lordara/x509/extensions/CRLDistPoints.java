/*
 * Replacement for the maker's com.lordara.x509.extensions.CRLDistPoints (library not available
 * here): the CRL distribution points extension (RFC 5280 4.2.1.13), a list of DistPoint.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;

import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;

public class CRLDistPoints extends Extension {

	private final Vector<DistPoint> points = new Vector<DistPoint>();

	public CRLDistPoints() {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.cRLDistributionPoints.getId());
	}

	/**
	 * @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING)
	 * @throws ASN1Exception also when extensionValue is null
	 */
	public CRLDistPoints(byte[] extensionValue) throws ASN1Exception {
		this();
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	public void add(DistPoint dp) {
		points.addElement(dp);
	}

	/** The DistPoint objects. */
	public Enumeration elements() {
		return points.elements();
	}

	protected void decodeExtValue() throws ASN1Exception {
		points.removeAllElements();
		try {
			for (DistributionPoint dp : CRLDistPoint.getInstance(Values.parse(extVal)).getDistributionPoints()) {
				points.addElement(new DistPoint(dp));
			}
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public String toString() {
		return points.stream().map(String::valueOf).collect(Collectors.joining("; "));
	}
}
