/*
 * Creates a temporary directory with a random hex name for each instance and hands it to the
 * TempFileStreamDataProvider superclass, which stores stream data keyed by arbitrary objects.
 * Callers must use createStreamStoreProvider, because the constructor is private. Stored entries
 * are exposed in two ways: as content URIs built from the random directory name, or as copies
 * written to a folder in external public storage. clear removes the directory after the superclass
 * cleanup.
 */
package com.lordara.inimail;

import android.net.Uri;
import android.os.Environment;

import com.lordara.ismail.INISAFEMailUtil;
import com.lordara.ismail.IOUtils;
import com.lordara.ismail.TempFileStreamDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Android 에서 사용하기 위한 temporary file stream provider
 */
public class AndroidStreamStoreProvider extends TempFileStreamDataProvider {

	public static final String SCHEME_URI = "initechmail";
	public static final String ROOT_PATH = "ismtemp";

	/**
	 * UI 화면에서 confirm UI 를 얻기위한 Key
	 */
	public static final String STREAM_KEY_CONFIRMUI = "STREAM_KEY_CONFIRMUI";
	/**
	 * file 에 대한 decrypted content(aux data) 를 위한 stream key
	 */
	public static final String STREAM_KEY_DECRYPTED_CONTENTS = "STREAM_KEY_DECRYPTED_CONTENTS";
	/**
	 * file 을 decrypted 하기위한 stream data
	 */
	public static final String STREAM_KEY_DECRYPTED_FILE = "STREAM_KEY_DECRYPTED";

	/**
	 * Holds the random directory name only, without the base path; getContentURI uses it as the
	 * path segment just before the file name.
	 */
	String randDir = null;

	private AndroidStreamStoreProvider(String basePath, String randDir) throws Exception {
		super(basePath);
		this.randDir = randDir;
	}

	public static AndroidStreamStoreProvider createStreamStoreProvider(String basePath) throws Exception {
		String dirPath = null;

		File test = new File(basePath);
		if (!test.exists()) {
			test.mkdirs();
		}
		String dirName = null;
		// 아직 없는 임의 이름의 디렉토리를 최대 1000번까지 시도하여 생성
		for (int i = 0; i < 1000; i++) {
			dirName = INISAFEMailUtil.generateRandHexString();
			dirPath = basePath + File.separator + ROOT_PATH + File.separator + dirName;

			File f = new File(dirPath);
			if (!f.exists()) {
				f.mkdirs();
				break;
			}

			// Reset so that, if all 1000 candidate names already exist, the check below sees null
			// and throws.
			dirPath = null;
		}
		if (dirPath == null) {
			throw new Exception("Can't make temporary directory");
		}
		return new AndroidStreamStoreProvider(dirPath, dirName);
	}

	/**
	 * File.delete removes a directory only when it is empty, so this runs after the superclass
	 * cleanup.
	 */
	@Override
	public void clear() {
		super.clear();

		File file = new File(basePath);
		file.delete();
	}

	public String getStoredFileName(Object key) {
		String fileName = fileNameMap.get(key);
		fileName = fileName + ".ismtmp";
		return fileName;
	}

	public Uri getContentURI(Object key) {
		String filename = getStoredFileName(key);
		String uriStr = "content://" + SCHEME_URI + "/" + ROOT_PATH + "/" + randDir + "/" + filename;
		IniLog.d("AndroidStreamStoreProvider.getContentURI", "key="+ key + ", uri=" + uriStr);

		return Uri.parse(uriStr);
	}
	
	/*
	 * attachedfile save 시, 
	 * external public storage의 temporary folder에 저장하는 function
	 * */
	public File getContentFile(Object key, String filename) throws Exception
	{
		 File dir = Environment.getExternalStoragePublicDirectory("/INISAFEMail/temporary");
		File file = new File(dir, filename);
		dir.mkdirs();
		// Rejects names whose canonical path leaves the folder, such as "../x", before any file is
		// opened for writing.
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new Exception("Invalid file name: " + filename);
		}
		FileOutputStream fos = null;
		fos = new FileOutputStream(file);
		
		IniLog.d("AndroidStreamStoreProvider.getContentFile, file = " + dir );
		InputStream in = getInputStream(key);
		try {
			IOUtils.copyLarge(in, fos);
		} finally {
			IOUtils.closeQuietly(in);
			fos.close();
		}
		
		return new File(dir, filename);
	}

	/**
	 * Returns -1 when no size has been recorded for the key.
	 */
	public long getStoredFileSize(Object key) {
		Long fileSize = fileSizeMap.get(key);
		if (fileSize == null) {
			return -1;
		}
		return fileSize.longValue();
	}
}
