package com.lordara.cpv.manager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 신뢰 관리 모듈의 SPI.
 */
public abstract class TrustManagerSpi
{
	public TrustManagerSpi(TrustManagerParameters parameters) throws InvalidAlgorithmParameterException
	{
	}

	/**
	 * @return CRL 서명자 인증서, 없으면 null
	 */
	protected abstract X509Certificate engineFindIssuerCert(X509CRL crl);

	/**
	 * @return 발급자 인증서
	 */
	protected abstract X509Certificate engineFindIssuerCert(X509Certificate cert);

	/**
	 * @return 신뢰하는 인증서 목록
	 */
	protected abstract List engineGetTurstedCertificate();
}
