/*
 * Reads and writes whole files as byte arrays, copies files through buffered streams, and renames
 * files. The static readFile and writeFile log I/O errors through INISAFECore.CoreLogger and
 * LogUtil.writeStackTrace, then rethrow them wrapped in INICoreException. The instance methods
 * doCopy, readAll and write log failures the same way but do not rethrow them, and readAll then
 * returns null. Log and exception texts are built at run time by the private decodeString from
 * cipherTable. The no-argument readAll reads the path given to the one-argument constructor.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler {

	/**
	 * Path read by the no-argument readAll; it stays null after the no-argument constructor, and
	 * new File(null) then throws NullPointerException.
	 */
	private String path;
	
	/**
	 * Delta table for decodeString, which reads it from index start + 5 onward, one entry for each
	 * character after the first.
	 */
	private static final short[] cipherTable = {
		17, 50, 40, -61, 2123, 16570, -12446, 16314, 2262, -1438, 
		5030, -11858, 17124, 8424, 998, -18298, 16561, 2119, -12494, 17942, 
		-13818, 17000, 2847, 6139, 2034, -17724, 5022, 2118, -12494, 16561, 
		7415, -17790, 16157, -12033, 16906, 5338, 5478, -19474, 19474, 845, 
		-3229, 6881, 6139, 2034, -17724, 2076, 1992, 2059, 
		2059, 2069, 2102, 2032, 5022, 2118, -12494, 15344, 
		3336, -12494, 17942, -13818, 17000, 2847, 6139, 2034, -17718, 2070, 
		13602, 5022, 8909, -913, -16336, 2088, 5022, 2490, 
		-12866, 1975, 2067, 2071, 2051, 2077, 2131, 16157, 
		-12033, 16906, 5338, 5478, -19474, 19474, 845, -3229, 6881, 
		6139, 2034, -17724, 2076, 1992, 2059, 2059, 2069, 
		2102, 2032, 2056, 2072, 2011, 2083, 2060, 2051, 
		2058, 2073, 2056, 2063, 2140, 2036, 2088, 5022, 
		2118, -12494, 16962, 7014, -17790, 16157, 2895, -12866, 16990, 
		5618, 5114, -19474, 19474, 845, -3229, 6881, 6139, 
		2034, -17724, 5022, 2490, -12866, 1995, 2050, 2061, 
		2053, 2151, 16157, -12033, 16906, 5338, 5478, -19474, 
		19474, 845, -3229, 6881, 6139, 2034, -17724, 2027, 
		2059, 2069, 2085, 2029, 2057, 2108, 2021, 2056,
		2069, 2072, 2093, 2011, 2083, 2060, 2051, 2058,
		2073, 2056, 2063, 2140, 2036, 2088
	};
	/**
	 * Used only masked or shifted as a decodeString length argument: seed & 0x3f is 20 and seed
	 * >>> 2 is 21, giving texts of 21 and 22 characters.
	 */
	private static int seed = 84;

	/**
	 * Decodes a string from the table: each following char is derived from
	 * the previous one and the next table entry.
	 */
	private static String decodeString( int length, int start, int base ){
		// The first char is base + 41 and needs no table entry. Char i (i >= 1) sets offset =
		// offset - table[start + 4 + i] + 2062, so length 0 returns one char without reading the
		// table.
		int startPos = start + 4;
		int endPos = length + 1;
		short[] table = cipherTable;
		int offset = base + 41;
		char str[] = new char[endPos];
		int cnt = endPos - 1;
		int pos = 0;

		if( table == null) {
			pos = 0;
			offset = startPos - cnt + 2062;
		}
		
		while (true) {
			// Each char is written before the end test, so the array of length + 1 is filled
			// exactly and the method returns right after writing index length.
			str[pos] = (char) (offset);
			startPos++;
			int next = pos + 1;
			
			if ( pos == cnt ) {
				return new String(str);
			}
			short delta = table[startPos];
			pos = next;
			offset = offset - delta + 2062;
		}
	}

	public FileHandler () {
		super();
	}
	
	/**
	 * @param path
	 */
	public FileHandler (String path) {
		super();
		this.path = path;
	}


	/**
	 * @param fileName
	 * @throws INICoreException
	 */
	public static byte[] readFile(String fileName) throws INICoreException {
		FileInputStream tmpFIS = null;
		try {
			File tmpFile = new File(fileName);

			// A missing or unreadable file becomes a FileNotFoundException, which the first catch
			// below logs a second time and wraps in INICoreException.
			if ((tmpFile.exists() == false) || (tmpFile.canRead() == false)) {
			    INISAFECore.CoreLogger(INISAFECore.ERROR,
						decodeString( 0, 150, cipherTable[1] ) + fileName + decodeString( 22, -1, 52 ));
				throw new FileNotFoundException(
						decodeString( 0, 150, cipherTable[1]) + fileName + decodeString( 22, -1, 52 ));
			}
			// The buffer is sized from available() and filled by a single read call.
			tmpFIS = new FileInputStream(tmpFile);
			int len = tmpFIS.available();
			if (len > Integer.MAX_VALUE || len < Integer.MIN_VALUE) {
				throw new INICoreException();
			}
			byte[] buff = new byte[len];

			len = tmpFIS.read(buff);

			return buff;
		} catch (FileNotFoundException fnfe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( seed & 0x3f, 47, -11549 ) + fileName + decodeString( 0, 109, 0 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, fnfe);
			throw new INICoreException(decodeString( 23, 150, 29 ) + fnfe.toString());
		} catch (IOException ioe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( seed & 0x3f, 109, -11549 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);
			throw new INICoreException(decodeString( 13, 96, 32 ) + ioe.toString());
		} finally {
			if (tmpFIS != null) {
				try {
					tmpFIS.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param fileName
	 * @param buff
	 * @throws INICoreException
	 */
	public static void writeFile(String fileName, byte[] buff) throws INICoreException {
		FileOutputStream tmpFOS = null;

		try {
			// FileOutputStream(String) creates the file or truncates an existing one, so buff
			// replaces the whole content.
			tmpFOS = new FileOutputStream(fileName);
			tmpFOS.write(buff);
		} catch (IOException ioe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( seed & 0x3f, 109, -11549 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);
			throw new INICoreException(decodeString( 13, 96, 32 ) + ioe.toString());
		} finally {
			if (tmpFOS != null) {
				try {
					tmpFOS.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param src
	 * @param des
	 * @throws IOException
	 */
	public void doCopy(File src, File des) throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Any exception is logged and not
		// rethrown, so the method returns normally after a failed copy.
		byte[] buff = new byte[1024];
		FileInputStream srcFIS = null;
		BufferedInputStream srcBIS = null;
		FileOutputStream desFOS = null;
		BufferedOutputStream desBOS = null;
		int len = -1;

		try {
			srcFIS = new FileInputStream(src);
			srcBIS = new BufferedInputStream(srcFIS);

			desFOS = new FileOutputStream(des);
			desBOS = new BufferedOutputStream(desFOS);

			while ((len = srcBIS.read(buff, 0, buff.length)) != -1) {
				desBOS.write(buff, 0, len);
			}

			// Flushing the buffered stream pushes its pending bytes into desFOS before the streams
			// are closed.
			desBOS.flush();
			desFOS.flush();
		} catch (Exception e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( seed >>> 2, 129, -11549 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} finally {
			// Each stream closes in its own try, so one failing close does not skip the others.
			if (srcBIS != null) {
				try {
					srcBIS.close();
				} catch (Exception e) {
				}
			}
			if (srcFIS != null) {
				try {
					srcFIS.close();
				} catch (Exception e) {
				}
			}
			if (desBOS != null) {
				try {
					desBOS.close();
				} catch (Exception e) {
				}
			}
			if (desFOS != null) {
				try {
					desFOS.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @throws IOException
	 */
	public byte[] readAll() throws IOException {
		return this.readAll(this.path);
	}

	/**
	 * @param file
	 * @throws IOException
	 */
	public byte[] readAll(String file) throws IOException {
		byte[] buff = new byte[1024];
		File src = new File(file);
		// The streams are opened outside the try, so a missing file throws FileNotFoundException
		// to the caller instead of being logged.
		FileInputStream srcFIS = new FileInputStream(src);
		BufferedInputStream srcBIS = new BufferedInputStream(srcFIS);
		ByteArrayOutputStream srcBAOS = new ByteArrayOutputStream();
		int len = -1;
		byte[] res = null;

		try {
			while ((len = srcBIS.read(buff, 0, buff.length)) != -1) {
				srcBAOS.write(buff, 0, len);
			}
			srcBAOS.flush();
			res = srcBAOS.toByteArray();
			if (res == null) {
				throw new Exception();
			}
		} catch (Exception e) {
			// Read failures are logged and leave res null, which is then returned.
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( 26, 21, -11549 ) + file + decodeString( 0, 150, 52 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} finally {
			if (srcBIS != null) {
				try {
					srcBIS.close();
				} catch (Exception e) {
				}
			}
			if (srcFIS != null) {
				try {
					srcFIS.close();
				} catch (Exception e) {
				}
			}
			if (srcBAOS != null) {
				try {
					srcBAOS.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	/**
	 * @param src
	 * @param dest
	 */
	public void renameFile(File src, File dest) {
		// The boolean result of renameTo is not passed on, so callers see no outcome.
		src.renameTo(dest);
	}

	/**
	 * @param src
	 * @param dest
	 */
	public void renameFile(String src, String dest) {
		renameFile(new File(src), new File(dest));
	}

	public void write(String file, byte[] con) throws IOException {
		File f = new File(file);
		// As in readAll, opening happens before the try, so an open failure throws; write and
		// flush failures are only logged.
		FileOutputStream desFOS = new FileOutputStream(f);
		BufferedOutputStream desBOS = new BufferedOutputStream(desFOS);

		try {
			desBOS.write(con);
			desFOS.flush();
			desBOS.flush();
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString( 29, 67, -11549 ) + file + decodeString( 0, 150, 52 ));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} finally {
			if (desBOS != null) {
				try {
					desBOS.close();
				} catch (Exception e) {
				}
			}
			if (desFOS != null) {
				try {
					desFOS.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
