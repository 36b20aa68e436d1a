package com.lordara.cpv.exception;

/**
 * 공개키 정보를 읽을 수 없음.
 */
public class PublicKeyInfoFailException extends PathValidateException
{
	public PublicKeyInfoFailException(String message)
	{
		super(message);
	}
}
