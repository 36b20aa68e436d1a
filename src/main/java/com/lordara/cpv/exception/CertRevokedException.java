/*
 * Extends PathValidateException, so handlers for any path failure also receive revocations.
 */
package com.lordara.cpv.exception;

/**
 * 인증서가 폐지됨.
 */
public class CertRevokedException extends PathValidateException
{
	public CertRevokedException(String message)
	{
		super(message);
	}
}
