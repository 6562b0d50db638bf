/*
 * Static helpers for the mall screens, with no state shared between them. They cover an empty
 * successful server result, a blank-string test, and sizing a ListView to its full content. They
 * also map a product short name to a drawable by reflection on R.drawable, encode URL form bodies,
 * and turn a Drawable into a Bitmap.
 */
package app.intent2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Vector;

/**
 * 商城界面用到的小工具。
 */
public class ViewUtils
{
	/** 商城价格的货币符号。 */
	public static final String CURRENCY_SYMBOL = "$";

	/** 商品图标资源名的前缀：图标名为前缀加上小写的商品简称（非字母数字的字符换成"_"）。 */
	private static final String DEVICE_DRAWABLE_PREFIX = "common_mall_device_";

	/** 一个成功但没有数据的查询结果（returnValue是空的Vector）。 */
	public static DataFromServer createEmptyResult()
	{
		DataFromServer d = new DataFromServer().setSuccess(true);
		d.setReturnValue(new Vector());
		return d;
	}

	public static boolean isEmpty(String s)
	{
		// Whitespace-only text counts as empty: "  " trims to length 0 and returns true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 按各列表项的实际高度设置ListView的高度（ListView放在ScrollView中时用）。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		// Each row is measured with at most the list's current width and an unbounded height, so
		// it reports its natural height; a list that has not been laid out yet has width 0.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Passing no convertView creates a fresh view for each position, so measuring never
			// disturbs the rows on screen.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40px with 2px dividers give 120 + 2*2 = 124,
		// and an empty adapter gives 0 because of the max.
		lp.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(lp);
	}

	/**
	 * 商品简称对应的图标资源id，没有对应图标时返回默认图。
	 */
	public static int getDeviceImageResource(String deviceShortName)
	{
		if (deviceShortName != null)
		{
			try
			{
				// Example: "XL-200" becomes the field name common_mall_device_xl_200. A name with
				// no such field throws, and the exception falls through to the default picture.
				return R.drawable.class.getField(DEVICE_DRAWABLE_PREFIX
						+ deviceShortName.toLowerCase().replaceAll("[^a-z0-9]", "_")).getInt(null);
			}
			catch (Exception e)
			{
				// 没有对应的图标
			}
		}
		// Reached for a null short name and for any name whose drawable field is missing.
		return R.drawable.common_mall_default_pic;
	}

	/**
	 * 表单数据编码为"k1=v1&k2=v2"（UTF-8 URL编码）。
	 */
	public static String buildPostData(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			// Pairs come out in the map's iteration order; an empty map yields "".
			for (Map.Entry<String, String> e : params.entrySet())
			{
				if (sb.length() > 0)
					sb.append('&');
				// A null value encodes as empty, so {a=null} gives "a="; URLEncoder uses form
				// encoding, so a space becomes "+".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// UTF-8 is a standard charset on every Java platform; the exception is rethrown
			// unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// The drawable's own bitmap is returned, not a copy, so changing the result also changes
		// the drawable.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
		// pixel.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The bounds must cover the whole canvas, or the drawable paints at the wrong size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bmp;
	}
}
