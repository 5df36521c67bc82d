/*
 * Checks that StringUtils ltrim and rtrim strip only leading or only trailing whitespace, tabs and
 * newlines included. It also checks that initCap capitalizes each word, lowers the rest and keeps
 * runs of spaces.
 */
package oracle.dbtools.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void trimsAndCapitalizes() {
		assertEquals("a b  ", StringUtils.ltrim(" \t a b  "));
		assertEquals("  a b", StringUtils.rtrim("  a b \n"));
		assertEquals("Type Body", StringUtils.initCap("tYPE bODY"));
	}

	@Test
	public void initCapsLowercaseWordsAndKeepsDoubleSpaces() {
		assertEquals("All Lower  Case", StringUtils.initCap("all lower  case"));
	}
}
