/*
 * Checked CRL store failure, built from a message or around a cause.
 */
package com.lordara.cpv.crl.manager;

/**
 * CRL 저장소 관리 실패.
 */
public class CRLManagerException extends Exception
{
	public CRLManagerException(String message)
	{
		super(message);
	}

	public CRLManagerException(Exception cause)
	{
		super(cause);
	}
}
