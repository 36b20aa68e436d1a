package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

import java.security.cert.X509Certificate;

/**
 * EnhancedCRLCertStatusManager의 파라메터.<br>
 * 기본값: 모든 인증서의 CDP에서 CRL을 가져오고, CRL 서명 검증과 delta CRL은 쓰지 않으며,
 * 모든 폐지 사유를 본다.
 */
public class EnhancedCRLCertStatusManagerParameters implements CertStatusManagerParameters
{
	protected boolean ignoreOldVersionCert = false;
	protected boolean useUserDefinedCRL = false;
	protected boolean ignoreCACert = false;
	protected TrustManager crlIssuerManager = null;
	protected boolean verifyCRL = false;
	protected boolean useDeltaCRL = false;
	protected boolean lookUpCRLWithNoDP = false;
	protected String defaultDirectoryServerUrl = null;
	protected int[] concernedReason = null;
	protected CRLs userDefinedCompleteCRLs = null;
	protected CRLs userDefinedDeltaCRLs = null;

	public EnhancedCRLCertStatusManagerParameters()
	{
	}

	public boolean isIgnoreOldVersionCert()
	{
		return ignoreOldVersionCert;
	}

	public boolean isUseUserDefinedCRL()
	{
		return useUserDefinedCRL;
	}

	public boolean isIgnoreCACert()
	{
		return ignoreCACert;
	}

	/**
	 * @return CRL 서명자를 찾는 TrustManager
	 */
	public TrustManager getCrlIssuerManager()
	{
		return crlIssuerManager;
	}

	public boolean isVerifyCRL()
	{
		return verifyCRL;
	}

	public boolean isUseDeltaCRL()
	{
		return useDeltaCRL;
	}

	public boolean isLookUpCRLWithNoDP()
	{
		return lookUpCRLWithNoDP;
	}

	public String getDefaultDirectoryServerUrl()
	{
		return defaultDirectoryServerUrl;
	}

	/**
	 * @return 확인할 폐지 사유, null이면 모두
	 */
	public int[] getConcernedReason()
	{
		return concernedReason;
	}

	/**
	 * @return 사용자 지정 CRL (useUserDefinedCRL일 때만 불린다)
	 */
	public CRLs getUserDefinedCompleteCRLs(X509Certificate cert)
	{
		return userDefinedCompleteCRLs;
	}

	/**
	 * @return 사용자 지정 delta CRL
	 */
	public CRLs getUserDefinedDeltaCRLs(X509Certificate cert)
	{
		return userDefinedDeltaCRLs;
	}
}
