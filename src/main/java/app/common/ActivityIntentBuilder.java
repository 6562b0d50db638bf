package app.common;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent of the image view/preview screens: where the image is (localType), who asks
 * (from), two int options and up to six string arguments, under the EXTRA_* keys below.
 */
public class ActivityIntentBuilder {
	public static final String EXTRA_LOCAL_TYPE = "__localType__";
	public static final String EXTRA_FROM = "__from__";
	public static final String EXTRA_INT1 = "__int1__";
	public static final String EXTRA_INT2 = "__int2__";
	/** EXTRA_ARG_PREFIX + 1..6 */
	public static final String EXTRA_ARG_PREFIX = "__arg";

	public static Intent createIntent(Context context, int localType, String from, Class<?> target, int int1, int int2,
									  String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
		Intent intent = new Intent(context, target);
		intent.putExtra(EXTRA_LOCAL_TYPE, localType);
		intent.putExtra(EXTRA_FROM, from);
		intent.putExtra(EXTRA_INT1, int1);
		intent.putExtra(EXTRA_INT2, int2);
		String[] args = {arg1, arg2, arg3, arg4, arg5, arg6};
		// Keys run from __arg1 to __arg6. Null arguments are still put, so hasExtra is true for
		// all six.
		for (int i = 0; i < args.length; i++)
			intent.putExtra(EXTRA_ARG_PREFIX + (i + 1), args[i]);
		return intent;
	}
}
