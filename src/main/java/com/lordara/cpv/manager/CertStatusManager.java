/*
 * Picks a revocation-status backend from the runtime type of its parameters and forwards every
 * call to it. getInstance wraps the chosen SPI; the setters write straight into that SPI's
 * protected fields instead of passing arguments, and the result getters read those fields back
 * after a check, so all state lives on the one SPI.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManager;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManager;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * CertStatusManager 클래스<br>
 * 인증서 상태(폐지 여부) 확인 모듈을 생성하고 호출한다.<br>
 * 모듈은 파라메터의 종류로 정해진다.
 */
public class CertStatusManager
{
	/**
	 * Shared by every method below; never replaced after construction.
	 */
	private CertStatusManagerSpi spi;

	public CertStatusManager(CertStatusManagerSpi spi)
	{
		this.spi = spi;
	}

	/**
	 * @param method 확인 방법 이름 (오류 메시지에만 쓰인다)
	 * @param params 모듈 파라메터
	 * @throws NoSuchAlgorithmException 파라메터에 맞는 모듈이 없을 때
	 * @throws InvalidAlgorithmParameterException 모듈이 파라메터를 받지 않을 때
	 */
	public static CertStatusManager getInstance(String method, CertStatusManagerParameters params)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// A null policy selects the OPPRA constructor that takes no policy.
		return getInstance(method, null, params);
	}

	/**
	 * @param policyOid OPPRA 모듈에 전달되는 정책 (null이면 인증서에서 정한다)
	 */
	public static CertStatusManager getInstance(String method, String policyOid, CertStatusManagerParameters params)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		CertStatusManagerSpi spi;
		// The first matching instanceof wins; for example, CRLCertStatusManagerParameters extends
		// EnhancedCRLCertStatusManagerParameters, so it gets EnhancedCRLCertStatusManager. Null or
		// unknown params throw NoSuchAlgorithmException carrying method.
		if(params instanceof VFSVRCertStatusManagerParameters)
			spi = new VFSVRCertStatusManager(params);
		else if(params instanceof OPPRACertStatusManagerParameters)
			spi = (policyOid == null) ? new OPPRACertStatusManager(params) : new OPPRACertStatusManager(params, policyOid);
		else if(params instanceof OCSPGDCertStatusManagerParameters)
			spi = new OCSPGDCertStatusManager(params);
		else if(params instanceof EnhancedCRLCertStatusManagerParameters)
			spi = new EnhancedCRLCertStatusManager(params);
		else
			throw new NoSuchAlgorithmException(method);
		return new CertStatusManager(spi);
	}

	/**
	 * Both fields start null; either value may stay null.
	 */
	public void setClientInfo(String clientInfo, String reqUri)
	{
		spi.clientInfo = clientInfo;
		spi.req_URI = reqUri;
	}

	/**
	 * isValid calls the no-argument engine method, so this field is how the certificate reaches
	 * the SPI.
	 */
	public void setCertificate(X509Certificate cert)
	{
		spi.cert = cert;
	}

	public boolean isUsable()
	{
		return spi.engineIsUsable();
	}

	/**
	 * Throws UndeterminedCertStatusException when no status can be settled.
	 */
	public boolean isValid() throws UndeterminedCertStatusException
	{
		return spi.engineIsValid();
	}

	public String getErrorMessage()
	{
		return spi.errorMessage;
	}

	public boolean isInefficacy()
	{
		return spi.inefficacy;
	}

	/**
	 * Returns the SPI's own map, not a copy, so caller changes affect it.
	 */
	public HashMap getResultInfo()
	{
		return spi.resultInfo;
	}
}
