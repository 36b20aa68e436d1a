/*
 * Decrypts a block of user-set options using the mail header and exposes it through a parser as
 * names with string or byte values. parse runs inside the constructor, so every getter can rely on
 * queryParser being set.
 */
package com.lordara.ismail;

/**
 * 사용자가 부가적으로 설정할 수 있는 옵션정보
 */
public class OptionDataContent {
	MailContentQueryParser queryParser = null;

	public OptionDataContent(Header header, byte[] content, String iv)
			throws Exception {
		parse(header, content, iv);
	}

	protected void parse(Header header, byte[] content, String iv)
			throws Exception {
		byte[] decryptedContent = INISAFEMailUtil
				.staticMailDecrypt(header, content);
		queryParser = new MailContentQueryParser(new String(decryptedContent),
				iv);
	}

	public String[] getNames() {
		return queryParser.getNames();
	}

	public String getStringValue(String name) {
		return getStringValue(name, null);
	}

	public String getStringValue(String name, String defaultValue) {
		return queryParser.getValue(name, defaultValue);
	}

	public byte[] getBytesValue(String name) {
		return queryParser.getBytesValue(name);
	}

	public byte[] getBytesValue(String name, byte[] defaultValue) {
		return queryParser.getBytesValue(name, defaultValue);
	}

	public String toString() {
		// Prints each pair as "OptData.name : value", with newlines between pairs and none after
		// the last; a null pair array prints a fixed placeholder.
		MailContentQueryParser.NameValuePair nvps[] = queryParser
				.getNameValuePairs();
		if (nvps != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nvps.length; i++) {
				sb.append((new StringBuilder("OptData."))
						.append(nvps[i].getName()).append(" : ")
						.append(nvps[i].getValue()).toString());
				if (i + 1 < nvps.length)
					sb.append("\n");
			}
			return sb.toString();
		} else {
			return "OptData. : <null>";
		}
	}
}
