/*
 * Checks that the core logger stays silent until its switch and logger are set, and then passes
 * only the messages its level allows. It also checks that stack traces reach that logger, that
 * turning change mode off and on leaves the provider registered, and that SMLogger and
 * IniPluginLogger take their calls and levels. The logging configuration is global, so reset()
 * clears it after every test to keep one test's appenders and levels out of the next.
 */
package com.lordara.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.core.e2e.IniPluginLogger;
import com.lordara.core.e2e.SMLogger;
import com.lordara.core.util.LogUtil;
import com.lordara.inibase.logger.Appender;
import com.lordara.inibase.logger.BasicConfigurator;
import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;

/** The core logger switch and version calls, SMLogger and IniPluginLogger. */
public class LoggingJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stores each event as the level, a space and the message, plus " !" and the throwable's
	 * message when there is one, so tests can match lines by prefix and suffix.
	 */
	static class Capture implements Appender {
		final List<String> lines = new ArrayList<String>();

		public void doAppend(Logger logger, Level level, String message, Throwable t) {
			lines.add(level + " " + message + (t == null ? "" : " !" + t.getMessage()));
		}

		public void close() {
		}
	}

	@After
	public void reset() {
		BasicConfigurator.resetConfiguration();
	}

	@Test
	public void coreLoggerFollowsItsSwitchAndLevel() {
		Capture capture = new Capture();
		Logger logger = Logger.getLogger("core-test");
		logger.addAppender(capture);
		logger.setAdditivity(false);
		logger.setLevel(Level.WARN);

		INISAFECore.isCoreLog = false;
		INISAFECore.CoreLogger(INISAFECore.ERROR, "before switch");
		assertTrue(capture.lines.isEmpty());
		INISAFECore.setCoreLogger(logger);
		INISAFECore.CoreLogger(INISAFECore.ERROR, "boom");
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "hidden by level");
		// Of these three calls only the ERROR one is captured: DEBUG is below WARN and 9 matches
		// no level, which gives the count of one.
		INISAFECore.CoreLogger(9, "no such level");
		assertEquals(1, capture.lines.size());
		assertTrue(capture.lines.get(0).startsWith("ERROR ") && capture.lines.get(0).endsWith("boom"));

		// The trace is logged at ERROR with the exception's class and message first, and it is the
		// second line captured.
		LogUtil.writeStackTrace(INISAFECore.CoreLogger, new IllegalStateException("trace me"));
		assertTrue(capture.lines.get(1).startsWith("ERROR java.lang.IllegalStateException: trace me"));

		INISAFECore.setChangeMode(false);
		INISAFECore.setChangeMode(true);
		assertNotNull(java.security.Security.getProvider(INISAFECore.getProviderName()));
		assertNotNull(INISAFECore.getVersion());
	}

	/** Their settings reach the library under keys the code keeps hidden: only what the code itself does is tested. */
	@Test
	public void smLoggerAndPluginLoggerTakeTheirLevels() throws Exception {
		SMLogger sm = new SMLogger("unit");
		sm.info("pkg", "Cls", "run", "hello");
		sm.error("pkg", "Cls", "run", "failed", new RuntimeException("cause"));

		IniPluginLogger.init("4", tmp.getRoot().getPath());
		assertTrue(IniPluginLogger.isNotice());
		assertTrue(IniPluginLogger.isWarn());
		assertFalse(IniPluginLogger.isInfo());
		assertFalse(IniPluginLogger.isDebug());
	}
}
