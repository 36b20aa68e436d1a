/*
 * Replacement for the maker's com.lordara.x509.extensions.NameConstraints (library not available
 * here): the name constraints extension (RFC 5280 4.2.1.10).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.x509.GeneralSubtree;

public class NameConstraints extends Extension {

	private GeneralSubTrees permitted = new GeneralSubTrees();
	private GeneralSubTrees excluded = new GeneralSubTrees();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public NameConstraints(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.nameConstraints.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The permitted subtrees; empty, never null, when absent. */
	public GeneralSubTrees getPermittedSubTrees() {
		return permitted;
	}

	/** The excluded subtrees; empty, never null, when absent. */
	public GeneralSubTrees getExcludedSubTrees() {
		return excluded;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			org.bouncycastle.asn1.x509.NameConstraints nc =
					org.bouncycastle.asn1.x509.NameConstraints.getInstance(Values.parse(extVal));
			permitted = subTrees(nc.getPermittedSubtrees());
			excluded = subTrees(nc.getExcludedSubtrees());
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private static GeneralSubTrees subTrees(GeneralSubtree[] trees) throws ASN1Exception {
		GeneralSubTrees r = new GeneralSubTrees();
		for (int i = 0; trees != null && i < trees.length; i++) {
			r.add(Values.name(trees[i].getBase()));
		}
		return r;
	}
}
