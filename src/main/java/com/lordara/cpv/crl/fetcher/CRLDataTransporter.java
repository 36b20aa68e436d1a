package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 * CRL 배포 지점에서 CRL을 가져오는 전송기.
 */
public interface CRLDataTransporter
{
	/**
	 * @return 가져온 CRL
	 * @throws TransportException 가져오거나 해석할 수 없을 때
	 */
	public X509CRL getCRL() throws TransportException;

	/**
	 * @param forDeltaCrl delta CRL을 가져오는지 여부
	 */
	public void setForDeltaCrl(boolean forDeltaCrl);
}
