package util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;

/**
 * Text helpers shared across the app: empty checks, number parsing with a fallback,
 * size and decimal formatting.
 */
public class StringUtils {

	/**
	 * 36 symbols, each drawn with equal chance from a SecureRandom.
	 */
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isEmpty(String str) {
		return isEmpty(str, false);
	}

	/**
	 * @param trim when true, text made only of blanks counts as empty
	 */
	public static boolean isEmpty(String str, boolean trim) {
		if (str == null)
			return true;
		// trim() drops only chars up to ' ', so a full-width space still counts as text.
		return (trim ? str.trim() : str).length() == 0;
	}

	/** Parses a (trimmed) int, or returns defaultValue for null or text that is not an int. */
	public static int parseIntOrDefault(String str, int defaultValue) {
		if (str == null)
			return defaultValue;
		try {
			// " 12 " gives 12; "12.5" or "2147483648" give defaultValue.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Parses a (trimmed) long such as a millisecond timestamp; 0 for null or bad text. */
	public static long parseLong(String str) {
		if (str == null)
			return 0;
		try {
			// 0 is also the failure value, so a real "0" cannot be told apart from bad text.
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Parses a (trimmed) double; 0 for null or bad text. */
	public static double parseDouble(String str) {
		if (str == null)
			return 0;
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Rounds to the given number of decimals (half up, or away from zero when roundUp). */
	public static double round(double value, int scale, boolean roundUp) {
		return toBigDecimal(value, scale, roundUp).doubleValue();
	}

	/** Formats with exactly the given number of decimals, e.g. 15.5 with 2 gives "15.50". */
	public static String formatDecimal(double value, int scale, boolean roundUp) {
		return toBigDecimal(value, scale, roundUp).toPlainString();
	}

	private static BigDecimal toBigDecimal(double value, int scale, boolean roundUp) {
		// Going through Double.toString makes 2.675 round to 2.68, not the binary value's 2.67; UP
		// turns 1.201 at scale 2 into 1.21. NaN or infinity throws NumberFormatException.
		return new BigDecimal(Double.toString(value)).setScale(scale, roundUp ? RoundingMode.UP : RoundingMode.HALF_UP);
	}

	/**
	 * Formats a byte count with the largest fitting unit, e.g. 1536 with 2 decimals gives
	 * "1.50KB", 20971520 with 0 decimals gives "20MB".
	 */
	public static String formatFileSize(long size, int decimals) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// Stops at TB: 2^50 bytes gives "1024TB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes have no decimals: 1000 gives "1000B".
		if (unit == 0)
			return size + units[0];
		return formatDecimal(value, decimals, false) + units[unit];
	}

	/** Number of pages needed to hold total items at perPage items a page. */
	public static int pageCount(int total, int perPage) {
		if (perPage <= 0)
			return 0;
		// Rounds up: 21 items at 10 a page give 3; 0 items give 0.
		return (total + perPage - 1) / perPage;
	}

	/** Random upper-case letters and digits of the given length. */
	public static String randomString(int length) {
		// A negative length throws here.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		return sb.toString();
	}

	/** Cuts text longer than maxLength down to its first maxLength chars; null stays null. */
	public static String truncate(String str, int maxLength) {
		// A negative maxLength on a non-null string throws from substring.
		if (str == null || str.length() <= maxLength)
			return str;
		return str.substring(0, maxLength);
	}

	/** String form of a value, "" for null. */
	public static String valueOf(Object value) {
		// Unlike String.valueOf, null gives "" rather than "null".
		return value == null ? "" : String.valueOf(value);
	}
}
