/*
 * Replacement for the maker's com.lordara.pki.pkcs12.LordaraPKCS12Provider (library not available
 * here): a JCA provider added once by addAsProvider(); PKCS12 reads and writes its stores through
 * BouncyCastle (BC). The key-store type and provider name a caller asks for are hidden strings of
 * that caller; this stand-in does not know them and registers its own name, with no services.
 */
package com.lordara.pki.pkcs12;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.Security;

public class LordaraPKCS12Provider extends Provider {

	private static final long serialVersionUID = 1L;

	static final Provider BC = new BouncyCastleProvider();

	public static final String NAME = "LordaraPKCS12";

	public LordaraPKCS12Provider() {
		super(NAME, 1.0, "PKCS#12 provider (stand-in over BouncyCastle)");
	}

	public static synchronized void addAsProvider() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new LordaraPKCS12Provider());
		}
	}
}
