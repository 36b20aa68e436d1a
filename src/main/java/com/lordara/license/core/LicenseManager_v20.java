package com.lordara.license.core;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

import java.util.ArrayList;

/**
 * 텍스트 형식(v20) 라이센스의 manager <br>
 * 라이센스 내용을 LicenseInfo 목록으로 해석하고, 설치된 모듈의 버전과 같은 버전의 항목으로 Verifier를 만든다.
 */
public class LicenseManager_v20 extends LicenseManager {

	/** 라이센스 항목(LicenseInfo) 목록 */
	private ArrayList licenses = null;

	/**
	 * @param content 서명이 확인된 라이센스 내용
	 * @throws LicenseException 내용을 해석할 수 없는 경우(INVALID_LICENSEFILE)
	 */
	public LicenseManager_v20(String content) throws LicenseException {
		licenses = new LicenseParser().parseLicenses(content);
	}

	/**
	 * 설치된 모듈의 버전과 같은 버전의 항목으로 Verifier를 만든다. 사용 제한은 항목의 region 값을 따르며,
	 * 값이 없으면 한 번만 다시 확인한다.
	 * @throws LicenseException 같은 버전의 항목이 없는 경우(INVALID_PRODUCT)
	 */
	@Override
	protected LicenseVerifier createVerifier(String version) throws LicenseException {
		for (int i = 0; i < licenses.size(); i++) {
			LicenseInfo info = (LicenseInfo) licenses.get(i);
			if (version != null && version.equals(info.getVersion())) {
				UsageLimiter limiter = info.getRegion() != null
					? new UsageLimiter(info.getRegion()) : new UsageLimiter(0, 0);
				return new DefaultLicenseVerifier(info, limiter);
			}
		}
		throw new LicenseException(LicenseException.INVALID_PRODUCT, version);
	}
}
