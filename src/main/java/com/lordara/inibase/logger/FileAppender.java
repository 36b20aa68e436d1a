/*
 * The file is opened lazily on the first line, in append mode as UTF-8, and the writer is kept
 * until close; both methods are synchronized, so threads never race on the writer.
 */
package com.lordara.inibase.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Appends log lines to a file, creating its directory when missing. */
public class FileAppender extends ConsoleAppender {
	private final String fileName;
	private Writer writer;

	public FileAppender(PatternLayout layout, String fileName) {
		super(layout);
		this.fileName = fileName;
	}

	public synchronized void doAppend(Logger logger, Level level, String message, Throwable t) {
		try {
			if (writer == null) {
				File file = new File(fileName);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			}
			writer.write(layout.format(logger, level, message, t));
			writer.flush();
		} catch (IOException e) {
			// An open or write failure is only printed to standard error; a failed open leaves
			// writer null, so the next line tries again.
			System.err.println(e);
		}
	}

	public synchronized void close() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
		}
		// Cleared so a later doAppend reopens the file and appends.
		writer = null;
	}
}
