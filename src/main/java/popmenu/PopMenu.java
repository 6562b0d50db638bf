/*
 * Shows a vertical list of rows in a focusable PopupWindow with its top-left corner at a given
 * screen point. show rebuilds the rows from the items set earlier on each call. A tapped row
 * closes the popup and then reports its list position to the listener set with
 * setOnItemClickListener.
 */
package popmenu;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在指定的屏幕位置弹出的竖排菜单。
 */
public class PopMenu
{
	/** 菜单项点击的监听器，index是该项在setItems列表中的位置。 */
	public interface OnItemClickListener
	{
		void onItemClick(PopMenu popMenu, int index);
	}

	private final Activity activity;
	private final int widthPx;
	private final List<PopMenuItem> items = new ArrayList<PopMenuItem>();
	private OnItemClickListener onItemClickListener;
	private PopupWindow popupWindow;

	/**
	 * @param widthDp 菜单的宽度（dp）。
	 */
	public PopMenu(Activity activity, int widthDp)
	{
		this.activity = activity;
		this.widthPx = dp(widthDp);
	}

	public void setItems(List<PopMenuItem> items)
	{
		this.items.clear();
		this.items.addAll(items);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.onItemClickListener = listener;
	}

	/**
	 * 在屏幕坐标point处（菜单左上角）弹出。
	 */
	public void show(Point point)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xF0333333);
		for (int i = 0; i < items.size(); i++)
		{
			// Copied to a final local so that each click lambda keeps its own row's position.
			final int index = i;
			PopMenuItem item = items.get(i);
			TextView tv = new TextView(activity);
			tv.setText(item.getText());
			tv.setTextColor(0xFFFFFFFF);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(dp(12), dp(10), dp(12), dp(10));
			tv.setCompoundDrawablePadding(dp(8));
			if (item.getIcon() != 0)
				tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
			tv.setOnClickListener(v -> {
				// Dismissing first means the listener sees the menu already closed, so it can open
				// another popup or this one again.
				dismiss();
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(PopMenu.this, index);
			});
			layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popupWindow = new PopupWindow(layout, widthPx, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// With LEFT|TOP gravity, x and y act as offsets from the window's top-left corner, so the
		// menu's corner lands on the point.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, point.x, point.y);
	}

	public void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	private int dp(float dip)
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel: 12 dp at density 2.625 is
		// 31.5, which gives 32 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, activity.getResources().getDisplayMetrics()) + 0.5f);
	}
}
