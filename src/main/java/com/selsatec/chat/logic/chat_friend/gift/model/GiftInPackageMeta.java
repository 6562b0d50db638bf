/*
 * Holds the current user's gift package as an ordered map from gift identifier to GiftInPackage,
 * plus a flag recording whether a server load produced data. loadDatas clears the map, queries the
 * server for the logged-in user, and rebuilds the entries from a JSON array of rows.
 * receivedNewGift then updates the same map locally, adding an entry or raising its count.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Vector;

import util.OrderedMap;
import util.StringUtils;

public class GiftInPackageMeta
{
	private static final String TAG = GiftInPackageMeta.class.getSimpleName();

	/*** 背景包裹里礼品的数据信息
	 *   key = 礼物的id
	 *   value = {@link GiftInPackage}对象 */
	private OrderedMap giftsInPackageData = new OrderedMap();
	/** giftsInPackageData对象数据是否已让加载过了，不是初始化，而是从服务端加载过 */
	private boolean hasLoaded = false;

	public GiftInPackageMeta() {}

	/**
	 * 同步从服务器取到礼品数据信息.
	 *
	 * @param context 上下文
	 * @return 礼品信息数据，未登录时返回失败结果
	 */
	private static DataFromServer queryGiftsInPackageData(Context context)
	{
		// With no logged-in user, a failed result is returned without any network call.
		UserEntity loginUserInfo = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		if(loginUserInfo == null)
			return new DataFromServer().setSuccess(false);

		return HttpRestHelper.queryGiftsInPackage(loginUserInfo.getUser_uid());
	}

	public GiftInPackageMeta clearAll()
	{
		this.giftsInPackageData.clear();
		this.hasLoaded = false;

		return this;
	}

	/**
	 * 通过礼品id直接获得其在包裹中的对象实例.
	 *
	 * @param gift_ident 礼品id
	 * @return 该id对应的{@link GiftInPackage}对象，如果id==null则直接返回null，如果在当前包裹中无此礼品则返回null
	 */
	public GiftInPackage getGiftInPackage(String gift_ident)
	{
		// Entries are put only by loadDatas and receivedNewGift, both storing GiftInPackage, so
		// the cast holds.
		return gift_ident == null?null:(GiftInPackage)this.giftsInPackageData.get(gift_ident);
	}

	public OrderedMap getGiftsInPackageData()
	{
		return giftsInPackageData;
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
	public GiftInPackageMeta loadDatas(Context context)
	{
		// Clearing first means that after a failed request the package is empty and hasLoaded is
		// false, not stale.
		this.clearAll();

		DataFromServer dfs = queryGiftsInPackageData(context);
		if(dfs.isSuccess())
		{
			Gson gson = new Gson();
			// The response is parsed as a list of string lists, one row per gift.
			Vector<Vector> dataStr = gson.fromJson((String)dfs.getReturnValue()
					, new TypeToken<Vector<Vector>>(){}.getType());

			if (dataStr != null)
			{
				GiftInPackage gift = null;
				for ( Vector<String> v : dataStr)
				{
					// Each row is read by position and needs at least five columns: id, name,
					// price, icon, quantity.
					String gift_ident = v.get(0);						// 标识 ID
					String gift_name = v.get(1);						// 名称
					String price = v.get(2);							// 价格
					String icon_name = v.get(3);						// 图标名
					String quantity = v.get(4);							// 数量

					gift = new GiftInPackage();
					gift.setGift_ident(gift_ident);
					gift.setGift_name(gift_name);
					gift.setPrice(price);
					gift.setRes_drawable_id(icon_name);
					gift.setQuantity(StringUtils.parseIntOrDefault(quantity, 0));

					// Rows with a null id are skipped; if an id repeats, the later row replaces
					// the earlier one.
					if(gift.getGift_ident() != null)
						this.giftsInPackageData.put(gift_ident, gift);
				}

				// Set even when the list is empty, so a successful load of zero gifts still counts
				// as loaded.
				this.hasLoaded = true;
			}
		}
		else
		{
			Log.w(TAG, "礼品数据从服务端载入失败："+dfs.getReturnValue());
		}

		return this;
	}

	/**
	 * 为本礼物包裹加入接收到的一件新礼物.
	 *
	 * @param receivedGift 接收到的礼物
	 */
	public void receivedNewGift(Gift receivedGift) {
		// Example: a gift already held with quantity 2 becomes 3; an unseen gift is cloned and
		// stored with quantity 1. Null gifts or ids are ignored.
		if(receivedGift != null && receivedGift.getGift_ident() != null) {
			GiftInPackage gip = getGiftInPackage(receivedGift.getGift_ident());
			if(gip == null) {
				gip = GiftInPackage.cloneFromGift(receivedGift);
				gip.setQuantity(1);
				this.giftsInPackageData.put(receivedGift.getGift_ident(), gip);
			} else {
				gip.setQuantity(gip.getQuantity()+1);
			}
		}
	}
}
