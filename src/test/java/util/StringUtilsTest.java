package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	/** The chat list and the send limits show sizes this way. */
	@Test
	public void formatFileSizePicksLargestUnitWithGivenDecimals() {
		assertEquals("1023B", StringUtils.formatFileSize(1023, 2));
		assertEquals("1.50KB", StringUtils.formatFileSize(1536, 2));
		assertEquals("100MB", StringUtils.formatFileSize(100L * 1024 * 1024, 0));
	}

	/** Server numbers come as text; bad text must fall back, not throw. */
	@Test
	public void parsingFallsBackOnBadText() {
		assertEquals(7, StringUtils.parseIntOrDefault(" 7 ", -1));
		assertEquals(-1, StringUtils.parseIntOrDefault("x", -1));
		assertEquals(1700000000123L, StringUtils.parseLong("1700000000123"));
		assertEquals(0L, StringUtils.parseLong(null));
	}

	@Test
	public void decimalsAreRoundedHalfUpAndPadded() {
		assertEquals("15.50", StringUtils.formatDecimal(12.5 + 3.0, 2, false));
		assertEquals(59.97, StringUtils.round(3 * 19.99, 2, false), 0);
	}
}
