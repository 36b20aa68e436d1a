package com.lordara.license.core;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

/**
 * Static console helpers. reader and writer must be assigned before any method here is called.
 */
final class ConsoleIo {

	static InputHandle reader;
	static OutputHandle writer;

	private static final short[] data = {
		100, -92, 26, 45, 979, 969, 973, 926,
		964, 947, 1005, 914, 987, 919, 973, 997,
		962, 941, 969, 874, -11200, -4972, 19040, -19040,
		2860, 3381, 939, 1796, 15814, 982, 930, 4985
	};

	private static int seed = 0x5e;

	/**
	 * Prints the list numbered from 1 and returns the 0-based choice, or -1 for a non-number or a
	 * number out of range. Output failures become RuntimeException.
	 */
	public static int selectIndex(String[] list) {
		for (int i = 0; i < list.length; i++) {
			try {
				writer.println(decode(0, 0, 9) + (i + 1) +
					decode(5, data.length, 13) + list[i]);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.toString());
			}
		}

		String waitMsg = decode(data[2] + 1, -16105, 13);
		String selectString = ConsoleIo.prompt(waitMsg);
		try {
			int number = Integer.parseInt(selectString) -1;
			// fails for a missing entry as well as for an index out of range
			list[number].substring(0);
			return number;
		} catch (Exception e) {
			return -1;
		}
	}

	// Decodes a string from the data table.
	private static String decode(int dataSeed, int seed, int charInit) {
		// The result has 15 - charInit chars. Each next char is the previous one plus the table
		// entry minus 956, reading from index dataSeed + 4.
		final int len = 15 - charInit;
		final short values[] = data;
		int index = dataSeed + 4;
		int val = seed + 9;
		final char chars[] = new char[len];
		int i = 0;
		if (values == null) {
			index++;
			val = val + len - 956;
			i = 0;
		}
		while (true) {
			chars[i] = (char) val;
			if (++i == len) {
				return new String(chars);
			}
			final short value = values[index];
			index++;
			val = val + value - 956;
		}
	}

	/**
	 * Prompts for user confirmation by displaying a question until one of the
	 * two accepted answers is entered.
	 * @param question Question to prompt user with.
	 * @return Whether the user gave the affirmative answer.
	 */
	public static boolean confirm(String question) {
		try {
			// Asks again until the trimmed, upper-cased input equals one of two decoded answers. A
			// null line at end of input ends up as a RuntimeException.
			do {
				ConsoleIo.writer.print(question +
					decode(seed & 0x07,
					(seed & 0x07) | 0x19,
					((seed & 0x07) | 0x19) & 0x29
					));

				String input = ConsoleIo.reader.readLine();
				input = input.trim().toUpperCase();

				if (input.equals(decode(data[0x02] + 1, seed & 0x01F0, seed & 0x2F))) {
					return true;
				} else if	(input.equals(decode(data[0x02] + 1, 0x45, seed & 0x2F))) {
					return false;
				}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Prints a message and waits for user input to continue.
	 * @param message Message to display.
	 */
	public static void printAndWait(String message) {
		try {
			// A null message prints a default decoded text instead.
			if (message == null) {
				ConsoleIo.writer.print(decode(0x0b, 0x3c, 0));
			} else {
				ConsoleIo.writer.print(message);
			}
			ConsoleIo.reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Prompts user for a string input.
	 * @param message Prompt message to display.
	 * @return User input.
	 */
	public static String prompt(final String message) {
		// Returns the raw line without trimming. It can be null at end of input.
		try {
			ConsoleIo.writer.print(message + decode(data[0x02] - 1, data[0x02] - 3,
				seed & 0x2D));
			final String input = ConsoleIo.reader.readLine();
			return input;
		} catch (final Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
}
