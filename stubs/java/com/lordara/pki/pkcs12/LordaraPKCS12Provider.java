/*
 * Replacement for the maker's com.lordara.pki.pkcs12.LordaraPKCS12Provider (library not available
 * here): a JCA provider with a "PKCS12" KeyStore service (BouncyCastle's), added once by
 * addAsProvider(). The key-store type and provider name a caller asks for are hidden strings of
 * that caller; this stand-in does not know them and registers its own name.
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
		super(NAME, 1.0, "PKCS#12 key store (stand-in over BouncyCastle)");
		putService(new Service(this, "KeyStore", "PKCS12", BC.getService("KeyStore", "PKCS12").getClassName(),
				null, null) {
			public Object newInstance(Object param) throws java.security.NoSuchAlgorithmException {
				return BC.getService("KeyStore", "PKCS12").newInstance(param);
			}
		});
	}

	public static synchronized void addAsProvider() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new LordaraPKCS12Provider());
		}
	}
}
