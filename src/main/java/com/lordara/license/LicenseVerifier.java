package com.lordara.license;
import java.io.OutputStream;
/**
 * 라이센스 확인에 사용하는 Verifier <br>
 * {@link LicenseManager#getVerifier(String, String)}가 반환한다.
 */
public interface LicenseVerifier {
	/**
	 * 라이센스를 확인한다.
	 * @throws LicenseException 라이센스가 사용을 허가하지 않는 경우
	 */
	void doVerify() throws LicenseException;
	/**
	 * 확인 중의 안내 메시지를 출력할 스트림을 지정한다.
	 * @param out 출력 스트림
	 */
	void setOut(OutputStream out);
}
