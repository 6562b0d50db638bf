/*
 * Finds the last element that a progression from start by step reaches without passing end, using
 * remainders kept non-negative.
 */
package util.range;

public abstract class RangeUtils {
	private static final int offsetModulo(int i, int i2, int i3) {
		// Reducing both values first keeps their difference within one modulus, so the subtraction
		// cannot overflow.
		return positiveRemainder(
				positiveRemainder(i, i3) - positiveRemainder(i2, i3), i3);
	}

	private static final long offsetModuloLong(long j, long j2, long j3) {
		return positiveRemainderLong(
				positiveRemainderLong(j, j3) - positiveRemainderLong(j2, j3),
				j3);
	}

	public static final int lastInProgression(int i, int i2, int i3) {
		if (i3 > 0) {
			// Example: start 1, end 9, step 3 gives offsetModulo(9, 1, 3) = 2, so the result is 7
			// (1, 4, 7). A start already at or past end returns end.
			return i >= i2 ? i2 : (i2 - offsetModulo(i2, i, i3));
		} else if (i3 < 0) {
			return i <= i2 ? i2 : (offsetModulo(i, i2, -i3) + i2);
		} else {
			throw new IllegalArgumentException("Step is zero.");
		}
	}

	public static final long lastInProgressionLong(long j, long j2, long j3) {
		if (j3 > 0) {
			return j >= j2 ? j2 : (j2 - offsetModuloLong(j2, j, j3));
		} else if (j3 < 0) {
			return j <= j2 ? j2 : (offsetModuloLong(j, j2, -j3) + j2);
		} else {
			throw new IllegalArgumentException("Step is zero.");
		}
	}

	private static final int positiveRemainder(int i, int i2) {
		// Java's % keeps the sign of the dividend, so -1 % 3 is -1, which is shifted here to 2.
		i %= i2;
		return i >= 0 ? i : i + i2;
	}

	private static final long positiveRemainderLong(long j, long j2) {
		j %= j2;
		return j >= 0 ? j : j + j2;
	}
}
