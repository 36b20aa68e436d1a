/*
 * Wraps a named Logger so that messages carry a tag and a level, and builds that Logger's settings
 * from Properties. Every fixed text, including property keys, values and message fragments, is
 * rebuilt at runtime by decodeString from codeTable. The static initializer configures the default
 * name at INFO when the class loads. Each instance then gets a Logger named loggerName plus a
 * fixed suffix, and configure(String, String) later replaces that Logger's settings under the same
 * name. The level methods put a tag from convertTAG or defaultTAG in front of each message and
 * print Logger failures to standard output instead of throwing.
 */
package com.lordara.core.e2e;

import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.util.Properties;
import java.util.StringTokenizer;

public class SMLogger {
	
    /**
     * Source values for decodeString; each call reads a consecutive run starting just after index
     * 403 - offset3. Static fields initialize in text order, so this array must stay declared
     * above every field and block that calls decodeString.
     */
    private static final short[] codeTable = { 
    	51, -84, 36, 99, 702, 715, 698, 645, 718, 683, 717, 701, 708, 777, 686, 663,
    	708, 699, 724, 694, 706, 717, 701, 708, 737, 690, 688, 707, 722, 694, 711,
    	698, 710, 711, 698, 701, 728, 697, 712, 700, 714, 625, 707, 707, 707, 783, 
    	675, 707, 739, 652, 707, -17665, 19079, 3290, -9313, 9572, 679, -19079, 694, 707, 
    	710, 704, 713, 687, 709, 715, 704, 721, 712, 688, 726, 696, 709, 721, 692, 
    	747, 682, 690, 724, 700, 775, 706, 3367, -1869, -477, -2009, -13849, 733, 
    	695, 708, 715, 704, 709, 693, 710, 720, 768, 706, 721, 694, 703, 724, 694, 
    	726, 697, 712, 729, 690, 711, 714, 690, 724, 700, 775, 709, 704, 723, 702, 
    	712, 704, 704, 715, 758, 653, 767, 656, 692, 707, 718, 698, 717, 706, 694, 
    	775, 761, 699, 698, 649, 787, 702, 644, 684, 709, 707, 707, 707, 783, 675, 
    	707, 739, 652, 707, 775, 667, 707, 721, 656, 707, 758, 650, 707, 697, 739, 
    	763, 635, 779, 634, 3367, -1869, -477, -16565, 16831, -1070, 868, -13801, 
    	15179, 4000, 2406, -3821, 1494, 4784, 679, -19079, 721, 3367, -1869, -477, 
    	-16573, 645, 704, 715, 688, 660, 707, 718, 698, 717, 695, 709, 770, 648, 702, 
    	712, 696, 722, 709, 702, 765, 648, 702, 712, 714, 708, 689, 721, 762, 645, 
    	704, 715, 707, 709, 694, 775, 673, 690, 688, 707, 722, 694, 711, 741, 686, 
    	683, 717, 701, 708, 706, 702, 718, 713, 705, 702, 712, 704, 704, 715, 758, 
    	653, 767, 645, 704, 715, 707, 709, 694, 775, -13849, 15224, -13801, 15179, 
    	4000, 2406, -3821, 1494, 4784, 679, -19079, 721, 713, 738, 688, 672, 710, 
    	692, 703, 712, 704, 702, 712, 704, 704, 715, 758, 653, 767, 656, 704, 707, 
    	702, 696, 718, 694, 720, 696, 702, 782, 1911, 709, 692, 748, 681, 687, 788, 
    	706, -17665, 17955, 4806, -9705, 9572, 679, -19079, 704, 715, 770, 706, 645, 718, 
    	683, 717, 701, 708, 704, 719, 637, 704, 704, 714, 768, 683, 672, 704, 714, 
    	768, 695, 708, 699, 724, 694, 705, 747, 682, 690, 724, 700, 775, 706, 712, 
    	696, 700, 721, 695, 708, 715, 704, 709, 693, 710, 720, 695, 709, 770, 648, 
    	702, 712, 696, 722, 709, 702, 765, 648, 702, 712, 714, 708, 689, 721, 762, 
    	645, 704, 715, 707, 709, 694, 775, 686, 663, 708, 702, 711, 710, 714, 743, 
    	660, 707, 718, 698, 717, 706, 694, 706, 710, 688, 721, 719, 695, 709, 770, 
    	648, 702, 712, 696, 722, 709, 702, 765, 648, 702, 712, 714, 708, 689, 721, 
    	762, 645, 704, 715, 707, 709, 694, 775, 685, 678, 699, 704, 694, 746, 678, 
    	710, 707, 710, 702, 714, 740, 672, 704, 714, 743, 660, 707, 718, 698, 717, 
    	706, 694
    };
	/**
	 * Not final, yet it feeds the arguments of many decodeString calls (for example baseValue >>>
	 * 2 is 50, which gives a one-character result), so changing it changes those strings as well.
	 */
	private static int baseValue = 202;

	/**
	 * These initializers run after codeTable and baseValue, which they read, and before the static
	 * block, which uses their results.
	 */
	private static String defaultName = decodeString (41, -14607, 0xca & 0x3bc);
	private static String sharedSetting = decodeString (46, SMLogger.baseValue | 0xffffc614, 58);
	private static String runtimeTarget = decodeString (0, -14623, 0);
	private static String startupTarget = decodeString (9, -14623, 46);
	private static String targetSetting = decodeString (11, -14623, SMLogger.baseValue + 5);
	private static String targetOption = decodeString (17, -14615, 270);
	private static String runtimeOption;
	private static Level defaultLevel;
	static {
		decodeString (38, -14563, 365);
		runtimeOption = decodeString (47, -14640, 290);
		defaultLevel = Level.INFO;
		// Sets the default name's level, shared setting and target when the class loads; any
		// exception here is swallowed with no report.
		try {
			Properties p = new Properties ();
			// Each key is a decoded prefix followed by defaultName; the level value joins
			// defaultLevel and defaultName with a decoded separator.
			p.setProperty (decodeString (codeTable[2] - 1, baseValue | 0xffffc611, 163) + defaultName, defaultLevel + decodeString (49, -14568, 1) + defaultName);
			p.setProperty (decodeString (31, baseValue | 0xffffc611, 127) + defaultName, sharedSetting);
			p.setProperty (decodeString (33, baseValue | 0xffffc611, 287) + defaultName, startupTarget);
			p.setProperty (decodeString (33, baseValue | 0xffffc611, 287) + defaultName + decodeString (44, -14570, 89), targetSetting);
			p.setProperty (decodeString (33, baseValue | 0xffffc611, 287) + defaultName + decodeString (26, -14570, 397), targetOption);
			PropertyConfigurator.configure(p);
		} catch (Exception e) {}	
	}

	private String loggerName = "";
	private String logPath = "";
	/**
	 * Stays null until configure(String, String) or setLevel assigns it; because convertLevel
	 * never returns null, the first setLevel call always counts as a change.
	 */
	private Level level = null;
	private Logger logger = null;

	public SMLogger () {
		loggerName = defaultName;
		// Uses the same name that configure(String, String) puts into its property keys, so the
		// keys built there refer to this Logger.
		logger = Logger.getLogger (loggerName + decodeString (47, -14570, 216));
	}
	
	public SMLogger (String loggerName) {
		this.loggerName = loggerName;
		logger = Logger.getLogger (this.loggerName + decodeString (47, -14570, 216));
	}

	// Rebuilds a string from the code table: each character is derived from the previous one.
	private static String decodeString(int offset, int offset2, int offset3) {
		// The result has 51 - offset characters, so offset must stay below 51; at 51 the empty
		// array makes the first store throw. The first character comes from offset2, and each
		// later one reads codeTable from index 404 - offset3 onward, so 403 - offset3 + (50 -
		// offset) must stay inside the table. Example: offset 47 gives 4 characters, the first
		// from offset2 and three from consecutive table entries.
		int keyValue = -14524 - offset2, keyIndex = 403 - offset3;
		short[] table = codeTable;
		char[] array = new char[51 - offset];
		int i = -1, max = array.length - 1;
		if (table == null) {
			keyValue = keyIndex - max + 707;
			i = -1;
		}
		while (true) {
			i++;
			// The cast keeps only the low 16 bits, so keyValue may run outside the char range
			// between steps without any error.
			array[i] = (char) keyValue;
			if (i == max) {
				return new String(array);
			}
			keyIndex++;
			keyValue = keyValue - table[keyIndex] + 707;
		}
	 }

	/**
	 * Hands a settings file to the configurator; unlike the two-argument form, it logs nothing and
	 * catches nothing.
	 */
	public void configure (String file) {
		PropertyConfigurator.configure(file);
	}

	public void configure(String logLevel, String logPath) {
		// convertLevel runs outside the try, so a null logLevel throws NullPointerException to the
		// caller; an unknown value falls back to INFO with a warning.
		level = this.convertLevel (logLevel);
		// logPath becomes the argument, a one-character decoded separator (baseValue >>> 2 is 50),
		// then loggerName; the path property below reuses this stored value.
		this.logPath = logPath + decodeString(baseValue >>> 2, -14571, 295) + loggerName;
		try {
			Properties p = new Properties ();
			StringBuffer temp = new StringBuffer();
			temp.append(decodeString(45, -14632, 295));
			temp.append(level);
			temp.append(decodeString(43, -14565, 83));
			temp.append(this.logPath);
			temp.append(decodeString(baseValue >>> 2, -14565, 306));
			// Announces the new level and path through the Logger as it is currently configured,
			// before the properties below take effect.
			this.info(loggerName, defaultName, decodeString(42, -14623, 54), temp.toString());
			String fqcnc = loggerName + decodeString (47, -14570, 216);

			p.setProperty (decodeString(codeTable[2] - 1, baseValue | 0xffffc611, 163) + fqcnc, level + decodeString(baseValue >>> 2, -14568, 306) + fqcnc);
			p.setProperty (decodeString(31, baseValue | 0xffffc611, 127) + fqcnc, sharedSetting);
			// Unlike the static setup, this uses runtimeTarget and adds runtimeOption plus a path
			// entry made from logPath and the same suffix.
			p.setProperty (decodeString(33, baseValue | 0xffffc611, 287) + fqcnc, runtimeTarget);
			p.setProperty (decodeString(33, baseValue | 0xffffc611, 287) + fqcnc + decodeString(44, -14570, 89), targetSetting);
			p.setProperty (decodeString(33, baseValue | 0xffffc611, 287) + fqcnc + decodeString(26, -14570, 397), targetOption);
			p.setProperty (decodeString(33, baseValue | 0xffffc611, 287) + fqcnc + decodeString(44, -14570, 213), runtimeOption);
			p.setProperty (decodeString(33, baseValue | 0xffffc611, 287) + fqcnc + decodeString(46, -14570, 76), this.logPath + decodeString(47, -14570, 216));
			PropertyConfigurator.configure(p);
		} catch (Exception e) {
			// The failure is logged through this instance's own Logger and not rethrown, so the
			// earlier configuration stays in force.
			this.error (loggerName, defaultName, decodeString(40, -14623, 316), e.getMessage(), e);
		}
	}
	
	/**
	 * Matches each level against two decoded spellings with exact, case-sensitive equals, checking
	 * from OFF down to DEBUG and returning on the first hit. A null argument throws at the first
	 * equals. Anything unmatched is logged as a warning and mapped to INFO, so the result is never
	 * null.
	 */
	public Level convertLevel(String logLevel) {
		if (logLevel.equals(decodeString(46, -14594, 336)) || logLevel.equals(decodeString(baseValue >>> 2, -14572, 295))) {
			return Level.OFF;
		} else if (logLevel.equals(decodeString(46, -14594, 336)) || logLevel.equals(decodeString(baseValue >>> 2, -14573, 295))) {
			return Level.FATAL;
		} else if (logLevel.equals(decodeString(46, -14593, 346)) || logLevel.equals(decodeString(baseValue >>> 2, -14574, 295))) {
			return Level.ERROR;
		} else if (logLevel.equals(decodeString(47, -14611, 298)) || logLevel.equals(decodeString(baseValue >>> 2, -14575, 295))) {
			return Level.WARN;
		} else if (logLevel.equals(decodeString(45, -14602, 168)) || logLevel.equals(decodeString(baseValue >>> 2, -14576, 295))) {
			return Level.NOTICE;
		} else if (logLevel.equals(decodeString(47, baseValue | 0xffffc631, 400)) || logLevel.equals(decodeString(baseValue >>> 2, -14577, 290))) {
			return Level.INFO;
		} else if (logLevel.equals(decodeString(46, -14592, 5)) || logLevel.equals(decodeString(baseValue >>> 2, -14578, 290))) {
			return Level.DEBUG;
		} else {
			// The warning names the unmatched input and the INFO fallback before INFO is returned.
			StringBuffer temp = new StringBuffer();
			temp.append(decodeString(33, 3816, 237));
			temp.append(logLevel);
			temp.append(decodeString(49, 0, 148));
			temp.append(Level.INFO);
			temp.append(decodeString(43, 3816, codeTable[3] + 1));
			this.warn(loggerName, defaultName, decodeString(codeTable[2] + 1, -14623, 71), temp.toString());
			return Level.INFO;
		}
	}

	/**
	 * Produces decoded prefix + p + separator + c + separator + m + decoded closing text;
	 * StringBuffer.append writes a null part as the text null, so null arguments do not throw.
	 */
	public String convertTAG(String p, String c, String m) {
		StringBuffer temp = new StringBuffer();
		temp.append(decodeString(baseValue >>> 2, -14615, codeTable[3] + 1)); temp.append(p);
		temp.append(decodeString(49, -14617, 332)); temp.append(c);
		temp.append(decodeString(49, -14617, 332)); temp.append(m);
		temp.append(decodeString(49, -14617, baseValue & 0x17c));
		return new String (temp);
	}

	/**
	 * Every level method follows this shape: the tag is built before the try, so only a failure
	 * inside the Logger call is caught, and it is printed to standard output by its message rather
	 * than rethrown.
	 */
	public void debug (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.debug (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.debug (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.debug (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug (String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.debug (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Builds a tag from three fixed decoded parts, for callers that supply no p, c and m of their
	 * own.
	 */
	public String defaultTAG () {
		return convertTAG(decodeString(42, -14623, 373), decodeString(42, -14639, 306), decodeString(44, -14631, 342));
	}

	/**
	 * Same pattern as debug(String), at ERROR; convertTAG and configure failures also arrive
	 * through the error overloads.
	 */
	public void error (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.error (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.error (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.error(desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error (String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.error(desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Same pattern at FATAL; log(int, ...) reaches the four-argument form below with level 1.
	 */
	public void fatal (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.fatal (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void fatal (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.fatal(desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void fatal (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.fatal (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void fatal (String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.fatal (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Returns the first token of query, skipping leading delimiters as StringTokenizer does. An
	 * empty or all-delimiter query makes nextToken throw NoSuchElementException, which is logged
	 * as an error, and the query comes back unchanged.
	 */
	public String getKey (String query) {
		String key = query;
		try {
			StringTokenizer st = new StringTokenizer (query, decodeString(49, -14582, 317));
			key = st.nextToken ();
		} catch (Exception e) {
			this.error (loggerName, defaultName, decodeString(43, -14627, 107), e.getMessage(), e);
		}
		return key;
	}
	
	public void info (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.info (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.info (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
		
	public void info (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.info (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info (String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.info (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Maps numeric levels: 0 drops the message, and 1 to 6 go to fatal, error, warn, notice, info
	 * and debug in that order. Any other value, negatives included, first logs a warning naming
	 * the number and DEBUG, then logs the message at DEBUG. Example: level 9 gives one warning
	 * followed by one debug entry.
	 */
	public void log (int level, String p, String c, String m, String message) {
		switch (level) {
			case 0 :
				break;
			case 1 :
				this.fatal (p, c, m, message);
				break;
			case 2 :
				this.error (p, c, m, message);
				break;
			case 3 :
				this.warn (p, c, m, message);
				break;
			case 4 :
				this.notice (p, c, m, message);
				break;
			case 5 :
				this.info (p, c, m, message);
				break;
			case 6 :
				this.debug (p, c, m, message);
				break;
			default :
				StringBuffer temp = new StringBuffer();
				temp.append(decodeString(46, 3816, 220));
				temp.append(level);
				temp.append(decodeString(39, -14565, 147));
				temp.append(Level.DEBUG);
				temp.append(decodeString(43, 3816, 353));
				this.warn(this.loggerName, defaultName, decodeString(46, -14632, 93), temp.toString());
				this.debug (p, c, m, message);
		}
	}

	/**
	 * NOTICE sits between WARN and INFO here, matching convertLevel and log level 4.
	 */
	public void notice (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.notice (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.notice (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.notice (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.notice(desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Compares the new level with the stored one by reference, which works because convertLevel
	 * returns the Level constants. Only when they differ does it log the old and new level at
	 * INFO, then store and apply the new one. The message is written before logger.setLevel, so
	 * whether it appears depends on the old threshold.
	 */
	public void setLevel (String logLevel) {
		Level currentLevel = this.convertLevel (logLevel);
		try {
			if (level != currentLevel) {
				StringBuffer temp = new StringBuffer();
				temp.append(decodeString(45, 3816, 322));
				temp.append(level);
				temp.append(decodeString(49, 372, 108));
				temp.append(currentLevel);
				temp.append(decodeString(43, 3816, codeTable[3] + 1));
				this.info(loggerName, defaultName, decodeString(41, -14639, 331), temp.toString());
				// The field is updated before logger.setLevel, so if that call throws, the field
				// already holds the new value while the exception is only printed.
				level = currentLevel;
				logger.setLevel(level);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
    
	public void warn (String message) {
		String desc = defaultTAG() + message;
		try {
			logger.warn (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn (String p, String c, String m, String message) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.warn (desc);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn (String p, String c, String m, String message, Throwable t) {
		String desc = convertTAG(p, c, m) + message;
		try {
			logger.warn (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Last of the warn overloads; like the others, it uses defaultTAG when no p, c and m are
	 * given.
	 */
	public void warn (String message, Throwable t) {
		String desc = defaultTAG() + message;
		try {
			logger.warn (desc, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
