package app.voice;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The "n new messages" balloon over a chat list (a TextView of the screen): counts messages that
 * arrived while the list was not at its end; tapping it calls onBadgeClick and clears it.
 */
public abstract class UnreadBadge
{
	private final TextView badgeView;
	private int count = 0;

	public UnreadBadge(Activity activity, int badgeViewId)
	{
		// The id must name a TextView in the activity's layout, or the cast or the listener call
		// fails.
		badgeView = (TextView) activity.findViewById(badgeViewId);
		badgeView.setOnClickListener(v -> {
			// The click handler runs first; only then does the count go back to zero and the
			// balloon hide.
			onBadgeClick();
			reset();
		});
		// Starts hidden, with a count of zero.
		reset();
	}

	protected abstract void onBadgeClick();

	public void increment(int n)
	{
		count += n;
		badgeView.setText(String.valueOf(count));
		badgeView.setVisibility(View.VISIBLE);
	}

	public void reset()
	{
		count = 0;
		badgeView.setVisibility(View.GONE);
	}
}
