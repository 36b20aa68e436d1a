/*
 * Extends PathValidateException, so general path failure handlers also receive it.
 */
package com.lordara.cpv.exception;

/**
 * CA 인증서가 아님.
 */
public class NotCACertificateException extends PathValidateException
{
	public NotCACertificateException(String message)
	{
		super(message);
	}
}
