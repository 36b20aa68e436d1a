package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * TrustManager 클래스<br>
 * 신뢰하는 인증서 목록에서 인증서와 CRL의 발급자를 찾는다.
 */
public class TrustManager
{
	private TrustManagerSpi spi;

	public TrustManager(TrustManagerSpi spi)
	{
		this.spi = spi;
	}

	public X509Certificate findIssuerCert(X509CRL crl)
	{
		return spi.engineFindIssuerCert(crl);
	}

	public X509Certificate findIssuerCert(X509Certificate cert)
	{
		return spi.engineFindIssuerCert(cert);
	}

	/**
	 * @return 신뢰하는 인증서 목록
	 */
	public List getTrustedCertificate()
	{
		return spi.engineGetTurstedCertificate();
	}
}
