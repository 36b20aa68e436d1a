/*
 * Wraps android.util.Log so that every message goes out under the single tag INISAFEMail. The
 * two-argument variants put the caller's tag inside the message as "tag: msg".
 */
package com.lordara.inimail;

import android.util.Log;

import java.io.File;

public class IniLog {
	public static final String LOGTAG = "INISAFEMail";
	public static void e(String msg) {
		Log.e(LOGTAG, msg);
	}
	
	public static void e(String tag, String msg) {
		Log.e(LOGTAG, tag + ": " + msg);
	}
	
	public static void i(String msg) {
		Log.i(LOGTAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(LOGTAG, tag + ": " + msg);
	}
	
	public static void v(String msg) {
		Log.v(LOGTAG, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(LOGTAG, tag + ": " + msg);
	}

	public static void w(String msg) {
		Log.w(LOGTAG, msg);
	}
	
	public static void w(String tag, String msg) {
		Log.w(LOGTAG, tag + ": " + msg);
	}

	public static void d(String msg) {
		Log.d(LOGTAG, msg);
	}
	
	public static void d(String tag, String msg) {
		Log.d(LOGTAG, tag + ": " + msg);
	}

	/**
	 * Logs each entry's path depth-first, recursing into a subdirectory right after logging it.
	 * listFiles returns null for a non-directory or on an I/O error, and in that case nothing is
	 * logged.
	 */
	public static void printDirectory(File dir) {
		
		try {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					IniLog.d("printDirectory", files[i].getPath());
					if (files[i].isDirectory()) {
						printDirectory(files[i]);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
