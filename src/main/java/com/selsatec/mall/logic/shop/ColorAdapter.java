/*
 * Supplies one row per Color entry from the list passed in, each row showing the color's
 * description and keeping the Color object as the label's tag. The row at position 0 is drawn with
 * the selected-color drawable as the initial choice. Rows are reused through a small holder stored
 * in the view's tag, which also remembers the layout's own background so a reused row can be set
 * back to it.
 */
package com.selsatec.mall.logic.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.chat.R;
import com.selvanor.mall.shop.dto.Color;

import java.util.List;

/**
 * 颜色列表适配器
 *
 */
public class ColorAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private int layoutResId = 0;
	/**
	 * Raw list whose entries are cast to Color; getCount reads its size directly, so it has to be
	 * set before the adapter is attached.
	 */
	private List colors = null;

	public ColorAdapter(Context context, List colors, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutId;
		this.colors = colors;
	}

	public int getCount() {
		return this.colors.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// 创建View方法
	public View getView(int position, View convertView, ViewGroup parent) {
		// Text, tag and background are set when a row is inflated, and set again for this
		// position when a recycled convertView is reused.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			ColorViewHolder holder = new ColorViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.common_mall_shop_layout_good_detail_girdview_item_radio);
			// Captures the inflated layout's original background before any selection drawable is
			// applied, so reused rows at other positions can get it back.
			holder.background = convertView.getBackground();
			convertView.setTag(holder);

			if (null != colors) {
				Color color = (Color) colors.get(position);
				holder.label.setText(color.getColor_desc());
				holder.label.setTag(color);
			}
			if (0 == position) {// 颜色选中初始化
				convertView
						.setBackgroundDrawable(convertView.getResources()
								.getDrawable(
										R.drawable.common_good_detail_color_selected));
			}

		} else {
			ColorViewHolder holder = (ColorViewHolder) convertView.getTag();
			if (null != colors) {
				Color color = (Color) colors.get(position);
				holder.label.setText(color.getColor_desc());
				holder.label.setTag(color);
			}
			// A reused row may have shown position 0 before, so its background is reset on every
			// bind: the selected drawable for position 0, the saved original for any other
			// position.
			convertView.setBackgroundDrawable(0 == position ? convertView.getResources()
					.getDrawable(R.drawable.common_good_detail_color_selected) : holder.background);
		}
		return convertView;
	}

	static class ColorViewHolder {
		public TextView label;
		public Drawable background;
	}
}
