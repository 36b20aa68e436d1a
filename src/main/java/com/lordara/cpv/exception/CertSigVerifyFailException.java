package com.lordara.cpv.exception;

/**
 * 인증서 서명 검증 실패.
 */
public class CertSigVerifyFailException extends PathValidateException
{
	public CertSigVerifyFailException(Exception cause)
	{
		super(cause);
	}
}
