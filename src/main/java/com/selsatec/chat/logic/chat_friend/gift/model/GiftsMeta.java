/*
 * Holds the catalogue of gifts as an ordered map from identifier to Gift, filled by loadDatas from
 * a server JSON array of rows, plus a flag recording that a load produced data. Static helpers
 * turn a gift's drawable name into an Android resource id and show that image in an ImageView. The
 * catalogue and the image helpers share no state.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import resource.ResourceFinder;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftDialog;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Vector;

import util.OrderedMap;

public class GiftsMeta
{
	private static final String TAG = GiftsMeta.class.getSimpleName();

	/*** 礼品数据信息
	 *   key = 礼物的id
	 *   value = {@link Gift}对象 */
	private OrderedMap giftsData = new OrderedMap();
	/** giftsData对象数据是否已让加载过了，不是初始化，而是从服务端加载过 */
	private boolean hasLoaded = false;

	public GiftsMeta() {}

	/**
	 * 根据指定的礼物图片资源文件名找到它的资源id.
	 *
	 * @param drawableName 图片资源文件名
	 * @return 返回该图片的id，出错时返回 -1
	 */
	public static int getGiftDrawableId(String drawableName)
	{
		// Looks up the drawable by name within the app's own package, using the package of the
		// generated R class; any exception during lookup yields -1.
		try
		{
			ResourceFinder finder = new ResourceFinder();
			finder.setPackageName(R.class.getPackage().getName());
			return finder.findDrawableId(drawableName);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * 同步从服务器取到礼品数据信息.
	 *
	 * @return 礼品信息数据
	 */
	private static DataFromServer queryGiftsData()
	{
		return HttpRestHelper.queryGifts();
	}

	/**
	 * 显示对应礼物的图片.
	 *
	 * @param context 上下文
	 * @param iv 用于显示礼物图标的imageview
	 * @param drawableName 显示礼物图片的drawable资源名
	 */
	public static void showGiftDrawable(Context context, final ImageView iv, String drawableName)
	{
		try
		{
			// If the name is not found, the -1 id makes getDrawable throw, which is caught below
			// and only logged, leaving the view's image unchanged.
			iv.setImageDrawable(context.getResources().getDrawable(getGiftDrawableId(drawableName)));
		}
		catch (java.lang.OutOfMemoryError e)
		{
			// On running out of memory while decoding, the bundled default gift image is shown
			// instead.
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.gifts_1_default));
		}
		catch (Exception e)
		{
			// Logged under the GiftDialog tag, not this class's tag.
			Log.w(GiftDialog.class.getSimpleName(), e);
		}
	}

	public void clearAll()
	{
		this.giftsData.clear();
		this.hasLoaded = false;
	}

	public Gift getGift(String giftIdent)
	{
		return giftIdent == null?null:(Gift)this.giftsData.get(giftIdent);
	}

	public OrderedMap getGiftsData()
	{
		return giftsData;
	}

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	/**
	 * 从服务器获取到礼品数据信息.
	 *
	 * @return 链式本身
	 */
	public GiftsMeta loadDatas()
	{
		// Clears first so a failed load leaves an empty catalogue with hasLoaded false.
		this.clearAll();

		DataFromServer dfs = queryGiftsData();
		if(dfs.isSuccess())
		{
			Gson gson = new Gson();
			Vector<Vector> dataStr = gson.fromJson((String)dfs.getReturnValue()
					, new TypeToken<Vector<Vector>>(){}.getType());

			if (dataStr != null)
			{
				Gift gift = null;
				// Each row needs at least five columns: id, name, price, icon, and dialogue text.
				for ( Vector<String> v : dataStr)
				{
					String gift_ident = v.get(0);						// 标识 ID
					String gift_name = v.get(1);						// 名称
					String price = v.get(2);							// 价格
					String icon_name = v.get(3);						// 图标名
					String res_dialogue = v.get(4);						// 对白

					gift = new Gift();
					gift.setGift_ident(gift_ident);
					gift.setGift_name(gift_name);
					gift.setPrice(price);
					gift.setRes_drawable_id(icon_name);
					gift.setRes_dialogue(res_dialogue);

					// Null ids are skipped; a repeated id overwrites the earlier row.
					if(gift.getGift_ident() != null)
						this.giftsData.put(gift_ident, gift);
				}

				// Set even for an empty list, as long as the JSON parsed to a non-null value.
				this.hasLoaded = true;
			}
		}
		else
		{
			Log.w(TAG, "礼品数据从服务端载入失败："+dfs.getReturnValue());
		}

		return this;
	}
}
