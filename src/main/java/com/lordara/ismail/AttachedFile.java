package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * AttachedFile 클래스는 암호화된 INISAFEMail 첨부파일에 접근하고, 복호화하기 위한 클래스이다. AttachedFile 클래스는 첨부
 * 파일 이름과 크기를 출력하거나 첨부 파일을 복호화하여 데이타를 가져오는 기능을 한다.
 */
public class AttachedFile {
	int fileIndex = -1;

	Header header = null;

	StreamStoreProvider ssp = null;
	String charset = null;
	String fileName = null;
	long fileSize = -1;

	/**
	 * AttachedFile 클래스의 생성자
	 * 
	 * @param fileIndex
	 *            INISAFEMail 데이타 파일에서 읽은 이 첨부파일의 파일 index.
	 * @param in
	 *            첨부파일의 스트림. 스트림의 현재 위치는 이 첨부파일 데이타를 가리키고 있어야 한다.
	 * @param ssp
	 *            첨부파일의 스트림을 저장하기 위한 스트림 저장기
	 * @param charset
	 *            첨부파일 이름을 변환하기 위해 사용할 캐릭터셋. null이면 euc-kr을 사용한다.
	 * @throws IOException
	 *             첨부파일 데이타를 파싱하는 도중에 I/O 오류 등이 발생한 경우
	 */
	public AttachedFile(int fileIndex, InputStream in,
			StreamStoreProvider ssp, String charset) throws IOException {
		this.fileIndex = fileIndex;
		this.ssp = ssp;
		this.charset = charset;
		if (this.charset == null)
			this.charset = "euc-kr";
		parse(in, ssp);
	}

	void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * INISAFEMail 데이타 파일에서 읽은 이 첨부파일의 순서 index
	 * 
	 * @return 첨부파일의 순서 index
	 */
	public int getNumber() {
		return fileIndex;
	}

	/**
	 * 첨부 파일 이름
	 * 
	 * @return 파일 이름
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 첨부 파일 크기
	 * 
	 * @return 저장된 암호문의 길이 (첨부 파일 원본보다 패딩만큼, 최대 한 블록 크다)
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 첨부파일의 확장자를 가져온다.
	 * 
	 * @return 파일 이름에서 '.' 이후의 문자열을 그대로 가져온다.
	 */
	public String getExt() {
		int index = fileName.lastIndexOf(".");
		if (index != -1)
			return fileName.substring(index + 1);
		else
			return "";
	}

	/**
	 * 첨부파일 데이타를 파싱한다. 파일 이름과 파일 크기를 저장한다.
	 * 
	 * @param in
	 *            첨부파일의 스트림. 스트림의 현재 위치는 이 첨부파일 데이타를 가리키고 있어야 한다.
	 * @param ssp
	 *            첨부파일의 스트림을 저장하기 위한 스트림 저장기
	 * @throws IOException
	 *             첨부파일을 파싱하는 도중에 I/O 오류 등이 발생한 경우
	 */
	protected void parse(InputStream in, StreamStoreProvider ssp)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = in.read();
		if (read == -1)
			return;

		// 파일 이름 영역은 200 바이트
		baos.write(read);
		IOUtils.copyLarge(in, 199, baos);

		fileName = new String(baos.toByteArray(), charset).trim();
		// 저장되는 것은 Base64 디코딩이 끝난 암호문이므로 그 길이를 그대로 쓴다
		fileSize = ssp.storeStream(this, in);
	}

	/**
	 * 해당 '첨부 파일'에 대한 복호화 스트림을 만든다.
	 * 
	 * @param password
	 *            암호화할 때 사용한 비밀번호. 복호화할 때 사용한다.
	 * @return 첨부파일의 복호화 스트림
	 * @throws Exception
	 *             복호화 수행 도중에 오류가 생긴 경우
	 * @see com.lordara.ismail.AttachedFile#getInputStream(byte[], String)
	 */
	public InputStream getInputStream(String password) throws Exception {
		return getInputStream(header.getIV(), password);
	}

	/**
	 * 해당 '첨부 파일'에 대한 복호화 스트림을 만든다.
	 * 
	 * @param challenge
	 *            복호화에 사용할 IV 값
	 * @param password
	 *            암호화할 때 사용한 비밀번호. 복호화할 때 사용한다.
	 * @return 첨부파일의 복호화 스트림
	 * @throws Exception
	 *             복호화 수행 도중에 오류가 생긴 경우
	 */
	public InputStream getInputStream(byte[] challenge, String password)
			throws Exception {
		return createDecryptCipherStream(challenge, password, ssp
				.getInputStream(this));
	}

	private InputStream createDecryptCipherStream(byte[] iv, String password,
			InputStream is) throws Exception {
		INICipher cph = new INICipher();
		return cph.createPKBDF2CipherStream(iv, password, header
				.getHmacHashAlgorithm(), 5139,
				Cipher.DECRYPT_MODE, header.getSymmAlgorithm(), is);
	}

	public String toString() {
		String result = "AttachedFile.fileName : " + fileName;
		return result;
	}
}
