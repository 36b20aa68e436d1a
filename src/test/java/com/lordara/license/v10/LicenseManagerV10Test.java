package com.lordara.license.v10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.license.LicenseException;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class LicenseManagerV10Test {

	/** A certificate licence that names no host is refused by the host check. */
	@Test
	public void certificateWithoutHostsIsRefused() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=licence test");
		byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
			new Date(System.currentTimeMillis() + 3600000), name, kp.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		String pem = "-----BEGIN CERTIFICATE-----\n"
			+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END CERTIFICATE-----\n";
		try {
			new LicenseManager_v10(pem).createVerifier("1.0").doVerify();
			fail("licence accepted");
		} catch (LicenseException e) {
			assertEquals(LicenseException.INVALID_LICENSEFILE, e.getErrorCode());
		}
	}
}
