/*
 * Replacement for the maker's com.lordara.x509.extensions.GeneralSubTrees (library not available
 * here): the permitted or excluded subtrees of name constraints (RFC 5280 4.2.1.10), with the
 * intersection and union of RFC 5280 6.1.4 (g). An empty list constrains nothing.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.useful.GeneralName;

import java.util.Vector;

public class GeneralSubTrees {

	private final Vector<GeneralName> names = new Vector<GeneralName>();

	public GeneralSubTrees() {
	}

	void add(GeneralName name) {
		names.addElement(name);
	}

	public int size() {
		return names.size();
	}

	/** The base name of subtree i. */
	public GeneralName getName(int i) {
		return names.elementAt(i);
	}

	/**
	 * The intersection with other: for a name form found on one side only, that side's subtrees;
	 * for a form on both sides, the subtrees lying within a subtree of the other side.
	 */
	public GeneralSubTrees intersect(GeneralSubTrees other) {
		GeneralSubTrees r = new GeneralSubTrees();
		keepWithin(this, other, r);
		keepWithin(other, this, r);
		return r;
	}

	private static void keepWithin(GeneralSubTrees from, GeneralSubTrees of, GeneralSubTrees to) {
		for (GeneralName a : from.names) {
			boolean sameForm = false;
			boolean within = false;
			for (GeneralName b : of.names) {
				int c = a.getGeneralNameInterface().constrains(b.getGeneralNameInterface());
				if (c != -1) {
					sameForm = true;
				}
				if (c == 0 || c == 1) {
					within = true;
				}
			}
			if ((!sameForm || within) && !to.contains(a)) {
				to.add(a);
			}
		}
	}

	private boolean contains(GeneralName name) {
		for (GeneralName n : names) {
			if (n.getGeneralNameInterface().constrains(name.getGeneralNameInterface()) == 0) {
				return true;
			}
		}
		return false;
	}

	/** Adds the subtrees of other to this object, which is returned. */
	public GeneralSubTrees union(GeneralSubTrees other) {
		for (GeneralName n : other.names) {
			if (!contains(n)) {
				add(n);
			}
		}
		return this;
	}

	/** Appends one line per subtree, indented by indent tabs. */
	public void toString(StringBuffer sb, int indent) {
		for (GeneralName n : names) {
			for (int i = 0; i < indent; i++) {
				sb.append('\t');
			}
			sb.append(n).append('\n');
		}
	}
}
