package com.lordara.ismail;

/**
 * Exception Class for INISAFEMail format Exception
 */
public class INISAFEMailFormatException extends Exception {
	private static final long serialVersionUID = 4157748815816790912L;

	public INISAFEMailFormatException(String msg) {
		super(msg);
	}
}
