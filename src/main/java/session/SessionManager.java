package session;

import android.app.Activity;

import com.selsatec.mall.MallContext;

/**
 * Ties a mall screen to the mall's run-time context.
 */
public class SessionManager
{
	private final Activity activity;

	public SessionManager(Activity activity)
	{
		this.activity = activity;
	}

	public void init()
	{
		// Hands this activity to the mall context found through the same activity.
		MallContext.getContextProvider(activity).getMallContext().onActivityReady(activity);
	}
}
