/*
 * Extends PathValidateException, so general path failure handlers also receive it.
 */
package com.lordara.cpv.exception;

/**
 * 이름 제약 조건 위반.
 */
public class NameConstraintsViolationException extends PathValidateException
{
	public NameConstraintsViolationException(String message)
	{
		super(message);
	}
}
