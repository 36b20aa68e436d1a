/*
 * Checked exception that carries only a message, with a fixed serial version.
 */
package com.lordara.license.v15;
/**
 * {@link LicenseChecker}의 확인 실패
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;
	public LicenseException(String msg) {
		super(msg);
	}
}
