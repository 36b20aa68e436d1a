package com.lordara.cpv.exception;

/**
 * 인증서 유효기간 검증 실패.
 */
public class CertTimeVerifyFailException extends PathValidateException
{
	public CertTimeVerifyFailException(String message)
	{
		super(message);
	}
}
