/*
 * Extends PathValidateException, so general path failure handlers also receive it.
 */
package com.lordara.cpv.exception;

/**
 * anyPolicy로의/로부터의 정책 매핑.
 */
public class InvalidPolicyMappingException extends PathValidateException
{
	public InvalidPolicyMappingException(String message)
	{
		super(message);
	}
}
