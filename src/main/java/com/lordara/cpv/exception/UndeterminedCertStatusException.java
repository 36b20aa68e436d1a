package com.lordara.cpv.exception;

/**
 * 인증서 상태(폐지 여부)를 확인할 수 없음.
 */
public class UndeterminedCertStatusException extends PathValidateException
{
	private Exception causeException = null;

	public UndeterminedCertStatusException(String message)
	{
		super(message);
	}

	public UndeterminedCertStatusException(Exception cause)
	{
		super(cause);
		this.causeException = cause;
	}

	/**
	 * @return 감싼 예외, 없으면 null
	 */
	public Exception getCauseException()
	{
		return this.causeException;
	}
}
