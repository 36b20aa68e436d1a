/*
 * Checks PatternUtil's wildcard matching of dotted host strings, and its check of pattern syntax.
 */
package com.lordara.license.textpattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatternUtilTest {

	/** Host patterns as the v10 licence check uses them: a licence entry against a local address. */
	@Test
	public void matchesHostPatterns() {
		assertTrue(PatternUtil.isPatternMatch("192.168.*", "192.168.10.20"));
		assertTrue(PatternUtil.isPatternMatch("10.0.0.1", "10.0.0.1"));
		// Matching starts at the beginning, so "192.168" inside the address does not count.
		assertFalse(PatternUtil.isPatternMatch("192.168.*", "10.192.168.1"));
		// A literal address must match the whole string, not only a prefix of it.
		assertFalse(PatternUtil.isPatternMatch("10.0.0.1", "10.0.0.12"));
	}

	@Test
	public void badPatternIsRejected() {
		assertTrue(PatternUtil.isRightPattern("10.0.*"));
		// An unclosed group makes isRightPattern return false, while isPatternMatch throws
		// PatternSyntaxException on an unclosed bracket.
		assertFalse(PatternUtil.isRightPattern("10.(0"));
		try {
			PatternUtil.isPatternMatch("10.[0", "10.0");
			org.junit.Assert.fail();
		} catch (PatternSyntaxException expected) {
		}
	}
}
