package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class INISAFEMailUtil {
	
	/**
	 * 지정한 폴더에 같은 이름으로 시작하는 파일이 없는 임시 파일명 생성
	 * @param dir 파일명을 확인할 폴더
	 * @return String 파일명 (String)
	 */
	public static String generateTempFileName(String dir) {
		File tempDir = new File(dir);
		File[] files = tempDir.listFiles();
		String rstFileName = null;
		for(int mainIdx=0; mainIdx < 1000; mainIdx++) {
			rstFileName = generateRandHexString();
			for(int i=0; i < files.length; i++) {
				if (files[i].isFile() && files[i].getName().startsWith(rstFileName + ".")) {
					rstFileName = null;
					break;
				}
			}
			
			try { Thread.yield(); } catch (Exception ignore) { }
			
			if (rstFileName != null)
				return rstFileName;
		}
		
		return rstFileName;
	}
	
	/**
	 * InputStream 내용을 지정한 파일에 저장 
	 * @param file 내용을 저장할 파일 instance 
	 * @param ins 저장할 내용이 담긴 InputStream
	 * @param limit 저장할 InputStream 크기
	 * @exception IOException I/O 관련 Exception
	 */
	public static void writeFile(File file, InputStream ins, int limit) throws IOException {
		FileOutputStream fos = null;
		try {
		   fos = new FileOutputStream(file);
		   IOUtils.copyLarge(ins, limit, fos);
		   fos.flush();
		   fos.close();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * 랜덤 숫자를 16진 문자열로 변환하여 생성 (SecureRandom 을 사용할 수 없는 경우 현재 시각 값을 사용하여 생성)
	 * null 을 반환할 수 없다.
	 * @return 생성된 문자열
	 */
	public static String generateRandHexString() {
		try {
			return	Long.toHexString(SecureRandom.getInstance("SHA1PRNG").nextLong());
		} catch (Exception e) {
			return	Long.toHexString(System.currentTimeMillis()) + Long.toHexString(System.nanoTime());
		}
	}
	

	/**
	 * Base64 인코딩 데이터의 길이 계산
	 * @param srcLen 원본 데이터 길이
	 * @return Base64 인코딩 후의 데이터 길이
	 */
	public static long getBase64Length(long srcLen) {
		srcLen += 2;
		srcLen = srcLen - (srcLen % 3);
		srcLen = (srcLen / 3) * 4;
		return srcLen;
	}
	
	/**
	 * base64 데이터를 디코딩하였을 때 예상되는 데이터 길이 반환 
	 * @param base64Len base64로 인코딩 된 데이터의길이
	 * @return 디코딩한 데이터가 가질 것으로 예상되는 데이터 길이
	 */
	public static long getExpectedSourceLengthFromBase64(long base64Len) {
		base64Len += 3;
		base64Len -= (base64Len % 4);
		base64Len = 3 * base64Len;
		base64Len = base64Len / 4;
		return base64Len;
	}
	
	/**
	 * hmac hash알고리즘명으로 부터 hash알고리즘명 추출
	 * @param hmacHash hmac 해쉬알고리즘 명
	 * @return 일반 해쉬 클래스명
	 */
	public static String pickHashAlgorithm(String hmacHash) {
		return hmacHash.toLowerCase().indexOf("with") != -1 ? hmacHash.substring(hmacHash.toLowerCase().indexOf("with")+4) : hmacHash;
	}
	
	// block 값판단
	public static boolean blockEquals(byte[] b1, byte[] b2) {
		if (b1 == null && b2 == null) return true;
		if (b1 == null || b2 == null) return false;
		if (b1.length != b2.length) return false;
		for(int i=0; i < b2.length; i++) {
			if (b1[i] != b2[i]) return false;
		}
		return true;
	}
	
	public static byte[] staticMailDecrypt(Header header, byte[] cipher) throws INISAFEMailFormatException, Exception {
		byte[] decKey = (new INIMessageDigest()).doDigest(
																							"livewire7".getBytes()
																							, header.getHashAlgorithm()
																							);
		byte[] iv = header.getIV();
		byte[] decryptedInside = (new INICipher()).Symmetric_decrypt(  
																															decKey
																															,iv
																															,header.getSymmAlgorithm()
																															,cipher
																															);
		
		int digestBlockSize = (new INIMessageDigest()).getDigestBlockSize(header.getHashAlgorithm());
		
		// leading block is the hash of the remaining data
		byte[] insideHash = new byte[digestBlockSize];
		System.arraycopy(decryptedInside, 0, insideHash, 0, digestBlockSize);
		
		byte[] optData = new byte[decryptedInside.length - digestBlockSize];
		System.arraycopy(decryptedInside, digestBlockSize, optData, 0, optData.length);
		
		// 복호화 데이터 해시채크
		if (!blockEquals(insideHash, 
																				(new INIMessageDigest())
																				.doDigest(
																						optData
																						,header.getHashAlgorithm()
																						)
																		)
		) {
			throw new INISAFEMailFormatException("OptData verify failed");
		}		
			
		return optData;
			
	}
	
}
