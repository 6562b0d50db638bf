/*
 * Holds the views of one chat row. They are found once when the row is inflated and kept as the
 * view's tag, so later binds skip findViewById. It also keeps the row's click listeners, so
 * getView can reset their positions when the row is reused. Fields stay null when the layout lacks
 * that view or the row is of type 90 or 91.
 */
package app.chat.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MessageViewHolder
{
	public TextView timeText;

	public ViewGroup contentLayout;
	public TextView contentText;
	public ImageView contentIcon;
	public TextView contentDesc;

	public int msgType = 0;
	public ImageView sendFailIcon = null;
	public ImageView avatarView = null;
	public TextView nameText = null;
	public View.OnClickListener contentClickListener = null;
	public View.OnClickListener quoteClickListener = null;
	public View.OnClickListener avatarClickListener = null;
	public View.OnClickListener resendClickListener = null;

	/**
	 * Quote相关
	 */
	public View quoteLayout = null;
	public ImageView quoteTypeIcon = null;
	public View quoteIconLayout = null;

	/**
	 * 辅助发送状态布局
	 */
	public View secondaryStatusLayout = null;
	public TextView secondaryHintText = null;

	public ImageView giftView;
	public TextView contactTypeText;
	public ProgressBar progressBar;
}
