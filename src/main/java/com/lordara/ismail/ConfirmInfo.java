/*
 * Builds and sends a confirm request to the site's confirm URL. getConfirmQuery first calls
 * getEncryptConfirmInfoQuery, which loads the header and option data from the reader, decrypts the
 * challenge and SEED-encrypts the query; only after that is header set for encryptRandom, which
 * RSA-encrypts the header IV. The two results go as edt and esk, and the first response line is
 * returned. Failures are appended to ErrorMessage.
 */
package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.core.x509.x509CertificateInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class ConfirmInfo {
	
	OptionDataContent optionDataContent = null;
	Header header = null;
	SiteConfigInfo siteconfiginfo = null;
	INISAFEMailReader mailReader = null;
	
	String openTime = null;
	String password = null;
	
	String[] responseSplit = null;
	String ErrorMessage = "";
	
	public ConfirmInfo(INISAFEMailReader mailReader, SiteConfigInfo siteconfiginfo, String password, String openTime) {
		this.siteconfiginfo = siteconfiginfo;
		this.password = password;
		this.mailReader = mailReader;
		this.openTime = openTime;
	}
	
	public String getEncryptConfirmInfoQuery() {
		optionDataContent = mailReader.getOptionDataContent();
		header = mailReader.getIniSMContents().getHeader();
		
		INIMessageDigest imd = new INIMessageDigest();
		
		String SiteCode = header.getSiteCode();
		String MailNum = optionDataContent.getStringValue("MAIL_NO");
		byte[] ChallengeRaw = optionDataContent.getBytesValue("CHALLENGE");
		String MailTime = optionDataContent.getStringValue("MAIL_TIME");
		
		String EncryptData = null;
		
		try {
			// The stored CHALLENGE is ciphertext; once decrypted it is Base64- and URL-encoded so
			// it can stand as a query value.
			ChallengeRaw = decryptChallenge(ChallengeRaw);
			String query = "SITE_CODE=" + SiteCode + "&MAIL_NO=" + MailNum + "&CHALLENGE="
			+ URLEncoder.encode(new String(Base64Util.encode(ChallengeRaw))) + "&MAIL_TIME=" + MailTime + "&OPEN_TIME=" + openTime;
			
			// IV의 SHA256 해시 앞 16바이트는 키, 뒤 16바이트는 IV로 사용
			byte[] Key = imd.doDigest(header.getIV(), "SHA256");
			
			// SEED has a 128-bit key and block, so the 32-byte SHA256 digest fills both arrays
			// exactly.
			byte[] keyDigest = new byte[16];
			byte[] ivDigest = new byte[16];
			System.arraycopy(Key, 0, keyDigest, 0, 16);
			System.arraycopy(Key, 16, ivDigest, 0, 16);
			
			INICipher cipher = new INICipher();
            byte[] encData = cipher.Symmetric_encrypt(keyDigest, ivDigest, "SEED/CBC/PKCS5Padding", query.getBytes());
            
            EncryptData = URLEncoder.encode(new String(Base64Util.encode(encData)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return EncryptData;
	}

	/**
	 * Relies on header already being set by getEncryptConfirmInfoQuery. The key comes from the
	 * password and header IV with the header's hash algorithm and the same 5139 constant
	 * AttachedFile passes for files, and the header IV is also the cipher IV. Returns null if any
	 * step throws.
	 */
	public byte[] decryptChallenge(byte[] encData) {
		byte[] decryptBuf = null;
        try {
        	String hashAlg = header.getHmacHashAlgorithm();
            int key_len = getSymKeySize(header.getSymmAlgorithm());

            PKCS5Manager pkcs5 = new PKCS5Manager();
            byte[] key = pkcs5.createDerivedKey2(header.getIV(), password, hashAlg, 5139, key_len);
            INICipher cipher = new INICipher();
            decryptBuf = cipher.Symmetric_decrypt(key, header.getIV(), header.getSymmAlgorithm(), encData);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return decryptBuf;
	}
	
	/**
	 * Only ARIA names choose a size, testing 128, 192 and 256 in that order: "ARIA256" gives 32
	 * bytes, while "SEED" or a bare "ARIA" falls through to 16.
	 */
	public int getSymKeySize(String symm_algorithm) {
	        if ( symm_algorithm.indexOf("ARIA") > -1) {
	            if ( symm_algorithm.indexOf("128") > -1) {
	                return 16;
	            } else if ( symm_algorithm.indexOf("192") > -1) {
	                return 24;
	            } else if ( symm_algorithm.indexOf("256") > -1) {
	                return 32;
	            }
	        }

	        return 16;
	}
	
	public String encryptRandom() {
		String encRandom = null;
		
		try {
			// The header IV encrypted here is the value whose SHA256 digest gave the SEED key and
			// IV used for edt.
			X509Certificate certInfo = x509CertificateInfo.loadCertificate(siteconfiginfo.getMailconfigSCERT());
            PublicKey publicKey = certInfo.getPublicKey();
            
            INICipher cipher = new INICipher();
            byte[] encRand = cipher.Asymmetric_encrypt(publicKey, "RSA/ECB/OAEP20Padding", "SHA256", header.getIV());
            encRandom = URLEncoder.encode(new String(Base64Util.encode(encRand)));
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encRandom;
	}
	
	public String getConfirmQuery() {
		String sIniConfAddr = siteconfiginfo.getMailconfigConfirmURL();
		
		String edt = getEncryptConfirmInfoQuery();
		String esk = encryptRandom();
		// "0" is the same value that marks an error in the response's first line, so callers test
		// one result.
		if (edt == null || esk == null) {
			ErrorMessage += "confirm query encryption failed\n";
			return "0";
		}
		
		// alg names the SEED-CBC transformation used for edt in getEncryptConfirmInfoQuery.
		String allQuery = sIniConfAddr + "?" + "edt=" + edt + "&" + "esk=" + esk + "&" + "alg=SEED-CBC";
		
		BufferedReader br = null;
		try {
			URL url = new URL(allQuery);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String responseStr = "", line = "";
			
			while(true) {
				line = br.readLine();
				if ( line == null )
					break;
				else {
					responseStr += line + "\n";
				}
			}
			// split drops the trailing empty piece, so an empty body gives one "" element and ""
			// is returned.
			responseSplit = responseStr.split("\n");
			// 첫 줄이 "0"이면 나머지 줄은 오류 메시지
			if (responseSplit[0].equals("0")) {
				for (int i = 1; i < responseSplit.length; i++) {
					ErrorMessage += responseSplit[i] + "\n";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorMessage += e.toString() + "\n";
			return "0";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		
		return responseSplit[0];
	}
	
	/**
	 * Messages build up across getConfirmQuery calls and are never cleared.
	 */
	public String getErrorMessage() {
		return ErrorMessage;
	}
}
