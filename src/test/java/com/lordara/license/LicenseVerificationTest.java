package com.lordara.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.license.crypto.CryptoService;
import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.File;
import java.security.KeyPair;
import java.security.Signature;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Licence files written by the test go through LicenseManager.getVerifier: none passes, each ends
 * in the code's own error code.
 */
public class LicenseVerificationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static KeyPair keys;

	@BeforeClass
	public static void setUp() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		keys = TestPki.keyPair();
	}

	private static int refusal(String path) {
		try {
			LicenseManager.getVerifier(path, "1.0").doVerify();
		} catch (LicenseException e) {
			return e.getErrorCode();
		}
		fail("licence accepted: " + path);
		return 0;
	}

	/** A text licence without the signed blocks is refused before any entry is read. */
	@Test
	public void textLicenceWithoutSignatureIsRefused() throws Exception {
		File f = TestFiles.write(tmp.getRoot(), "text.lic", "product = test\nversion = 1.0\n".getBytes());
		assertEquals(LicenseException.INVALID_LICENSEFILE, refusal(f.getPath()));
	}

	@Test
	public void missingFileIsRefused() {
		assertEquals(LicenseException.NOT_EXIST_FILE, refusal(new File(tmp.getRoot(), "none.lic").getPath()));
		try {
			LicenseManager.getVerifier((String) null, "1.0");
			fail();
		} catch (LicenseException e) {
			assertEquals(LicenseException.NOT_EXIST_FILE, e.getErrorCode());
		}
	}

	/** A signature made with any key but the vendor's fails: there is no vendor certificate. */
	@Test
	public void signatureByOtherKeyIsRefused() throws Exception {
		byte[] data = "product = test\n".getBytes();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data);
		String sig = ASN1Util.toBase64String(s.sign());
		assertFalse(CryptoService.verifySignature(sig, data));
		assertFalse(CryptoService.verifySignature(sig, data, "SHA-256"));
		assertFalse(CryptoService.verifySignature("not base64!", data));
	}

	/** A certificate (DER) licence file goes the text path and is refused there. */
	@Test
	public void certificateFileIsRefused() throws Exception {
		byte[] der = new TestPki.Cert("CN=licence test", keys.getPublic(), "CN=licence test", keys).issue().getEncoded();
		File f = TestFiles.write(tmp.getRoot(), "cert.lic", der);
		assertEquals(LicenseException.INVALID_LICENSEFILE, refusal(f.getPath()));
	}
}
