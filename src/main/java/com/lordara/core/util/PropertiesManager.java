package com.lordara.core.util;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class PropertiesManager {

	private static final short[] encodedData = {43, 49, 52, -55, -217, -279, -272, -341, -221, -295, -245, -294, -277, -348, -197, -279, -285, -279, -299, -278, -283, -279, -291, -267, -278, -275, -306, -271, -273, -275, -301, -275, -279, -269, -284, -277, -270, -341, -236, -245, -294, -277, -275, -275, -287, -351, -197, -279, -299, -263, -278, -350, -280, -280, -278, -283, -279, -291, -267, -278, -275, -306, -261, -293, -273, -277, -294, -277, -285, -259, -291, -276, -288, -282, -277, -296, -286, -280, -280, -280, -11820, -3240, -288, 14228, -14532, -480, 3220, -3248, 13640, -15342, -941, -4357, -252, 19506, -221, -295, -245, -294, -277, -348, -197, -279, -299, -263, -278, -303, -214, -278, -283, -279, -291, -267, -278, -291, -284, -266, -363, -215, -278, -280, -278, -266, -280, -363, -193, -302, -272, -269, -291, -275, -287, -337, -280, -280, -278, -283, -279, -291, -267, -278, -291, -284, -266, -363, -236, -245, -294, -277, -275, -275, -287, -351, -245, -243, -283, -282, -272, -341, -280, -280, -341, -236, -245, -294, -277, -275, -275, -287, -351, -211, -271, -290, -334, -280, -280, -260, -283, -288, -322, -3220, 17168, -16020, -2996, -1092, -2548, 21256, -21256, 1169, 19247, -14375, -676, -5589, -252, 19506};
	private static int seed  = 12;

	// 인코딩된 문자열을 복원한다. 각 문자는 이전 문자에 배열 값과 고정값을 더해 구한다.
	private static String decodeString(int offset, int length, int add) {
		short[] data = encodedData;
		int STARTING_SHIFT = 178 - offset;
		int size = length + 1;
		int BASE_VALUE = -14476 - add;
		int ARRAY_SIZE = 280;
		char[] chars = new char[size];
		int j = 0;
		if (data == null) {
			j = 0;
			BASE_VALUE = STARTING_SHIFT + BASE_VALUE + ARRAY_SIZE;
		}
		int i = STARTING_SHIFT;
		int c = BASE_VALUE;
		while (true) {
			i++;
			chars[j++] = (char)c;
			if (j == size) {
				return new String(chars);
			}
			c = c + data[i] + ARRAY_SIZE;
		}
	}

	private PropertiesReloader reloader;

	private File propertyFile;

	private volatile Properties properties;

	private PropertiesOutCycle outCycle = null;
	/**
	 * Defaults to 60000 ms, one minute. It is replaced from the file on each read.
	 */
	private long reloadInterval = 60*1000L;
	private boolean autoReload = false;
	private long lastModified = -1;
	private volatile boolean readFinished = false;
	private String filePath = null;
	private String charSet = null;
	private String backupDirectory = null;
	private boolean skipLog = false;
	private ConfigStore groups = new ConfigStore();
	private boolean loadStarted = false;
	
	
	/**
	 *  서비스가 종료될 때 실행..
	 */
	public void close() {
		try {
			// Interrupting the reloader wakes it from its sleep, which ends its loop.
			if (reloader != null) {
				reloader.interrupt();
				System.out.println(filePath + decodeString(171, 11, -14508));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks callers while a load is running by polling every 100 ms, at most 50 times, so a
	 * caller waits about 5 seconds at most. Afterwards readFinished is forced to true, so later
	 * calls return at once even if the load is still going. An interrupt ends the wait early and
	 * is swallowed.
	 */
	private void awaitLoaded() { 
		if (!readFinished) {
			int i = 0;
			try {
				while (true) {
					// i cannot reach 1000 within the 50-pass limit, so this prints only on the
					// first pass.
					if (i % 1000 == 0) {
						System.out.println(decodeString(73, seed | 0x10, -14522) + i);
					}
					i++;
					Thread.sleep(100);
					if (readFinished || i >= 50) {
						break;
					}
				} 
			} catch (InterruptedException ie) {
			}
			readFinished = true;
		}
	}

	/**
	 * 설정파일 변경된 그룹 Properties를 되돌려준다.
	 *
	 * @return HashMap
	 */
	public HashMap getGroupProperties() {
		awaitLoaded();
		synchronized (groups) {
			return groups.getSections();
		}
	}

	/**
	 * 설정파일 변경된 그룹 Properties중 group에 해당하는 Properties를 되돌려준다.
	 *
	 * @param group 해당 그룹이름
	 * @return HashMap
	 */
	public HashMap getGroupProperties(String group) {
		awaitLoaded();
		synchronized (groups) {
			return groups.getSection(group);
		}
	}

	/**
	 * 설정파일 변경된 그룹 Properties중 list에 해당하는 ListProperties를 되돌려준다.
	 *
	 * @param list 해당 그룹이름
	 * @return HashMap
	 */
	public HashMap getListProperties(String list) {
		awaitLoaded();
		synchronized (groups) {
			return groups.getGroup(list);
		}
	}

	/**
	 * 설정파일 변경된 list형 Properties중 list에 해당하는 Properties중 key에 해당하는 Property를 리턴
	 *
	 * @param list 해당 그룹이름
	 * @param key 해당 property의 key값
	 * @return String
	 */
	public String getListProperty(String list, String key) {
		awaitLoaded();
		synchronized (groups) {
			return groups.getNested(list, key);
		}
	}

	/**
	 * 설정파일에서 로딩된 모든 Properties를 리턴
	 *
	 * @return Properties
	 */
	public Properties getProperties() {
		awaitLoaded();
		return properties;
	} 

	/**
	 * 설정파일에서 로딩된 모든 Properties 중 해당 key값 프로퍼티 값을 되돌려준다.
	 *
	 * @param key 프로퍼티의 key값
	 * @return String
	 */
	public String getSingleProperty(String key) {
		awaitLoaded();
		synchronized (groups) {
			return groups.getValue(key);
		}
	}

	/**
	 * 설정파일에서 listGroup에 해당하는 property들을 key값을 기준으로 sorting된 상태로 순서대로 되돌려준다.
	 *
	 * @param listGroup 리스트형태로 구성된 프로퍼티 그룹 이름
	 * @return Object[]
	 */
	public Object[] getSortListProperties(String listGroup) {
		awaitLoaded();
		// Returns only the list group's keys, sorted. The values must be looked up separately.
		Object[] sortArray;
		synchronized (groups) {
			sortArray = groups.getGroup(listGroup).keySet().toArray();
		}
		Arrays.sort(sortArray, CollectionUtil.keyStringSort);
		return sortArray;
	}

	/**
	 * 프로퍼티 설정파일을 설정된 filePath를 기준으로 로딩을한다. 내부적으로 설정된 reloadInterval (기본 60000ms) 을 기준으로
	 * 설정파일을 비교하여 변경이 된 경우 설정파일 전체를 다시 로딩한다.
	 * 로딩이 끝난후에는 변경된 항목들을 설정된 group별로 + list형태까지 분류정리를 다시한다. 이 때 로딩이 이루어진다면 콘솔에 그
	 * 사실이 다 출력이 된다.
	 *
	 */
	public synchronized void load() {
		// Only the first successful call starts the reloader. loadStarted stays false when the
		// file is missing, so a later call can try again.
		if (!loadStarted) {
			propertyFile = new File(filePath);
			if (propertyFile.isFile() && propertyFile.exists()) {
				// 설정파일 리로딩..
				reloader = new PropertiesReloader();
				// 데몬으로 만든다고 설정하고.
				reloader.setDaemon(true);
				reloader.start();
				loadStarted = true;
				System.out.println(filePath +
						decodeString(85, seed, -14508));
			} else {
				System.out.println(filePath +
						decodeString(99, seed + 2, -14508));
			}
		} else {
			System.out.println(decodeString(0, 15, 0));
		}

	}

	/**
	 * 프로퍼티 설정파일을 설정된 filePath를 기준으로 로그매니저 설정 로딩을 제외한 로딩을한다. 내부적으로 설정된 reloadInterval
	 * (기본 60000ms) 을 기준으로 설정파일을 비교하여 변경이 된 경우 설정파일 전체를 다시 로딩한다.
	 * 로딩이 끝난후에는 변경된 항목들을 설정된 group별로 + list형태까지 분류정리를 다시한다. 이 때 로딩이 이루어진다면 콘솔에 그
	 * 사실이 다 출력이 된다.
	 *
	 */
	public void loadLogSkip() {
		// skipLog stays true, so later reloads by the reloader also skip logger configuration.
		skipLog = true;
		load();
	}

	/**
	 * 프로퍼티 설정파일을 설정된 filePath를 기준으로 로딩한다. 이 때 리로더는 따로 동작을 하지않고 로딩을 1회시킨다는 개념이다.
	 *
	 */
	public void passivityLoad() {
		propertyFile = new File(filePath);
		if (propertyFile.isFile() && propertyFile.exists()) {
			long newLastModified = propertyFile.lastModified();
			System.out.println(decodeString(seed | 0x21, 26, -14588));
			System.out.println(decodeString(seed & 0x17, seed & 0x17, -14567) + lastModified + decodeString(seed | 0xa3, (seed | 0xa3) & 0x14, ((seed | 0xa3) & 0x14) | 0xffffc741) + newLastModified + decodeString(19, 0, -14569) + propertyFile.getName());
			// lastModified starts at -1, so the first call always reads. Later calls re-read only
			// when the file's timestamp has moved forward.
			if (lastModified < newLastModified) {
				FileInputStream propertyFileStream = null;
				try {
					// Makes getters wait in awaitLoaded while properties and groups are being
					// replaced.
					readFinished = false;
					System.out.println(decodeString(19, 0, -14567) +
							filePath +
							decodeString(seed | 0x82, seed + 5, (seed + 5) | 0xffffc706));
					propertyFileStream = new FileInputStream(propertyFile);
					// A new Properties object is built on each read. A reference taken earlier
					// from getProperties keeps the old contents after a reload.
					Properties loaded = new Properties();
					loaded.load(propertyFileStream);
					properties = loaded;
					if (!skipLog) {
						PropertyConfigurator.configure(properties);
					}
					// autoReload is assigned before the interval is parsed. It keeps its new value
					// even when parsing fails and the interval falls back to 60000 ms.
					try {
						autoReload =
							decodeString(106, seed >>> 2, -14592)
							.equalsIgnoreCase(properties.getProperty(decodeString(160, 18, -14588)));
						reloadInterval = Long.parseLong(properties.getProperty(decodeString(seed | 0x71, 19, -14588), decodeString(103, 4, -14530)));
					} catch (Exception e) {
						reloadInterval = 60*1000L;
					}
					synchronized (groups) {
						groups.clear();
						groups.load(properties, charSet);
						groups.build();
					}
					System.out.println(decodeString(19, 0, -14567) +
							filePath +
							decodeString(19, 15, -14569));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when reading fails, so waiting getters are released.
					readFinished = true;
					if (propertyFileStream != null) {
						try {
							propertyFileStream.close();
						} catch (IOException e1) {
						}
					}
				}
				// A backup copy is made only after a changed file was read, and only when a
				// non-blank backup directory is set.
				if (backupDirectory != null && backupDirectory.trim().length() > 0) {
					String backupFileName = FileUtil.backupFileName(
							FileUtil.completeFileName(backupDirectory, propertyFile.getName()));
					FileUtil.backupFile(filePath, backupFileName);
				}
				// Set after the attempt whether or not it succeeded. A file that failed to parse
				// is not read again until its timestamp changes.
				lastModified = newLastModified;
			}
			// Called on every pass where the file exists, including passes where nothing changed.
			if (outCycle != null) {
				outCycle.confirmFirst();
				outCycle.confirmSecond();
			}
		} else {
			System.out.println(filePath +
					decodeString(99, seed + 2, -14508));
		}
	}

	/**
	 * 로그매니저 설정 로딩 여부를 지정하고 설정파일을 1회 로딩한다.
	 *
	 */
	public void read(boolean skipLog) {
		// The flag persists and applies to every later reload as well.
		this.skipLog = skipLog;
		passivityLoad();
	}
	/**
	 * 프로퍼티가 설정된 파일의 백업디렉토리를 설정한다.
	 *
	 */
	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}

	/**
	 * 설정파일에서 그룹간 Properties를 분류가 될 때의 기준이 되는 property의 “키워드”에 대해 속성값을 수정한다.
	 * @param startKeyWord property key값의 시작키워드
	 * @param endKeyWord property key값의 종료키워드
	 */
	public void setGroupAttributyKeyWord(String startKeyWord, String endKeyWord) {
		groups.setKeys(startKeyWord, endKeyWord);
	}

	/**
	 * 설정파일에서 list Group로 인식하기 위한 키워드를 설정한다.
	 * @param altListMarkers 등록/변경할 List 그룹 키워드 리스트
	 */
	public void setListAttributesKeyWord(String[] altListMarkers) {
		groups.setAltMarkers(altListMarkers);
	}

	/**
	 * 설정파일에 설정된 Interval 마다 다시 로딩하면서 속성값이 변화된 Properties를 리턴할 때 리로딩이 시작됨을 알리기 위한 아웃싸이클을 설정한다.
	 *
	 * @param outCycle 프로퍼티매니저의 리로딩이 시작되었음을 프로퍼티 리로딩을 주기로 시작되기 때문에
	 *                전혀 다른 로직에서도 그 사실을 알기위해서는 아웃싸이클을 적용하는것이 좋다.
	 */
	public void setPropertiesOutCycle(PropertiesOutCycle outCycle) {
		this.outCycle = outCycle;
	}

	/**
	 * 설정된 프로퍼티파일의 캐릭터셋을 설정한다.
	 *
	 * @param propertyCharSet 파일의 캐릭터셋
	 */
	public void setPropertyCharSet(String propertyCharSet) {
		charSet = propertyCharSet;
	}

	/**
	 * 설정파일의 풀패스를 구성한다.
	 *
	 * @param prpertyFilePath 설정파일 풀패스
	 */
	public void setPropertyFilePath(String prpertyFilePath) {
		filePath = prpertyFilePath;
	}

	/**
	 * 디버깅의 목적으로 읽어들인 설정파일 내용에 대한 문자열을 리턴시킨다.
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		awaitLoaded();
		synchronized (groups) {
			return groups.toString();
		}
	}

	/**
	 * Background thread bound to the enclosing manager. Each pass sleeps for the manager's current
	 * reloadInterval, so an interval read from the file applies from the next pass.
	 */
	final class PropertiesReloader extends Thread {
		private static final short[] encodedData = {23, 82, -35, 60, -783, -820, -816, -828, -804, -815, -828, -821, -803, -900, -773, -782, -831, -814, -885, -765, -797, -807, -830, -821, -814, -18969, 17267, -15052, -4842, 6508, -9682, -789, 18969, -831, -791, -843};

		// 인코딩된 고정 길이(33자) 문자열을 복원한다. 인자는 사용하지 않는다.
		private static String decodeString(int offset, int length, int add) {
			short[] data = encodedData;
			char[] chars = new char[33];
			int c = 80;
			int i = 4;
			int j;
			short shift;
			if (data == null) {
				c = 33;
				shift = 80;
				j = 0;
			} else {
				chars[0] = (char)c;
				j = 1;
				shift = data[i];
			}
			while (true) {
				i++;
				c = c + shift + 817;
				chars[j++] = (char)c;
				if (j == 33) {
					break;
				}
				shift = data[i];
			}
			return new String(chars);
		}

		private PropertiesManager owner;

		private PropertiesReloader() {
			super();
			this.owner = PropertiesManager.this;
		}


		@Override
		public final void run() {
			try {
				// The do-while reads the file at least once, even with autoReload off. The loop
				// repeats only while autoReload is true and the thread is not interrupted. An
				// interrupt during sleep ends it through the catch.
				do {
					owner.passivityLoad();
					Thread.sleep(owner.reloadInterval);
				} while (owner.autoReload && !Thread.interrupted());
				System.out.println(decodeString(0, 0, 0) + owner.autoReload);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
