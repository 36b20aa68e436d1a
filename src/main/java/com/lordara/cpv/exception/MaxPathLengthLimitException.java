package com.lordara.cpv.exception;

/**
 * 최대 경로 길이 초과.
 */
public class MaxPathLengthLimitException extends PathValidateException
{
	public MaxPathLengthLimitException(String message)
	{
		super(message);
	}
}
