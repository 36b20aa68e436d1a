package com.lordara.license.v10;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;
/**
 * 인증서 형식(v10) 라이센스의 manager
 */
public class LicenseManager_v10 extends LicenseManager {
	/** 라이센스 파일의 내용(인증서) */
	private String content = null;
	public LicenseManager_v10(String content) {
		this.content = content;
	}
	/**
	 * 인증서의 호스트를 확인하는 Verifier를 반환한다. v10에서는 version을 사용하지 않는다.
	 */
	@Override
	protected LicenseVerifier createVerifier(String version) throws LicenseException {
		return new LicenseHostVerifier(content);
	}
}
