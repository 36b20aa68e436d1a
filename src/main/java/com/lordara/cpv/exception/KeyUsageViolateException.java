package com.lordara.cpv.exception;

/**
 * CA 인증서의 키 용도에 keyCertSign이 없음.
 */
public class KeyUsageViolateException extends PathValidateException
{
	public KeyUsageViolateException(String message)
	{
		super(message);
	}
}
