package com.lordara.cpv.exception;

/**
 * CRL을 가져오거나 처리할 수 없음.
 */
public class CRLException extends Exception
{
	public CRLException(Exception cause)
	{
		super(cause);
	}
}
