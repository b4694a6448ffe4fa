/*
 * Checks that the StringUtil escaping pair round-trips, and the CSV field splitter on lines shaped
 * like the export.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class StringUtilTest {

	@Test
	public void addSlahesEscapesAndStripSlahesUndoesIt() {
		String text = "it's\r\n\\ \0";
		assertEquals("it\\'s\\r\\n\\\\ \\0", StringUtil.addSlahes(text));
		assertEquals(text, StringUtil.stripSlahes(StringUtil.addSlahes(text)));
		// A literal backslash followed by n or 0 must come back unchanged, not as a newline or
		// NUL.
		String path = "C:\\new\\0\\\n";
		assertEquals(path, StringUtil.stripSlahes(StringUtil.addSlahes(path)));
	}

	@Test
	public void csvFieldsSplitOnCommasOutsideQuotes() {
		// A trailing comma adds no empty field, single quotes group commas, an empty quoted field
		// stays, and escapes and the final newline are removed.
		assertEquals(Arrays.asList("a", "b"), StringUtil.getCsvFields("a,b,"));
		assertEquals(Arrays.asList("plain"), StringUtil.getCsvFields("plain"));
		assertEquals(Arrays.asList("x,y", "z"), StringUtil.getCsvFields("'x,y',z,"));
		assertEquals(Arrays.asList("+41791234567", "", "it's\nok", "outgoing"),
				StringUtil.getCsvFields("'+41791234567','','it\\'s\\nok','outgoing'\n"));
	}
}
