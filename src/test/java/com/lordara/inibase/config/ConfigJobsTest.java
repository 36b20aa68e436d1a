/*
 * Writes small properties files into a per-test folder and checks the settings readers on them:
 * typed getters and defaults of PropertyConfig, the wrapping of a bad number in ConfigException,
 * the Properties helpers, and the reload-on-change cache of PropertiesConfiguration.
 */
package com.lordara.inibase.config;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;
import com.lordara.inibase.misc.PropertiesConfiguration;
import com.lordara.inibase.misc.PropertiesHelper;
import com.lordara.inibase.misc.PropertyUtil;

/** The settings readers on files the test writes. */
public class ConfigJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        return TestFiles.write(tmp.getRoot(), name, text.getBytes("ISO-8859-1"));
    }

    @Test
    public void propertyConfigReadsTypedValuesAndReportsBadOnes() throws Exception {
        // 9000000000 is beyond int range and needs getLong; flag=TRUE checks that upper case still
        // reads as true; bad=x1 is not a number.
        File f = write("a.properties", "name=mail\ncount=42\nbig=9000000000\nflag=TRUE\nbad=x1\n");
        Config config = new PropertyConfig(f.getPath());
        assertEquals("mail", config.get("name"));
        assertEquals(42, config.getInt("count"));
        assertEquals(9000000000L, config.getLong("big"));
        assertTrue(config.getBoolean("flag"));
        // The String-default overload is called through PropertyConfig; a missing key gives the
        // default.
        assertEquals("dflt", ((PropertyConfig) config).get("missing", "dflt"));
        assertNull(config.get("missing", new Object[] {"x"}));
        // a file that is not found, asked for twice after a file was loaded
        assertNull(new PropertyConfig("absent.properties").get("absent"));
        assertNull(new PropertyConfig("absent.properties").get("absent"));
        try {
            config.getInt("bad");
            fail("a non-number must raise ConfigException");
        } catch (ConfigException expected) {
            assertTrue(expected.getCause() instanceof NumberFormatException);
        }
    }

    @Test
    public void helpersAndReloadingConfiguration() throws Exception {
        Properties p = new Properties();
        p.setProperty("n", "7");
        p.setProperty("on", "true");
        PropertiesHelper helper = new PropertiesHelper(p);
        assertEquals(7, helper.getInt("n"));
        assertEquals(5, helper.getInt("absent", 5));
        assertTrue(helper.getBoolean("on"));
        assertTrue(helper.getBoolean("absent", true));
        assertEquals(7, PropertyUtil.getInt(p, "n", 0));
        assertEquals("d", PropertyUtil.getString(p, "absent", "d"));

        File f = write("c.properties", "k=v1\n");
        PropertiesConfiguration conf = new PropertiesConfiguration();
        Properties first = conf.configFileCompare(f.getPath());
        assertEquals("v1", first.getProperty("k"));
        // Unchanged file: the very same cached Properties object comes back.
        assertSame(first, conf.configFileCompare(f.getPath()));
        write("c.properties", "k=v2\n");
        // Moving the modification time 5 s ahead makes the change visible even if the rewrite
        // lands within the file system's timestamp resolution.
        f.setLastModified(f.lastModified() + 5000);
        assertEquals("v2", conf.configFileCompare(f.getPath()).getProperty("k"));
    }
}
