package com.lordara.cpv.manager.impl;

/**
 * CRL 상태 확인 파라메터 (기본값), EnhancedCRLCertStatusManager가 받는다.
 */
public class CRLCertStatusManagerParameters extends EnhancedCRLCertStatusManagerParameters
{
	public CRLCertStatusManagerParameters()
	{
		super();
	}
}
