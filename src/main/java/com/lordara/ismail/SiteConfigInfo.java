/*
 * Keeps a tagged text configuration (version, info URL, confirm URL, certificate, notice) in the
 * static mailContentStr. The stream constructor writes a cache file if it is missing, reads that
 * file back, then calls getSiteConfigInfoQuery. The server's status line may then replace the
 * configuration or fill NoticeMessage or ErrorMessage. Because mailContentStr is static, every
 * instance, the tag getters and defaultConfig all read and overwrite the same text.
 */
package com.lordara.ismail;

import com.lordara.core.util.FileHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 사이트 설정 정보(버전, URL, 인증서, 공지)를 관리
 */
public class SiteConfigInfo {
	/**
	 * Lines of the last server reply; null until getSiteConfigInfoQuery has read one.
	 */
	String[] responseSplit;
	IniSMContents iniSMContents = null;
	String ErrorMessage;
	String NoticeMessage;
	String file_path;
	String configPath;

	/**
	 * Shared by all instances: whichever constructor, refresh or defaultConfig ran last decides
	 * what every getter returns.
	 */
	public static String mailContentStr;
	public static String VERS_TAG = "<version>";
	public static String VERE_TAG = "</version>";
	public static String INFOS_TAG = "<infourl>";
	public static String INFOE_TAG = "</infourl>";
	public static String CONFIRMS_TAG = "<confirmurl>";
	public static String CONFIRME_TAG = "</confirmurl>";
	public static String SCERTS_TAG = "<scert>";
	public static String SCERTE_TAG = "</scert>";
	public static String NOTICES_TAG = "<notice>";
	public static String NOTICEE_TAG = "</notice>";
	INISAFEMailReader mailReader = null;

	public SiteConfigInfo(InputStream is, String confPath,
			INISAFEMailReader reader, String appv) throws Exception {
		iniSMContents = null;
		responseSplit = null;
		ErrorMessage = "";
		NoticeMessage = "";
		mailReader = null;
		file_path = null;
		configPath = null;
		file_path = (new StringBuilder(String.valueOf(confPath)))
				.append("/INISAFEMail.txt").toString();
		configPath = confPath;
		mailReader = reader;
		FileOutputStream fileOutputStream = null;
		FileInputStream fis = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			IOUtils.copyLarge(is, bos);
			byte[] data = bos.toByteArray();
			File dir = new File(confPath);
			if (dir.isDirectory()) {
				// An existing cache file takes precedence, so the bytes taken from the stream are
				// written only when the file is absent.
				if (!(new File(file_path)).isFile()) {
					System.out.println("file not exist...");
					fileOutputStream = new FileOutputStream(file_path);
					fileOutputStream.write(data);
					fileOutputStream.close();
				}
			} else {
				// confPath is not a directory here, so it is created with any missing parents; if
				// that fails, an IOException aborts construction.
				if (new File(confPath).mkdirs())
					fileOutputStream = new FileOutputStream(file_path);
				else
					throw new IOException((new StringBuilder("[")).append(
							confPath).append("] Directory make fail.").toString());
				fileOutputStream.write(data);
				fileOutputStream.close();
			}
			// However the file came to exist, its contents are read back as the configuration,
			// decoded with the platform default charset.
			fis = new FileInputStream(file_path);
			byte fileBuffer[] = new byte[fis.available()];
			fis.read(fileBuffer);
			mailContentStr = new String(fileBuffer);
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and rethrown unchanged, so no query is sent.
			throw e;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Must come after mailReader and mailContentStr are set, since the query needs the site
		// code and the stored version and info URL.
		getSiteConfigInfoQuery(appv);
	}

	/**
	 * Loads text for the tag getters only; mailReader and file_path stay null, so
	 * getSiteConfigInfoQuery cannot work on such an instance.
	 */
	public SiteConfigInfo(String str) {
		iniSMContents = null;
		responseSplit = null;
		ErrorMessage = "";
		NoticeMessage = "";
		mailReader = null;
		file_path = null;
		configPath = null;
		mailContentStr = str;
	}

	public void getSiteConfigInfoQuery(String appv) throws Exception {
		// This runs outside the try, so a failure here propagates as is instead of becoming the
		// generic exception below.
		String sitecode = mailReader.getIniSMContents().getHeader().getSiteCode();
		try {
			String confversion = getMailconfigVersion();
			// For example, site code S1, version V2 and app version A3 give
			// "?sitecode=S1&confversion=V2&appversion=A3", which is appended to the configured
			// info URL. A missing version tag appends the text null.
			StringBuilder reqSB = new StringBuilder();
			reqSB.append("?sitecode=");
			reqSB.append(sitecode);
			reqSB.append("&confversion=");
			reqSB.append(confversion);
			reqSB.append("&appversion=");
			reqSB.append(appv);

			URL url = new URL((new StringBuilder(String
					.valueOf(getMailconfigInfoURL()))).append(reqSB).toString());
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedReader useCharset_br = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "utf-8"));
			String full_content = "";
			String line;
			try {
				while ((line = useCharset_br.readLine()) != null)
					full_content = (new StringBuilder(
							String.valueOf(full_content))).append(line)
							.append("\n").toString();
			} finally {
				useCharset_br.close();
			}
			// Each line read got a trailing newline, so splitting restores the lines. An empty
			// reply yields one empty line, which matches no status below.
			responseSplit = full_content.split("\n");
			int countRes = 0;
			while (countRes < responseSplit.length) {
				System.out.println((new StringBuilder(String.valueOf(countRes)))
						.append(", ").append(responseSplit[countRes])
						.toString());
				countRes++;
			}
			int startResponse;
			// The first line is a status code. "1" leaves everything unchanged, "2" replaces the
			// configuration, "3" collects a notice and "0" collects an error message. Any other
			// value is ignored.
			if (responseSplit[0] != null && !responseSplit[0].equals("1")) {
				if (responseSplit[0].equals("2")) {
					// The rest of the reply, each line ending in a newline, becomes the new shared
					// configuration and is written over the cache file, so later runs start from
					// it.
					mailContentStr = "";
					startResponse = 1;
					for (; startResponse < responseSplit.length; startResponse++)
						mailContentStr = (new StringBuilder(
								String.valueOf(mailContentStr.toString())))
								.append(responseSplit[startResponse])
								.append("\n").toString();
					FileOutputStream fos = new FileOutputStream(file_path);
					try {
						fos.write(mailContentStr.getBytes());
					} finally {
						fos.close();
					}
				} else if (responseSplit[0].equals("3")) {
					startResponse = 1;
					for (; startResponse < responseSplit.length; startResponse++) {
						// Lines are appended to whatever NoticeMessage already holds, so a second
						// query on the same instance adds to the earlier text; ErrorMessage below
						// accumulates the same way.
						NoticeMessage = (new StringBuilder(
								String.valueOf(NoticeMessage)))
								.append(responseSplit[startResponse])
								.append("\n").toString();
						System.out.println((new StringBuilder(
								"NoticeMessage : "))
								.append(NoticeMessage).toString());
					}
				} else if (responseSplit[0].equals("0")) {
					startResponse = 1;
					while (startResponse < responseSplit.length) {
						ErrorMessage = (new StringBuilder(
								String.valueOf(ErrorMessage)))
								.append(responseSplit[startResponse])
								.append("\n").toString();
						startResponse++;
					}
				}
			} else {
				System.out.println("mail check ok! ");
			}
		} catch (Exception e) {
			// Any failure in building the URL, connecting, reading or writing the cache file is
			// reported with this one fixed message.
			throw new Exception("Get SiteInfo Response Fail !! ");
		}
	}

	public String getSiteInfoResult() {
		// Only usable after getSiteConfigInfoQuery has read a reply; before that, responseSplit is
		// null.
		return responseSplit[0];
	}

	public String getMailconfigVersion() {
		String versionTag = null;
		// Unlike the other tag getters, this one accepts a start tag at offset 0, which is where
		// the version tag sits in the default configuration. With "<version>V</version>" the start
		// is 0, adding 9 skips the tag, and the end tag at 10 leaves "V".
		if (mailContentStr.indexOf(VERS_TAG) > -1
				&& mailContentStr.indexOf(VERE_TAG) > 0)
			versionTag = mailContentStr.substring(mailContentStr
					.indexOf(VERS_TAG) + 9, mailContentStr.indexOf(VERE_TAG));
		return versionTag;
	}

	public String getMailconfigInfoURL() {
		String returnStr = null;
		// Both tags must be found after the first character, and only their first occurrences
		// count; 9 is the length of the start tag. Null means the value is absent.
		if (mailContentStr.indexOf(INFOS_TAG) > 0
				&& mailContentStr.indexOf(INFOE_TAG) > 0)
			returnStr = mailContentStr.substring(mailContentStr
					.indexOf(INFOS_TAG) + 9, mailContentStr.indexOf(INFOE_TAG));
		return returnStr;
	}

	public String getMailconfigConfirmURL() {
		String returnStr = null;
		// Same rule as the info URL; 12 is the length of the confirm start tag.
		if (mailContentStr.indexOf(CONFIRMS_TAG) > 0
				&& mailContentStr.indexOf(CONFIRME_TAG) > 0)
			returnStr = mailContentStr.substring(mailContentStr
					.indexOf(CONFIRMS_TAG) + 12, mailContentStr
					.indexOf(CONFIRME_TAG));
		return returnStr;
	}

	public String getMailconfigSCERT() {
		String returnStr = null;
		// Adding 7 skips the start tag, so the result keeps the BEGIN and END lines and the line
		// breaks between them.
		if (mailContentStr.indexOf(SCERTS_TAG) > 0
				&& mailContentStr.indexOf(SCERTE_TAG) > 0)
			returnStr = mailContentStr.substring(
					mailContentStr.indexOf(SCERTS_TAG) + 7,
					mailContentStr.indexOf(SCERTE_TAG));
		return returnStr;
	}

	public String getMailconfigNotice() {
		String returnStr = null;
		// Adding 8 skips the start tag; the text between the tags is returned exactly, line breaks
		// included.
		if (mailContentStr.indexOf(NOTICES_TAG) > 0
				&& mailContentStr.indexOf(NOTICEE_TAG) > 0)
			returnStr = mailContentStr.substring(
					mailContentStr.indexOf(NOTICES_TAG) + 8,
					mailContentStr.indexOf(NOTICEE_TAG));
		return returnStr;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public String getNoticeMessage() {
		return NoticeMessage;
	}

	public String getRenewConfigString() {
		return mailContentStr;
	}

	public void defaultConfig() {
		// Builds a fallback configuration in the same tag format, one tagged value per line plus a
		// multi-line certificate block, so every tag getter finds a value.
		String conf_sample = (new StringBuilder())
				.append("<version>20110524_0</version>\n")
				.toString()
				+ (new StringBuilder())
						.append("<infourl>http://mailconfig.example/siteinfo.jsp</infourl>\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("<confirmurl>http://mailconfig.example/confirm.jsp</confirmurl>\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("<scert>-----BEGIN CERTIFICATE-----\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("MIIDsDCCApigAwIBAgIDAgkmMA0GCSqGSIb3DQEBCwUAMFMxCzAJBgNVBAYTAktS\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("MRAwDgYDVQQKEwdJTklURUNIMREwDwYDVQQLEwhQbHVnaW5DQTEfMB0GA1UEAxMW\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("SU5JVEVDSCBQbHVnaW4gUm9vdCBDQTAeFw0xMTA0MjAwODQ3MDdaFw0zMTA0MjAw\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("ODQ3MDZaMDwxCzAJBgNVBAYTAktSMRIwEAYDVQQKEwlJTklURUNIQ0ExGTAXBgNV\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("BAMTEGRlbW8uaW5pdGVjaC5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEK\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("AoIBAQCMZWKBJCjHp+XVgS7KSqW0SWmb70UoWNib2H4LyGvywSvNarqB/dJYP/ND\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("Man19Vpvo7lMZtMgSYMoKoMColzF6KNf+jqcaosejq1lEs5MPOZ2wDrmytaRV4pU\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("0IeqFnlEZor4VO0Tl+QSW+T9TSSAVbU2ndHTXrRnX3lpkX7q3y14MKMZxfTmlpcV\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("IhyyagBDewYZzcKTFoNR1p/sWP5alKOZjEQrEg7lP+9INoSfcVb3XXZvWYuKxGox\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("6MXw18V9/9KhoVQPj+5OEc+eOLdNQbpybltpuFLfeP0CyZ+VsXIW/wAoh6Th99XJ\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("5j9NI1+cYeNRZ2ea8q6Xs+vjf6MDAgMBAAGjgaMwgaAwHwYDVR0jBBgwFoAUdZHy\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("nOrUueejpV93hNuhGg0Yi6UwHQYDVR0OBBYEFKW0plIugLpfQJY4mVQLqSv+JORt\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("MA4GA1UdDwEB/wQEAwIB/jAMBgNVHRMBAf8EAjAAMEAGA1UdHwQ5MDcwNaAzoDGG\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("L2h0dHA6Ly8xMTguMjE5LjU1LjEzOTo0ODIwMC9DUkwvSU5JVEVDSENBMTMuY3Js\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("MA0GCSqGSIb3DQEBCwUAA4IBAQAjfd72kd6MP+rFsggcOnh+3+sdt05nJ0AC54vh\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("lctqcTa+k6HMVHFIVlCRjBrWcDKM7avYCZ9cZDKx9GFW9yQfpu4YjZOrD7NTTqe5\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("sOmJjrCv/cpnBviVbIcmTsZh52Wkx8f9lwm1m13ENJLohQic/l7S7ssIsr15X1TD\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("Q/Vk/lptimqOS2wvz02wBK8MGnhz3Esc51tj8G7NzMFIhgIEHHbesxgPtBKKGbp0\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("i/pBJyIHEWy/99RkSGq2fYLcZhfzmaxT11YxxBQpt68vG/oFBHB4ZSYPKUSVOZXP\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("emef5vORxIaiSFpN0OuuWHaYQQn21DT13HW3XC64+e/GwQ0E\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("-----END CERTIFICATE-----</scert>\n")
						.toString();
		conf_sample = conf_sample
				+ (new StringBuilder())
						.append("<notice>\ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0238\ufffd\ufffd\ufffd \ufffd\u05fd\ufffd\u01ae\ufffd\u0534\u03f4\ufffd~ \ufffd\ufffd\ufffd\ufffd~</notice>\n")
						.toString();
		// Overwrites the shared configuration for every instance; nothing is written to the cache
		// file.
		mailContentStr = conf_sample;
	}

	/**
	 * Loads a configuration file from a fixed local path through the string constructor and prints
	 * each tag value, without any network query.
	 */
	public static void main(String args[]) throws Exception {
		byte[] data = FileHandler.readFile("d:/mailconfig.conf");
		SiteConfigInfo mci = new SiteConfigInfo(new String(data));
		System.out
				.println((new StringBuilder("version : ")).append(
						mci.getMailconfigVersion()).toString());
		System.out
				.println((new StringBuilder("info : ")).append(
						mci.getMailconfigInfoURL()).toString());
		System.out
				.println((new StringBuilder("cofirm : ")).append(
						mci.getMailconfigConfirmURL()).toString());
		System.out
				.println((new StringBuilder("scert : ")).append(
						mci.getMailconfigSCERT()).toString());
		System.out
				.println((new StringBuilder("notice : ")).append(
						mci.getMailconfigNotice()).toString());
	}
}
