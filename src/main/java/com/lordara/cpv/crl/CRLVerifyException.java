package com.lordara.cpv.crl;

/**
 * CRL 검증 실패 (범위, 발급자, 키 용도, 갱신 시각, 서명).
 */
public class CRLVerifyException extends Exception
{
	public CRLVerifyException(String message)
	{
		super(message);
	}

	public CRLVerifyException(Exception cause)
	{
		super(cause);
	}
}
