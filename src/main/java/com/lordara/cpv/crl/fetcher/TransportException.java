/*
 * Wraps the exception that made a CRL transport fail as its cause.
 */
package com.lordara.cpv.crl.fetcher;

/**
 * CRL 전송(http/ftp/file) 실패.
 */
public class TransportException extends Exception
{
	public TransportException(Exception cause)
	{
		super(cause);
	}
}
