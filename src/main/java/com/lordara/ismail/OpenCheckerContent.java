/*
 * Decrypts an encrypted settings block using the mail header and keeps a parser over the
 * plaintext. The constructor then copies four open-check entries out of that parser. parse must
 * run first, because every getter and getCustomValue reads through queryParser, which stays null
 * until then. getURLResponse is a separate helper that fetches a URL's body as text and reports
 * failures as short error strings instead of throwing.
 */
package com.lordara.ismail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 메일 오픈 여부를 판단하기 위해서 제공하는 기능의 설정정보
 */
public class OpenCheckerContent {
	MailContentQueryParser queryParser = null;
	String openChkAllURL = null;
	String openChkMailURL = null;
	String openChkDefMsg = null;
	String openChkCantConnMsg = null;

	public OpenCheckerContent(Header header, byte[] content, String iv)
			throws INISAFEMailFormatException, Exception {
		parse(header, content, iv);

		openChkAllURL = queryParser.getValue("OpenChkAllURL");
		openChkMailURL = queryParser.getValue("OpenChkMailURL");
		openChkDefMsg = queryParser.getValue("OpenChkDefMsg");
		openChkCantConnMsg = queryParser.getValue("OpenChkCantConnMsg");
	}

	protected void parse(Header header, byte[] content, String iv)
			throws INISAFEMailFormatException, Exception {
		// The decrypted bytes become a String in the platform default charset, and iv is handed to
		// the parser along with that text.
		byte[] decryptedContent = INISAFEMailUtil
				.staticMailDecrypt(header, content);
		queryParser = new MailContentQueryParser(new String(decryptedContent),
				iv);
	}

	public String getCustomValue(String key, String defaultValue) {
		return queryParser.getValue(key, defaultValue);
	}

	public String getOpenChkAllURL() {
		return openChkAllURL;
	}

	public String getOpenChkMailURL() {
		return openChkMailURL;
	}

	public String getOpenChkDefMsg() {
		return openChkDefMsg;
	}

	public String getOpenChkCantConnMsg() {
		return openChkCantConnMsg;
	}

	public String getURLResponse(String url) {
		// Callers that give no charset get the body decoded as EUC-KR.
		String charset = "euc-kr";
		return getURLResponse(url, charset);
	}

	public String getURLResponse(String url, String charset) {
		BufferedReader br = null;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			br = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), charset));

			int c;
			StringBuffer sb = new StringBuffer();
			// Reads one char at a time until end of stream, so the whole body, line breaks
			// included, ends up in the result.
			while ((c = br.read()) != -1) {
				sb.append((char) c);
			}

			String content = sb.toString();
			return content;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A URL that cannot be parsed returns "error:1". A failed connection or any other I/O
			// error falls through to "error:2" below.
			return "error:1";
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// br is still null if the URL was malformed or the connection failed before the reader
			// was built; whatever close throws is caught and dropped here.
			try {
				br.close();
			} catch (Exception e) {
			}
		}
		return "error:2";
	}

	public String toString() {
		return (new StringBuffer())
				.append((new StringBuilder("OpenChk.OpenChkAllURL : "))
						.append(openChkAllURL).append("\n").toString())
				.append((new StringBuilder("OpenChk.OpenChkMailURL : "))
						.append(openChkMailURL).append("\n").toString())
				.append((new StringBuilder("OpenChk.OpenChkDefMsg : "))
						.append(openChkDefMsg).append("\n").toString())
				.append((new StringBuilder("OpenChk.OpenChkCantConnURL : "))
						.append(openChkCantConnMsg).toString()).toString();
	}

}
