package com.lordara.license.cons;

import java.io.IOException;

/**
 * Line input of the console.
 */
public interface InputHandle
{
	/**
	 * Returns the next line without its line end. At the end of input it returns null or throws
	 * java.io.EOFException.
	 */
	public String readLine() throws IOException;
}
