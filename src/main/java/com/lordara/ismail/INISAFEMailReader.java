package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;
import java.io.BufferedInputStream;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.license.crypto.asn1.Base64InputStream;
import com.lordara.pki.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * INISAFEMail Reader Class
 * <PARAM NAME=... 또는 <DIV id=... 형식의 메일 데이터를 파싱하여 데이터를 추출한다. 
 */
public class INISAFEMailReader {
	static final String NAME_OpenChk							= "OpenChk";
	static final String NAME_ConfirmUI						= "ConfirmUI";
	static final String NAME_OptData							= "OptData";
	static final String NAME_IniSMContents				= "IniSMContents";	
	static final String NAME_AttachedFile					= "AttachedFile";	
	static final String NAME_Signature							= "Signature";
	
	// default charset for character converting
	public static final String 	DEFAULT_CHARSET = "euc-kr";
	
	static final byte[] TAG_PARAM = "<PARAM NAME=".getBytes();
	static final byte[] TAG_VALUE = "VALUE=".getBytes();
	static final byte[] DIV_ID = "<DIV id=".getBytes();

	static final String SMMsgToReplace = "LordaraSMMsgToReplace";
	IniSMContents iniSMContents = null;	// IniSMContents
	AttachedFile[] attachedFiles = null;	// AttachedFile
	OpenCheckerContent openCheckerContent = null;
	OptionDataContent optionDataContent = null; // OptionData
	Signature signatureContent = null;
	byte[] confirmUIData = null;
	
	X509Certificate signCert = null;
	
	StreamStoreProvider ssp = null;
	InputStream mailins = null;
	
	/**
	 * INISAFEMailReader 생성자
	 * @param ins 처리할 메일 파일이 저장된 InputStream
	 * @param ssp StreamStoreProvider
	 * @exception java.io.IOException I/O 관련 Exception
	 * @exception INISAFEMailFormatException SMIME 포멧에 대한 데이터 파싱오류, 손실 발생
	 * @exception Exception 기타 Exception (CRPTO Exception 포함)
	 */
	public INISAFEMailReader(InputStream ins, StreamStoreProvider ssp) throws IOException, INISAFEMailFormatException, Exception {
		parse(ins, ssp, false);
	}
	
	/**
	 * INISAFEMailReader 생성자
	 * @param ins 처리할 메일 파일이 저장된 InputStream
	 * @param tempDir - not null : 파일영역에 디코딩결과 저장 (TempFileStreamDataProvider 인스턴스 사용), null : 메모리영역에 저장 (BufferedStreamStoreProvider 인스턴스 사용)
	 * @exception java.io.IOException I/O 관련 Exception
	 * @exception INISAFEMailFormatException SMIME 포멧에 대한 데이터 파싱오류, 손실 발생
	 * @exception Exception 기타 Exception (CRPTO Exception 포함) 
	 */
	public INISAFEMailReader(InputStream ins, String tempDir) throws IOException, INISAFEMailFormatException, Exception {
		mailins = ins;
		StreamStoreProvider ssp = null;
		if (tempDir != null) {
			if (!(new File(tempDir).exists())) {
				new File(tempDir).mkdirs();
			}
			ssp = new TempFileStreamDataProvider(tempDir);
		} else {
			ssp = new BufferedStreamStoreProvider();
		}
		
		try {
			parse(ins, ssp, false);
		} catch (Throwable t) {
			ssp.clear();
			throw t;
		}
	}
	
	/**
	 * INISAFEMailReader 생성자 (매개변수로 null 을 설정한 INISAFEMailReader(InputStream, tempDir) Method 와 동일)
	 * @param ins 처리할 메일 파일이 저장된 InputStream
	 * @exception IOException I/O 관련 Exception
	 * @exception INISAFEMailFormatException SMIME 포멧에 대한 데이터 파싱오류, 손실 발생
	 * @exception Exception 기타 Exception (CRPTO Exception 포함) 
	 */
	public INISAFEMailReader(InputStream ins) throws IOException, INISAFEMailFormatException, Exception {
		this(ins, (String)null);
	}
	
	/**
	 * INISAFEMailReader에서 사용하는 StreamStoreProvider 반환
	 *@return StreamStoreProvider
	 */
	public StreamStoreProvider getStreamStoreProvider() { return ssp; }
	
	/**
	 * 문자 encoding속성 조회
	 * @return String 문자열 인코딩 속성 (ex. euc-kr)
	 */
	public String getCharset() {
		String charset = DEFAULT_CHARSET;
		if (getOptionDataContent() != null) {
			String value = getOptionDataContent().getStringValue("CHARSET");
			if (value != null && value.length() > 0)
				charset = value;
		}
		return charset;
	}
	
	/**
	 * ConfirmUI 결과물 조회
	 * @return byte[] ConfirmUI 결과물
	 */
	public byte[] getConfirmUIData() {
		return confirmUIData;
	}
	
	/**
	 * ISMail 파싱결과에서 IniSMContents 조회
	 * @return IniSMContents IniSMContents 디코딩 인스턴스
	 */
	public IniSMContents getIniSMContents() {
		return iniSMContents;
	}
	
	/**
	 * ISMail 파싱결과에서 AttachedFile 목록 조회
	 * @return AttachedFile[] 첨부파일 컨텐츠
	 */
	public AttachedFile[] getAttachedFiles() {
		return attachedFiles;
	}
	
	/**
	 * ISMail 파싱결과에서 OpenChecker 정보 조회
	 * @return OpenCheckerContent ISMail 의 OpenChecker 컨텐츠
	 */
	public OpenCheckerContent getOpenCheckerContent() {
		return openCheckerContent;
	}	
	
	/**
	 * ISMail 파싱결과에서 옵션데이터 디코딩 인스턴스조회 
	 * @return OptionDataContent 옵션데이터 디코딩 인스턴스
	 */
	public OptionDataContent getOptionDataContent() {
		return optionDataContent;
	}
	

	/** 
	 * OPENSMIME 데이터 파싱
	 * @param ins OPENSMIME 데이터가 저장된 InputStream
	 * @param ssp StreamStoreProvider
	 * @param isRequest true 이면 OpenChk, ConfirmUI, Signature 처리 오류를 무시
	 * @exception IOException I/0 Exception
	 * @exception INISAFEMailFormatException SMIME 포멧에 대한 데이터 파싱오류, 손실 발생
	 * @exception Exception 기타 Exception (CRPTO Exception 포함)
	 */
	protected void parse(InputStream ins, StreamStoreProvider ssp, boolean isRequest) throws IOException, INISAFEMailFormatException, Exception {
		this.ssp = ssp;
		
		String paramName;
		
		byte[] openChk = null;
		byte[] optData = null;
		byte[] confirmUI = null;
		byte[] sign = null;
		while ((paramName = nextParam(ins)) != null) {
			if (NAME_IniSMContents.equals(paramName)) {
				if (find(ins, TAG_VALUE)) {
					iniSMContents = new IniSMContents(getStreamInSingleQuotation(ins), ssp, getCharset());
				}
			} else if (NAME_AttachedFile.equals(paramName)) {
				if (find(ins, TAG_VALUE)) {
					ArrayList fileList = new ArrayList();
					int attachedIdx = 1;
					while (true) {
						MultiDomValueInputStream readMultiDomValue = new MultiDomValueInputStream(ins, attachedIdx != 1);
						Base64InputStream b64Ins = new Base64InputStream(readMultiDomValue);
						AttachedFile attachedFile = new AttachedFile(attachedIdx++, b64Ins, ssp, getCharset());
						if (readMultiDomValue.getReadedCount() > 0)
							fileList.add(attachedFile);
						
						if (readMultiDomValue.isFindEndValue())
							break;
					}
					if (fileList.size() > 0)
						attachedFiles = (AttachedFile[])fileList.toArray(new AttachedFile[fileList.size()]);
				}
			} else if (NAME_OpenChk.equals(paramName)) {
				openChk = nextValue(ins);
			} else if (NAME_ConfirmUI.equals(paramName)) {
				confirmUI = nextValue(ins);
			} else if (NAME_OptData.equals(paramName)) {
				optData = nextValue(ins);
			} else if (NAME_Signature.equals(paramName)) {
				sign = nextValue(ins);
			}
		}
		
		// IniSMContents parsing check
		if (iniSMContents == null) {
			throw new INISAFEMailFormatException("IniSMContents does not exist");
		}
		
		// set header to AttachedFile 
		if (attachedFiles != null && attachedFiles.length > 0) {
			for(int i=0; i < attachedFiles.length; i++) {
				attachedFiles[i].setHeader(iniSMContents.getHeader());
			}
		}
		
		// OptionData parsing check
		if (optData == null) {
			throw new INISAFEMailFormatException("OptData does not exist");
		} else {
			optionDataContent = createOptionDataContent(iniSMContents.getHeader(), optData);
		}
		
		// OpenChecker parsing check
		if (openChk != null) {
			try {
				if (optionDataContent != null) {
					optionDataContent.getStringValue("CHARSET");
				}
				openCheckerContent = createOpenCheckerContent(iniSMContents.getHeader(), openChk);
			} catch (Exception e) {
				if (!isRequest) {
					throw new INISAFEMailFormatException("OpenChk decryption failed : " + e.toString());
				}
			}
		}
		
		// ConfirmUI parsing check
		if (confirmUI != null) {
			try {
				this.confirmUIData = createConfirmUI(iniSMContents.getHeader(), confirmUI);
			} catch (Exception e) {
				e.printStackTrace();
				if (!isRequest) {
					throw new INISAFEMailFormatException("ConfirmUI decryption failed");
				}
			}
		}
		
		if (sign != null) {
			try {
				this.signatureContent = createSignatureContent(sign);
			} catch (Exception e) {
				e.printStackTrace();
				if (!isRequest) {
					throw new INISAFEMailFormatException("ConfirmUI decryption failed");
				}
			}
		}
		
		if (optionDataContent.getBytesValue("SIGN_CERT") != null) {
			signCert = x509CertificateInfo.loadCertificate(optionDataContent.getBytesValue("SIGN_CERT"));
		}
		
		// Signature 
		String signVfStr = optionDataContent.getStringValue("SIGN_VF", "0");
		int signVf = 0;
		try {
			signVf = Integer.parseInt(signVfStr);
		} catch (Exception e) { throw new INISAFEMailFormatException("OptData.SIGN_VF is invalid : " + signVfStr); }
		if (signVf != 0) {
			// check signature
			if (this.signatureContent == null) {
				throw new INISAFEMailFormatException("Signature does not exist");
			}
			
			if (signCert == null) {
				throw new INISAFEMailFormatException("OptData.SIGN_CERT does not exist");
			}
			
			String mailTimeStr = optionDataContent.getStringValue("MAIL_TIME");
			if (mailTimeStr == null) {
				throw new INISAFEMailFormatException("OptData.MAIL_TIME does not exist");
			}
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date mailTime = null;
			try {
				mailTime = dataFormat.parse(mailTimeStr);
			} catch (ParseException e) {
				throw new INISAFEMailFormatException("OptData.MAIL_TIME is invalid. " + mailTimeStr);
			}
			
			// certificate validity check
			checkCertificate(signCert, mailTime, signVf);
			if (this.signatureContent.verify(iniSMContents.getHeader(), signCert.getPublicKey()) == false) {
				throw new INISAFEMailFormatException("Signature verify failed");
			}
		}
	}
	
	protected void checkCertificate(X509Certificate signCert, Date mailTime, int signVf) throws Exception {
		try {
			this.signCert.checkValidity(mailTime);
		} catch (CertificateNotYetValidException e) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			throw new CertificateNotYetValidException("Certificate not yet valid. mailTime:" + fmt.format(mailTime)
					+ ", notBefore:" + fmt.format(this.signCert.getNotBefore())
					+ ", notAfter:" + fmt.format(this.signCert.getNotAfter()));
		} catch (CertificateExpiredException e) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			throw new CertificateExpiredException("Certificate expired. mailTime:" + fmt.format(mailTime)
					+ ", notBefore:" + fmt.format(this.signCert.getNotBefore())
					+ ", notAfter:" + fmt.format(this.signCert.getNotAfter()));
		}
	}
	
	protected Signature createSignatureContent(byte[] contents) { return new Signature(contents); }
	
	protected byte[] createConfirmUI(Header header, byte[] cipher) throws Exception {
		return INISAFEMailUtil.staticMailDecrypt(header, cipher);
	}
	
	protected OptionDataContent createOptionDataContent(Header header, byte[] cipher) throws Exception {
		return new OptionDataContent(header, cipher, getCharset());
	}
	
	protected OpenCheckerContent createOpenCheckerContent(Header header, byte[] cipher) throws Exception {
		return new OpenCheckerContent(header, cipher, getCharset());
	}
	
	/**
	 * OpenSMIME inside data 복호화 
	 * @param header 키 생성에 사용할 IV 와 해쉬알고리즘을 가진 Header
	 * @param cipher 암호화된 데이터
	 * @return byte[] 복호화 데이터
	 * @exception Exception [Crypto Function Exception]
	 */
	protected byte[] innerDecrypt(Header header, byte[] cipher) throws Exception {
		// generate seedkey
		String firstHash = header.getHmacHashAlgorithm();
		int withIdx = firstHash.indexOf("with");
		if (withIdx != -1) {
			firstHash = firstHash.substring(withIdx + "with".length());
		}
		MessageDigest md = MessageDigest.getInstance(firstHash, "Lordara");

		md.update(header.getIV(), 0, 16);
		byte[] seedKey = md.digest();

		byte[] decryptedInside = new INICipher().Symmetric_decrypt(  seedKey
																																,iniSMContents.getHeader().getIV()
																																,iniSMContents.getHeader().getSymmAlgorithm()
																																,cipher
																																);	
		return  decryptedInside;
	}
	
	/**
	 * InputStream 의 현재 위치로부터 미래로 parameter 값이 발견되는 위치까지 진행하고 parameter 값을 반환한다. (현재 위치에서 parameter 값을 찾지 못 하는 경우 미래의 데이터를 조사하게 되지만 과거(파싱하고 지나온 데이터)는 조사하지 않음)
	 * @param ins 파싱을 진행할 InputStream
	 * @return String parameter name
	 */
	protected String nextParam(InputStream ins) throws IOException {
		if (findEither(ins, TAG_PARAM, DIV_ID) == true) {
			return new String(valueInSingleQuotation(ins));
		} else if (find(ins, DIV_ID) == true) {
			return new String(valueInSingleQuotation(ins));
		}
		return null;
	}

	/**
	 * InputStream 의 현재 위치로부터 미래로 parameter 값이 발견되는 위치까지 진행하고 parameter 값을 반환한다. (현재 위치에서 parameter 값을 찾지 못 하는 경우 미래의 데이터를 조사하게 되지만 과거(파싱하고 지나온 데이터)는 조사하지 않음)
	 * 단, 해당 parameter 는 Base64 인코딩이 되어 있으므로 Base64 decoding 을 진행
	 * @param ins 파싱을 진행할 InputStream
	 * @return byte[] parameter value
	 */
	protected byte[] nextValue(InputStream ins) throws IOException {
		if (find(ins, TAG_VALUE) == true) {
			byte[] encodedValue = valueInSingleQuotation(ins);
			return Base64Util.decode(encodedValue);
		}
		return null;
	}
	
	/**
	 * InputStream 의 현재 위치로부터 미래로의 데이터와 pointer 의 매개변수 데이터와 비교하여 일치하는 위치 찾기 
	 * @param ins 비교 기준이 될 데이터를 제공하는 InputStream
	 * @param pointer 비교 기준이 될 데이터
	 * @return boolean 데이터 비교 결과
	 */
	protected boolean find(InputStream ins, byte[] pointer) throws IOException {		
		int index = 0;
		int b = -1;
		while (true) {
			if ((b = ins.read()) == -1) break;

			if (b == pointer[index]) {
				index++;
				if (index >= pointer.length) return true;
			} else {
				index = 0;
			}
		}
		return false;
	}

	private boolean findEither(InputStream ins, byte[] first, byte[] second) throws IOException {
		int i1 = 0;
		int i2 = 0;
		int b;
		while ((b = ins.read()) != -1) {
			i1 = (b == first[i1]) ? i1 + 1 : 0;
			i2 = (b == second[i2]) ? i2 + 1 : 0;
			if (i1 >= first.length || i2 >= second.length) return true;
		}
		return false;
	}

	/**
	 * InputStream에서 작은따옴표(') 값 발견 
	 * @param is 비교 기준이 될 데이터를 제공하는 InputStream
	 * @return byte[] 작음따옴표로 parsing된 값
	 */
	protected byte[] valueInSingleQuotation(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		int readed;
		boolean inQuote = false;
		while (true) {
			if ((readed = is.read()) == -1) {
				return null;
			}
			
			if (readed == '\\') {
				is.read();
				readed = is.read();
			}
			
			if (readed == '\'') {
				if (inQuote) {
					return bos.toByteArray();
				} else {
					inQuote = true;
				}
			} else {
				if (inQuote) {
					bos.write(readed);
				}
			}
		}
	}
	
	/**
	 * InputStream 의 parameter 에 Base64 Decoding 지원 InputStream 반환
	 * @param ins parameter InputStream
	 * @return InputStream Base64 Decoding 지원 InputStream
	 */
	protected InputStream getStreamInSingleQuotation(InputStream ins) {
		DomValueInputStream dbin = new DomValueInputStream(ins);
		return new Base64InputStream(dbin, true);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (getIniSMContents() != null) {
			buf.append(getIniSMContents().toString());
		}
		
		if (getOpenCheckerContent() != null) {
			buf.append("\n" + getOpenCheckerContent().toString());
		}
		
		if (getOptionDataContent() != null) {
			buf.append("\n" + getOptionDataContent().toString());
		}
		
		try {
			if (getConfirmUIData() != null) {
				buf.append("\nConfirmUI : " + (new String(getConfirmUIData(), getCharset())));
			}
		} catch (Exception ignore) { }
		
		return buf.toString();
	}

	// test main
	public static void main(String[] args) throws Exception {
		LordaraProvider.changeMode();
		
		String storeDir = "D:/imstemp";
		
		InputStream ins = new BufferedInputStream(new FileInputStream("D:/INISAFEMailTemp.html"));
		INISAFEMailReader mailReader = new INISAFEMailReader(ins, storeDir);
		// printout iniSMContent
		System.out.println("---------------------- Parsed INISAFEMail Data ----------------------\n" + mailReader);
		IniSMContents iniSMContents = mailReader.getIniSMContents();
		
		System.out.println("\n\n\n---------------------- Decrypted IniSMContents ----------------------");	
		InputStream contentIs = iniSMContents.verify("1234567");
		
		IOUtils.copyLarge(contentIs, new FileOutputStream(storeDir + "/decrypted.html"));
		contentIs.close();
		System.out.println("Stored decrypted IniSMContents : " + storeDir + "/decrypted.html");
		
		AttachedFile[] fileArr = mailReader.getAttachedFiles();
		
		if (fileArr != null && fileArr.length > 0) {
			System.out.println("\n\n\n---------------------- Decrypted AttachFile ----------------------");
			for(int i=0; i < fileArr.length; i++) {
				String targetFile = storeDir + "/" + fileArr[i].getFileName();
				if ((new File(targetFile)).exists()) {
					// find a name not in use by numbering the original name
					String candidate = targetFile;
					for(int populCnt=0; populCnt < 10000 && (new File(candidate)).exists(); populCnt++) {
						int dotIdx = targetFile.lastIndexOf(".");
						if (dotIdx != -1) {
							String preName = targetFile.substring(0, dotIdx);
							String afterName = targetFile.substring(dotIdx);
							candidate = preName + "(" + (populCnt + 1) + ")" + afterName;
						} else {
							candidate = targetFile + (populCnt + 1);
						}
					}
					targetFile = candidate;
				}
				
				FileOutputStream fos = new FileOutputStream(targetFile);
				contentIs = fileArr[i].getInputStream("1234567");
				IOUtils.copyLarge(contentIs, fos);
				contentIs.close();
				fos.flush();
				fos.close();
				System.out.println("Stored decrypted AttachedFile : " + storeDir + "/" + fileArr[i].getFileName());
			}
		}
		
		mailReader.getStreamStoreProvider().clear();
	}
}
