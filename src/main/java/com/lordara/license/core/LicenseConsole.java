/*
 * main puts standard input and output into ConsoleIo's shared reader and writer, opens a
 * ConsoleSystem on the LicenseMenu panel and calls doConsole in a loop. That loop ends normally
 * when end of input raises EOFException.
 */
package com.lordara.license.core;

import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Start of the console licence tool: runs <code>LicenseMenu</code> over standard input and
 * output until it exits or the input ends.
 */
public final class LicenseConsole {

	private LicenseConsole() {
	}

	public static void main(String[] args) throws IOException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		final PrintStream out = System.out;
		ConsoleIo.reader = new InputHandle() {
			public String readLine() throws IOException {
				String line = in.readLine();
				// Turning end of input into EOFException lets the loop in main stop.
				if (line == null) {
					throw new EOFException();
				}
				return line;
			}
		};
		ConsoleIo.writer = new OutputHandle() {
			public void print(String s) {
				out.print(s);
				// Flushed so that prompts without a line end show before input is read.
				out.flush();
			}

			public void println(String s) {
				out.println(s);
			}
		};
		ConsoleSystem cs = new ConsoleSystem(ConsoleIo.reader, ConsoleIo.writer);
		cs.setPanel(NavigablePanel.instantiate(LicenseMenu.class));
		try {
			while (true) {
				cs.doConsole();
			}
		} catch (EOFException e) {
			// Ends the last prompt line before the program exits.
			out.println();
		}
	}
}
