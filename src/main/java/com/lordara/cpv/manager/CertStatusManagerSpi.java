package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * 인증서 상태 확인 모듈의 SPI.<br>
 * CertStatusManager가 확인할 인증서와 클라이언트 정보를 채우고 engine 메소드를 부른다.
 */
public abstract class CertStatusManagerSpi
{
	/** 상태를 확인할 인증서 */
	protected X509Certificate cert = null;

	/** 확인하지 못한 경우의 메시지, 상태가 정해지면 null */
	protected String errorMessage = null;

	/** 세번째 상태(효력 정지 등)이면 true */
	protected boolean inefficacy = false;

	protected String clientInfo = null;

	protected String req_URI = null;

	/** 부가 결과 정보 */
	protected HashMap resultInfo = new HashMap();

	public CertStatusManagerSpi(CertStatusManagerParameters parameters) throws InvalidAlgorithmParameterException
	{
	}

	protected abstract boolean engineIsUsable();

	protected abstract boolean engineIsValid() throws UndeterminedCertStatusException;

	protected abstract boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException;
}
