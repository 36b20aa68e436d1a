package com.lordara.license.cons;

import java.io.IOException;

/**
 * Text output of the console.
 */
public interface OutputHandle
{
	public void print(String s) throws IOException;
	public void println(String s) throws IOException;
}
