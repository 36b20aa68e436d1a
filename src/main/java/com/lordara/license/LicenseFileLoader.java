/*
 * Reads a whole license stream into memory and splits it into a version, a content block and a
 * certificate. It then checks the content's signature against that certificate through
 * CryptoService. load must run before getVersion or getContent. A stream that isBinarySignature
 * accepts is kept whole under a fixed decoded version, and load returns before the certificate and
 * signature steps. Every literal it needs is rebuilt from stringTable by decodeString.
 */
package com.lordara.license;

import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 라이센스 파일 해석
 */
public final class LicenseFileLoader {
	private final static short[] stringTable = {26,//0
	-62,
	-113,
	-7,
	-698,//4
	-773,
	-743,
	-755,
	-766, 
	-750,
	-757,
	-804,
	-769,
	-695,
	-759,
	-762,
	-754,
	-747,
	-751,
	-770,
	-757,
	-811,
	-689,
	-754,
	-759,
	-767,
	-739,
	-774,
	-739,
	-757,
	-809,
	-708,
	-759,
	-762,
	-754,
	-747,
	-751,
	-770,
	-757,
	-811,
	-689,
	-754,
	-759,
	-767,
	-739,
	-774,
	-739,
	-757,
	-809,
	-769,
	-688,
	-766,
	-758,
	-749,
	-769,
	-737,
	-755,
	-759,
	-769,
	-795,
	-760,
	-753,
	-3724,
	-4400,
	20528,
	-20528,
	941,
	-2481,
	-728,
	19075,
	-764,
	-767,
	-763,
	-771, 
	-713, 
	-701, 
	-766, 
	-758,  
	-749, 
	-769, 
	-737,
	-755, 
	-759, 
	-769, 
	-795,
	-756, 
	-756, 
	-756, 
	-756, 
	-735, 
	-753, 
	-754, 
	-754, 
	-751, 
	-802, 
	-721, 
	-754, 
	-743, 
	-754, 
	-767,
	-759, 
	-753, 
	-762, 
	-758, 
	-737, 
	-771, 
	-780, 
	-756, 
	-756, 
	-756, 
	-756, 
	-734, 
	-758,
	-749, 
	-769, 
	-737, 
	-755, 
	-759, 
	-769, 
	-825, 
	-683, 
	-746, 
	-839, 
	-678, 
	-749,
	-765, 
	-756, 
	-769, 
	-685, 
	-773, 
	-743, 
	-755, 
	-766, 
	-750, 
	-757,
	-804, 
	-759, 
	-754, 
	-3724, 
	-4400, 
	20528, 
	-20528, 
	941, 
	-2481, 
	-728, 
	19075, 
	-764, 
	-767, 
	-763, 
	-772, 
	-712, 
	-767, 
	-763, 
	-771, 
	-753,
	-755};
	
	private static int seed=154;
	
	/** 라이센스 버전  */
	private String version;

	/** 서명을 <i>PEM</i> 형식 문자열 */
	private String certificate = null;

	private byte[] contentBytes = null;
	private StringBuffer contentBuffer = null;
	
	// 인코딩된 문자열 테이블에서 문자열을 복원한다.
	private static String decodeString(int start, int dataAdd, int countAdd){
		short[] tb = stringTable;
		int value = -14640 - dataAdd;
		char[] buf = new char[27 - countAdd];
		int index = 151 - start;
		int last = buf.length - 1;
		int t = 0;
		int delta;
		
		if (tb == null) {
			delta = value;
			value = index;
		} else {
			buf[t] = (char) value;
			if (t++ == last) return new String(buf);
			delta = tb[index];
		}
		while (true) {
			index++;
			value += delta + 756;
			buf[t] = (char) value;
			if (t++ == last) break;
			delta = tb[index];
		}
		
		return new String(buf);
	}
	
	
	/**
	 * Reads as many bytes as the decoded marker's default-charset encoding, consuming them from
	 * is, and compares them with the leading-byte test and with the marker as text. A stream
	 * shorter than the marker makes readFully throw EOFException, which yields false.
	 */
	private static boolean isBinarySignature(ByteArrayInputStream is) {
		String str;
		byte[] b;

		try {
			str = decodeString(66, -14685, 0);
			b = new byte[str.getBytes().length];
			new DataInputStream(is).readFully(b);
			if (b[0] == 0x30 && b[1] == 0x82) return true;
			if( new String(b).equals(str) ) return true;
		} catch( IOException ioe ) {
			return false;
		}	
			return false;
	}
	
	/**
	 * 라이센스 파일의 내용을 반환한다.
	 * 
	 * @return 파일의 내용
	 */
	public final StringBuffer getContent() {
		// Built once from contentBytes with the default charset, then the same mutable buffer is
		// returned, so edits by one caller are seen by later callers.
		if (contentBuffer == null)
			contentBuffer = new StringBuffer(new String(contentBytes));

		return contentBuffer;
	}

	public final String getVersion() {
		return version;
	}
	
	/**
	 * 라이센스 파일 로딩 <br>
	 * parsing 해서 version, content, certification 추출 <br>
	 * content의 signature 추출 확인
	 * 
	 * @param is InputStream
	 * @throws LicenseException
	 * @throws IOException
	 */
	public final void load(InputStream is) throws LicenseException, IOException {

		// The whole stream is copied in 1024-byte chunks so it can be inspected and then reread;
		// is is read to its end but not closed here.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int read = -1;
		while ((read = is.read(buf)) != -1)
			baos.write(buf, 0, read);

		ByteArrayInputStream bais;

		bais = new ByteArrayInputStream(baos.toByteArray());

		// 바이너리 형식이면 파일 내용 전체를 그대로 사용한다.
		if (isBinarySignature(bais)) {
			version = decodeString(15, -14689, 24);
			contentBytes = baos.toByteArray();
			return;
		}

		// isBinarySignature consumed the leading bytes; reset returns to position 0, the default
		// mark of a ByteArrayInputStream.
		bais.reset();
		// The reader is asked, in this order, for the version value, the content block and the
		// certificate value, each located by two decoded strings.
		LicenseFileReader reader = new LicenseFileReader(bais);

		// version 추출
		version = reader.readValue(decodeString(147, -14700, seed&0x77), decodeString(seed&0x7C, -14700, 17));

		// 내용 추출
		contentBytes = reader.readBlock(decodeString(120, -14700, seed&0x2c), decodeString(139, -14700, -stringTable[3]));

		// 인증서 유무 검사. 인증서가 없으면 exception 발생
		certificate =
			reader.readValue(decodeString(76, -14700, 16),
					decodeString(102, -14700, 15));
		// A text file without a certificate value is rejected before any signature check.
		if (certificate == null)
			throw new LicenseException(999, decodeString(40, -14723, seed&0x2f));

		// 서명 검증
		try {
			// With seed 154, 0xffffc604 + 154 is -14690 and seed & 0x78 is 24, so the prefix has 3
			// chars; matching versions are verified with an extra decoded argument, others with
			// the two-argument form.
			if( version.startsWith( decodeString(91, 0xffffc604+seed, seed&0x78) )){
				if (!CryptoService.verifySignature(
						certificate, contentBytes, decodeString(0, -14723, 21)))
					throw new LicenseException(LicenseException.INVALID_SIGN, decodeString(89, 0, 13));
			} else {
				if (!CryptoService.verifySignature(
						certificate, contentBytes))
					throw new LicenseException(LicenseException.INVALID_SIGN, decodeString(13, 0, 13));
			}
		} catch (LicenseException le) {
			// Rethrown unchanged so an INVALID_SIGN raised above keeps its own message instead of
			// being wrapped by the handler below.
			throw le;
		} catch (Exception e) {
			// Any other failure during verification is reported as INVALID_SIGN with the
			// exception's toString text.
			throw new LicenseException(LicenseException.INVALID_SIGN, e.toString());
		}
	}
}
