package com.lordara.cpv.exception;

/**
 * 인증서 경로 검증 실패.<br>
 * CertChainEntry의 prepare/process/wrapUp이 던지는 모든 예외의 상위 클래스이다.
 */
public class PathValidateException extends Exception
{
	public PathValidateException(String message)
	{
		super(message);
	}

	public PathValidateException(Exception cause)
	{
		super(cause);
	}
}
