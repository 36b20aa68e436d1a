/*
 * Builds a secure mail file in memory as an HTML page holding PARAM values inside an OBJECT
 * element. The fluent setters only record options, and make reads them all in one pass. It derives
 * a key from the password and a fresh random IV, encrypts the body behind a header, encrypts the
 * options and password page under a digest-based key, and appends the attachments. Each make call
 * therefore yields new ciphertext.
 */
package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Writes a secure mail in the format INISAFEMailReader reads, with the project's own key derivation
 * (PKCS5Manager), cipher (INICipher), digest (INIMessageDigest) and header hash (Header).
 */
public class SecureMailMaker {
	static final String VERSION = IniSMContents.VERSION_104;
	static final String SYMM = "SEED/CBC/PKCS5Padding";
	static final String HMAC = "HMACwithSHA256";
	static final String HASH = "SHA256";
	/** The password page: a GET form whose action is the confirm scheme. */
	public static final String CONFIRM_UI = "<html><body><form action='to-inisafemail://confirm' method='get'>"
			+ "<input type='password' name='confirmCode'><input type='submit' value='확인'></form></body></html>";
	/** The mail page around the decrypted body. */
	public static final String PAGE_TAIL = "<div id='total_noti'>확인 중</div><div id='LordaraSMMsgToReplace'></div></body></html>";

	private final String password;
	private String cliAllow = null;
	/**
	 * Defaults to "0", so OPEN_CHK is written unless openCheck(null) is called, whereas cliAllow
	 * starts null and is left out.
	 */
	private String openChk = "0";
	/**
	 * Parallel lists kept in step by attach, so index i pairs a name with its data.
	 */
	private final List<String> attachNames = new ArrayList<String>();
	private final List<byte[]> attachData = new ArrayList<byte[]>();

	public SecureMailMaker(String password) {
		this.password = password;
	}

	/** The OptData CLI_ALLOW option: the platforms allowed to open the mail ("AND|IOS"); null leaves it out. */
	public SecureMailMaker allow(String platforms) {
		cliAllow = platforms;
		return this;
	}

	/** The OptData OPEN_CHK option; null leaves it out. */
	public SecureMailMaker openCheck(String value) {
		openChk = value;
		return this;
	}

	public SecureMailMaker attach(String name, byte[] data) {
		attachNames.add(name);
		attachData.add(data);
		return this;
	}

	public File write(File file, String body) throws Exception {
		Files.write(file.toPath(), make(body));
		return file;
	}

	public byte[] make(String body) throws Exception {
		LordaraProvider.changeMode();		// registers the provider, as the app does at its start
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		INICipher cipher = new INICipher();
		INIMessageDigest md = new INIMessageDigest();
		// The key comes from the password and the random IV, sized by getSymKeySize for SEED/CBC;
		// this key and IV then serve the verify block, the content and every attachment.
		byte[] key = new PKCS5Manager().createDerivedKey2(iv, password, HMAC, 5139, cipher.getSymKeySize(SYMM));

		byte[] html = body.getBytes("euc-kr");
		byte[] verify = cipher.Symmetric_encrypt(key, iv, SYMM, "Lordara".getBytes());
		// The header is hashed with a content length of 0, because the hash goes inside the
		// content whose encrypted length is not yet known; the header written into contents below
		// carries the real length.
		Header header = new Header(new ByteArrayInputStream(header(iv, verify.length, 0)));
		byte[] content = cipher.Symmetric_encrypt(key, iv, SYMM,
				concat(header.generateHash(), md.doDigest(html, HASH), html));
		// Header, verify block and content are joined without separators; the header's two length
		// fields let a reader split them.
		String contents = b64(concat(header(iv, verify.length, content.length), verify, content));

		// OptData, ConfirmUI: encrypted with the fixed key, each value of OptData Base64'd then URL-encoded
		byte[] staticKey = md.doDigest("livewire7".getBytes(), HASH);
		// Each value is Base64'd, then URL-encoded so Base64's '+', '/' and '=' cannot clash with
		// the '=' and '&' separators; for example, option("0") gives "MA==", which is written as
		// MA%3D%3D.
		String opt = (openChk == null ? "" : "OPEN_CHK=" + option(openChk) + "&") + "CHARSET=" + option("euc-kr") + "&SIGN_VF=" + option("0")
				+ (cliAllow == null ? "" : "&CLI_ALLOW=" + option(cliAllow));

		StringBuilder files = new StringBuilder();
		for (int i = 0; i < attachNames.size(); i++) {
			// Each name is cut or zero-padded to exactly 200 bytes, so the encrypted data always
			// starts at that offset.
			byte[] name = Arrays.copyOf(attachNames.get(i).getBytes("euc-kr"), 200);
			files.append(i == 0 ? "" : "&").append(b64(concat(name, cipher.Symmetric_encrypt(key, iv, SYMM, attachData.get(i)))));
		}

		return ("<html><body><OBJECT>"
				+ "<PARAM NAME='ConfirmUI' VALUE='" + staticEncrypt(cipher, staticKey, iv, CONFIRM_UI.getBytes("euc-kr")) + "'>"
				+ "<PARAM NAME='OptData' VALUE='" + staticEncrypt(cipher, staticKey, iv, opt.getBytes()) + "'>"
				+ "<PARAM NAME='IniSMContents' VALUE='" + contents + "'>"
				+ (files.length() == 0 ? "" : "<PARAM NAME='AttachedFile' VALUE='" + files + "'>")
				+ "</OBJECT>" + PAGE_TAIL).getBytes("euc-kr");
	}

	/**
	 * Writes each field at a fixed width, zero-padded or cut by Arrays.copyOf; the widths add up
	 * to 127 bytes (9+1+2+25+20+30+20+10+10). A 16-byte IV is 24 Base64 characters, which fits its
	 * 30.
	 */
	private static byte[] header(byte[] iv, int vfLength, int contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] f : new Object[][] { { VERSION, 9 }, { "0", 1 }, { "XX", 2 }, { SYMM, 25 }, { HMAC, 20 },
				{ b64(iv), 30 }, { HASH, 20 }, { "" + vfLength, 10 }, { "" + contentLength, 10 } }) {
			out.write(Arrays.copyOf(((String) f[0]).getBytes(), (Integer) f[1]));
		}
		return out.toByteArray();
	}

	private static String staticEncrypt(INICipher cipher, byte[] key, byte[] iv, byte[] data) throws Exception {
		// The plaintext is the SHA-256 digest of the data followed by the data itself.
		return b64(cipher.Symmetric_encrypt(key, iv, SYMM, concat(new INIMessageDigest().doDigest(data, HASH), data)));
	}

	private static String option(String value) throws Exception {
		return URLEncoder.encode(b64(value.getBytes("euc-kr")), "euc-kr");
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
