package com.lordara.cpv.exception;

/**
 * 명시적 정책이 요구되나 유효한 정책이 없음.
 */
public class ExplicitPolicyRequiredException extends PathValidateException
{
	public ExplicitPolicyRequiredException(String message)
	{
		super(message);
	}
}
