/*
 * Keeps streams as files under one base directory, named with random hex strings and tracked per
 * caller key. storeStream writes a ".ismtmp" file and returns its byte count, while
 * storeStreamToReturnPath writes an ".html" file and returns its full path. Both record the new
 * name and size for the key and then delete any file the key held before. getInputStream reopens a
 * key's file by trying the ".ismtmp" path before the ".html" one, and clear deletes every tracked
 * file and empties both maps.
 */
package com.lordara.ismail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class TempFileStreamDataProvider implements StreamStoreProvider {

	private final static long serialVersionUID = -2617385290258043106L;

	final public static String FILE_EXT = ".ismtmp";
	final public static String HTML_EXT = ".html";

	/**
	 * Maps each key to its base file name without extension; which extension the file has is
	 * settled on read by checking which one exists.
	 */
	protected HashMap<Object, String> fileNameMap = null;

	/**
	 * Byte count from the most recent store for each key; nothing in this class reads it back.
	 */
	protected HashMap<Object, Long> fileSizeMap = null;
	protected String basePath = null;

	public TempFileStreamDataProvider(String _basePath) {
		basePath = _basePath;
		fileNameMap = new HashMap<Object, String>();
		fileSizeMap = new HashMap<Object, Long>();
	}

	public void clear() {
		for (String filename : fileNameMap.values())
			deleteStoredFile(filename);

		fileNameMap.clear();
		fileSizeMap.clear();
	}

	/**
	 * Returns null for an unknown key and also when opening fails, after printing the stack trace.
	 */
	public InputStream getInputStream(Object key) {
		String fileName = fileNameMap.get(key);
		if (fileName != null) {
			try {
				String path = toFullPath(fileName);
				if (!(new File(path)).exists())
					path = toFullPathHTML(fileName);
				return new FileInputStream(path);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	protected String toFullPath(String filename) {
		return basePath + "/" + filename + FILE_EXT;
	}

	protected String toFullPathHTML(String filename) {
		return basePath + "/" + filename + HTML_EXT;
	}

	/**
	 * Both extensions are deleted because the map does not record which one was written;
	 * File.delete on an absent file just returns false.
	 */
	private void deleteStoredFile(String filename) {
		(new File(toFullPath(filename))).delete();
		(new File(toFullPathHTML(filename))).delete();
	}
	
	public long storeStream(Object key, InputStream is) throws IOException {
		String filename = null;
		// Draws new random names until one is free, so an existing file is never overwritten.
		do {
			filename = INISAFEMailUtil.generateRandHexString();
		} while (fileNameMap.containsKey(filename)
				|| (new File(toFullPath(filename))).exists());

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(toFullPath(filename));
			long size = IOUtils.copyLarge(is, fos);
			fos.flush();
			fos.close();

			// The map is updated only after the copy finished, so a failed write keeps the key's
			// previous file and entry intact.
			String previous = fileNameMap.put(key, filename);
			fileSizeMap.put(key, new Long(size));
			if (previous != null && !previous.equals(filename))
				deleteStoredFile(previous);

			return size;
		} catch (IOException e) {
			IOUtils.closeQuietly(fos);
			(new File(toFullPath(filename))).delete();
			throw e;
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	public String storeStreamToReturnPath(Object key, InputStream is) throws IOException {
		String filename = null;
		do {
			filename = INISAFEMailUtil.generateRandHexString();
		} while (fileNameMap.containsKey(filename)
				|| (new File(toFullPathHTML(filename))).exists());

		FileOutputStream fos = null;
		try {
			// For a base path "/tmp" this is "/tmp/<hex>.html", and the same string is returned to
			// the caller.
			String fileURI = toFullPathHTML(filename);
			fos = new FileOutputStream(fileURI);
			long size = IOUtils.copyLarge(is, fos);
			fos.flush();
			fos.close();

			String previous = fileNameMap.put(key, filename);
			fileSizeMap.put(key, new Long(size));
			if (previous != null && !previous.equals(filename))
				deleteStoredFile(previous);

			return fileURI;
		} catch (IOException e) {
			IOUtils.closeQuietly(fos);
			(new File(toFullPathHTML(filename))).delete();
			throw e;
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	public String getBasePath() {
		return basePath;
	}
}
