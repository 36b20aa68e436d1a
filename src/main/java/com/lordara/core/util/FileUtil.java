/*
 * Static helpers for copying, backing up, moving, deleting and naming files, and for creating and
 * listing directories. A backup goes through backupFileName, which builds a time-stamped name
 * beside the original, and then through copyFile. Path joins and name splits use short marker
 * texts produced at run time by the private decodeString from cipherTable, and the same function
 * builds the messages printed to standard output. Failures are mostly reported as a false return
 * or a printed line rather than an exception.
 */
package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtil{
	
	/**
	 * Delta table read by decodeString starting at index 91 - position; it has 95 entries, indices
	 * 0 to 94.
	 */
	private static final short[] cipherTable = {
		91, 116, -59, 75, 1951, 1898, 1929, 1940, 1946, 1941, 
		1965, 2017, 1878, 1945, 1945, 1955, 2017, 1922, 1974, 1920, 
		1942, 1951, 1963, 1946, 2017, 1922, 1974, 1935, 1931, 1959, 
		1950, 1933, 2032, 1922, 1974, 1925, 1961, 1934, 1946, 1957, 
		1940, 2032, 1922, 1974, 1951, 1913, 1901, 1961, 1952, 1929, 
		1963, 2017, 1912, 1911, 1939, 1961, 1950, 1931, 1953, 1945, 
		1941, 2037, 1922, 1974, 1939, 1956, 5048, -15247, 13488, 4908, 
		-12552, 18143, 1864, -14163, 17632, -13736, 19588, -1352, 9144, -19588, 
		19360, 731, -14247, 12900, 5876, 2791, 6025, 1920, -17824, 1922, 
		1974, 1947, 1940, 1955, 1998
	};
	/**
	 * Used only as seed & 0x7c, which is 20, the length argument for the directory-creation
	 * message prefix.
	 */
	private static int seed = 151;

	/**
	 * Decodes a string from the table: each following char is derived from
	 * the previous one and the next table entry.
	 */
	private static String decodeString(int position, int length, int base) {
		// The first char is base + 35. Char i (i >= 1) is the previous char minus table[90 -
		// position + i] plus 1948, so length 0 returns one char without reading the table. For
		// position 0 and length 4, the deltas are table[91] to table[94], the last four entries.
		int offset = base + 35;
		int endPos = length + 1;
		short[] table = cipherTable;
		int startPos = 91 - position;
		char str[] = new char[endPos];
		
		int pos = 0;
		int delta;

		if( table == null) {
			delta = offset;
			offset = startPos;
		} else {
			str[pos++] = (char) (offset);
			
			if ( pos == endPos) {
				return new String(str);
			}
			delta = table[startPos];
		}
		
		while (true) {
			startPos++;
			offset = offset - delta + 1948;
			str[pos++] = (char) (offset);
			
			if ( pos == endPos) {
				break;
			}
			delta = table[startPos];
		}
		return new String(str);
	}

	/**
	 * Инстанцирование 생성자.
	 */
	public FileUtil() {		
		super();		
	}
	
	/**
	 * @param fileName
	 */
	public static boolean backupFile(String fileName) {
		// The backup copy is written next to the original, under the name from backupFileName.
		return copyFile(fileName, backupFileName(fileName));
	}
	
	/**
	 * @param originFileName
	 * @param targetFileName
	 */
	public static boolean backupFile(String originFileName, String targetFileName){
		return copyFile(originFileName, targetFileName);
	}
	
	public static String backupFileName(String fileName) {
		return backupFileName(fileName, null);
	}

	/**
	 * @param fileName
	 * @param nameStr
	 * @return backup 파일명
	 */
	public static String backupFileName(String fileName, String nameStr){
		// name must contain the marker from decodeString(27, 0, 11). Otherwise lastIndexOf gives
		// -1 and substring(0, -1) throws StringIndexOutOfBoundsException. The split is at the last
		// marker, so temp begins with the marker itself.
		File file = new File(fileName);
		String name = file.getName();
		String prefix = name.substring(0, name.lastIndexOf(decodeString( 27, 0, 11 )));
		String temp = name.substring(name.lastIndexOf(decodeString( 27, 0, 11 )), name.length());//확장자
		String pathStr = file.getParent();//순수 디렉토리 명
		String dateTimeStr;
		
		if (nameStr == null){
			dateTimeStr = DateTimeUtil.getDateTime();//현재 날자
		} else {
			dateTimeStr = DateTimeUtil.getDateTime() + decodeString( 0, 0, 60 ) + nameStr;//현재 날자		
		}			
		// The result is the parent path, the marker from decodeString(27, 0, 12), prefix, a
		// joining marker and the date-time text. When nameStr is given, a joining marker and
		// nameStr follow. The extension part comes last.
		return pathStr + decodeString( 27, 0, 12 ) + prefix + decodeString( 0, 0, 60 ) +
				dateTimeStr + temp;
	}

	/**
	 * @param directory
	 * @param fileName
	 * @return String
	 */
	public static String completeFileName(String directory, String fileName){
		//두 Stirng사이에 append가 있는지 확인하여 file.name만 넣어준다.
		//마지막이 '/'로 끝나는지 확인
		//file.name의 첫글자가 File.separator로 되어 있는지 확인
		return directory
				+ ((directory.length()
				== (directory.lastIndexOf(decodeString( 27, 0, 12 )) + 1))
						? ""
						: decodeString( 27, 0, 12 ))
				+ ((fileName.indexOf(decodeString( 27, 0, 12 )) == 0)
						? fileName.substring(1)
						: fileName);
	}

	/**
	 * @param fromFileName
	 * @param toFileName
	 * @return boolean
	 */
	public static boolean copyFile(String fromFileName, String toFileName) {
		
		// Copies in 4096-byte chunks. flush plus getFD().sync() forces the data to the storage
		// device before isSuccess is set, so true means the copy was synced. Any exception prints
		// both names and the stack trace and leaves the result false.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean isSuccess = false;

		try {
			fis = new FileInputStream(fromFileName);
			fos = new FileOutputStream(toFileName);

			byte buf[] = new byte[4096];
			int len;
			while ((len = fis.read(buf)) != -1)
				fos.write(buf, 0, len);
			fos.flush();
			fos.getFD().sync();

			isSuccess = true;
		} catch (Exception ex) {
		    System.out.println(decodeString( 72, 8, 48 ) + fromFileName);
		    System.out.println(decodeString( 64, 8, 49 ) + toFileName);
		    ex.printStackTrace();
		} finally {
			// Closes output before input; close failures are ignored and do not change the result.
			if (fos != null) try {
				fos.close();
			} catch (Exception ex) {
			}
			if (fis != null) try {
				fis.close();
			} catch (Exception ex) {
			}
		}
		return isSuccess;
	}

	/**
	 * @param fromFileName
	 * @param toFileName
	 * @return boolean
	 */
	public static boolean copyFileNIO(String fromFileName, String toFileName){
		
		boolean isSuccess = true;
		FileInputStream fis = null;
		FileChannel indc = null;
		
		FileOutputStream fos = null;
		FileChannel otdc = null;
		try {
			File toFile = new File(toFileName);
			
			// A missing target is created first; FileOutputStream then truncates it either way.
			if (!toFile.exists()) {
				toFile.createNewFile(); // 파일 생성 쯕 이름만 넘기는 경우 현재 폴더에 생성한다.
			}		
			fis = new FileInputStream(fromFileName);
			fos = new FileOutputStream(toFileName);
			indc = fis.getChannel();
			otdc = fos.getChannel();

			// Sends the source bytes from position 0 through indc.size() to the target channel;
			// force(true) then writes both content and metadata to the device.
			indc.transferTo(0, indc.size(), otdc);
			otdc.force(true);
			fos.flush();
			fos.getFD().sync();

		} catch (Exception ex) {
		    System.out.println(decodeString( 72, 8, 48 ) + fromFileName);
		    System.out.println(decodeString( 64, 8, 49 ) + toFileName);
		    ex.printStackTrace();
			isSuccess = false;
		} finally {
			if (otdc != null)
				try { fos.close(); } catch (Exception ex) { }
			if (indc != null)
				try { fis.close(); } catch (Exception ex) { }
			if (fos != null)
				try { fos.close(); } catch (Exception ex) { }
			if (fis != null)
				try { fis.close(); } catch (Exception ex) { }
		}
		return isSuccess;
	}

	/**
	 * @param parentDirectory
	 * @param currentDirectory
	 * @return createdDirectory
	 */
	public static String createDirectory (String parentDirectory, String currentDirectory) {
		String status;

		// Inserts the marker from decodeString(27, 0, 12) only when parentDirectory does not
		// already end with it. For a 6-char parent ending in the marker, lastIndexOf + 1 is 6,
		// equal to the length, so nothing is inserted. An empty parent gives -1 + 1 = 0 and also
		// takes no marker.
		String directory = parentDirectory
								+ ((parentDirectory.length()
										== (parentDirectory.lastIndexOf(decodeString( 27, 0, 12 )) + 1))
												? ""
												: decodeString( 27, 0, 12 ))
								+ currentDirectory;

		File dir = new File(directory);

		if (!dir.exists()) {
			// mkdirs also creates missing parents. The status is printed only when the directory
			// did not exist, and the joined path is returned whether or not creation worked.
			boolean isCreated = dir.mkdirs();
			
			status = decodeString( 47, seed & 0x7c, 0) + directory +
					decodeString( 56, 9, 56) + isCreated + decodeString( 0, 0, 58);
			System.out.println(status);
		}
		return directory;
	}

	/**
	 * @param directory
	 */
	public static void createDirectory(String directory) {
		String status;
		
		File dir = new File(directory);

		// Same creation and message as the two-argument form, but without joining or returning a
		// path.
		if (!dir.exists()) {
			boolean isCreated = dir.mkdirs();

			
			status = decodeString( 47, seed & 0x7c, 0) + directory +
					decodeString( 56, 9, 56) + isCreated + decodeString( 0, 0, 58);
			System.out.println(status);
		}
	}

	/**
	 * @param directory
	 * @param fileName
	 * @return String
	 */
	public static String existCheckNewFile(String directory, String fileName) {
		// The candidate path is directory, the marker from decodeString(27, 0, 12), then fileName,
		// with no check for a marker already at the end of directory.
		File file = new File(directory + decodeString( 27, 0, 12 ) + fileName); 
		boolean isExist = file.exists();

		if (isExist) {
			// the name is taken: build a numbered name and check it again
			String prefix = fileName.substring(0, fileName.lastIndexOf(decodeString( 27, 0, 11 )));
			String temp = fileName.substring(fileName.lastIndexOf(decodeString( 27, 0, 11 )), fileName.length());//확장자
			String num;
			// The counter branch runs when the first occurrence of the closing marker is the last
			// char of prefix. num is the text after the last opening marker: for an 8-char prefix
			// with the opening marker at index 4, num is prefix.substring(5, 7). num is then
			// parsed and incremented, and Integer.parseInt throws NumberFormatException if it is
			// not a decimal integer.
			if (prefix.indexOf(decodeString( 47, 0, 6 )) == prefix.length() - 1) {
				num = prefix.substring(prefix.lastIndexOf(decodeString( 47, 0, 5 )) + 1,
						prefix.lastIndexOf(decodeString( 47, 0, 6 )));
				Pattern patter = Pattern.compile(decodeString( 0, 4, 56 ));
				if (patter.matcher(num) != null) {
					// Recursion repeats until a name that does not exist is found, so the returned
					// name is the first free one in that sequence.
					fileName =
						existCheckNewFile(
							directory,
							prefix.substring(0, prefix.lastIndexOf(decodeString( 47, 0, 5 )))
								+ decodeString( 47, 0, 5 )
								+ (Integer.parseInt(num) + 1)
								+ decodeString( 47, 0, 6 )
								+ temp);
				} else {
					System.out.println(decodeString( 25, 25, -14098 ) + fileName);
					return fileName;
				}
			} else {
				// A prefix without a trailing counter gets the three-char text from
				// decodeString(27, 2, 5) before the extension, and that candidate is checked
				// again.
				fileName = existCheckNewFile(directory, prefix + decodeString( 27, 2, 5 ) + temp);
			}
		}
		return fileName;
	}

	/**
	 * @param path
	 */
	public static boolean existDirectory(String path){
		boolean retVal = false;
		File f = new File(path);
		if (f.exists()){
			 // True only when the path exists and is a directory.
			 retVal =  f.isDirectory();
		}
		return retVal;
	}

	/**
	 * @param directory
	 */
	public static List getDirectoryList(String directory) {
		List dirs = new ArrayList();

		// File.list returns null when directory is not a readable directory, and files.length then
		// throws NullPointerException. Only the bare names of subdirectories are added, not full
		// paths.
		String[] files = new File(directory).list();
		int n = files.length;
		for (int i = 0; i < n; i++) {
			File f = new File(completeFileName(directory, files[i]));
			if (f.isDirectory()) {
				dirs.add(files[i]);
			}

		}
		return dirs;
	}

	/**
	 * @param from
	 * @param to
	 */
	public static boolean moveFile(String from, String to){
		boolean isMoved = false;
		try{
			File file = new File(from);
			File toFile = new File(to);
			if (file.exists()){
				// Returns false when the source is missing or renameTo fails; renameTo's behaviour
				// across file systems depends on the platform.
				isMoved = file.renameTo(toFile);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isMoved;
	}

	/**
	 * @param fileName
	 */
	public static void removeFile(String fileName){
		String status;
		File f = new File(fileName);		
		if (f.exists()){
			// The status line, with the delete result, is printed only for a file that existed.
			boolean isDeleted = f.delete();
			status = decodeString( 87, 15, 0) + fileName +
					decodeString( 56, 9, 56) + isDeleted + decodeString( 0, 0, 58);
			System.out.println(status);
		}
	}
}
