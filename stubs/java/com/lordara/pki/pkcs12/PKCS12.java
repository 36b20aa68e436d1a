/*
 * Replacement for the maker's com.lordara.pki.pkcs12.PKCS12 (library not available here):
 * reads and writes PKCS#12 files through BouncyCastle's PKCS12 key store, one password for the
 * store and its keys.
 */
package com.lordara.pki.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class PKCS12 {

	private final Vector<CertificateAndPrivateKey> keyPairs = new Vector<>();
	private final Vector<String> aliases = new Vector<>();

	public PKCS12() {
	}

	/**
	 * Reads the key entries. A wrong password or a damaged file gives the key store's
	 * IOException; other failures give false.
	 */
	public boolean load(char[] password, InputStream in) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12", LordaraPKCS12Provider.BC);
			ks.load(in, password);
			keyPairs.clear();
			aliases.clear();
			for (String alias : Collections.list(ks.aliases())) {
				Key key = ks.getKey(alias, password);
				if (key instanceof PrivateKey) {
					keyPairs.add(new CertificateAndPrivateKey(ks.getCertificate(alias), (PrivateKey) key));
					aliases.add(alias);
				}
			}
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** The key entries, as CertificateAndPrivateKey. */
	public Enumeration getKeyPairs() {
		return keyPairs.elements();
	}

	public void addKeyPair(String alias, PrivateKey key, Certificate cert) {
		keyPairs.add(new CertificateAndPrivateKey(cert, key));
		aliases.add(alias);
	}

	public void store(char[] password, OutputStream out) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12", LordaraPKCS12Provider.BC);
		ks.load(null, null);
		for (int i = 0; i < keyPairs.size(); i++) {
			CertificateAndPrivateKey e = keyPairs.get(i);
			ks.setKeyEntry(aliases.get(i), e.getPrivateKey(), password, new Certificate[] {e.getCertificate()});
		}
		ks.store(out, password);
	}
}
