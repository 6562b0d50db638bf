/*
 * Screen listing gift history records for a pair of user ids, built on DataLoadableActivity's
 * hooks. parseIntent reads the two ids, initViews sets the layout and an empty list adapter,
 * requestData asks HttpRestHelper for the history, and onDataLoaded turns the JSON reply into
 * GiftHistory rows and refreshes the list.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.intent.ActivityIntents;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftHistory;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class GiftsHistoryActivity extends DataLoadableActivity
{
	private ListView listView;
	private GiftHistoryAdapter adapter;

	private String userUid;
	private String friendUid;

	@Override
	protected void parseIntent()
	{
		// The intent arguments are positional: index 0 becomes userUid and index 1 becomes
		// friendUid.
		ArrayList params = ActivityIntents.parseGiftsHistoryArgs(getIntent());
		this.userUid = ((String)params.get(0));
		this.friendUid = ((String)params.get(1));
	}

	@Override
	protected void onPreSetup()
	{
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The title bar id is set before setContentView, and the adapter stays empty until
		// onDataLoaded fills it.
		this.titleBarId = R.id.chatting_gift_history_titleBar;
		setContentView(R.layout.chatting_gift_history);
		setTitle(R.string.chatting_gift_history_title);
		this.listView = ((ListView)findViewById(R.id.chatting_gift_history_list_view));

		this.adapter = new GiftHistoryAdapter(this);
		this.listView.setAdapter(this.adapter);
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		// Queries with the two ids stored by parseIntent.
		return HttpRestHelper.queryGiftsHistory(this.userUid, this.friendUid);
	}

	@Override
	protected void onDataLoaded(Object responseData)
	{
		// The response must be a JSON string holding an array of arrays; Gson parses it into a
		// Vector of raw Vectors.
		Vector respVector = (Vector)new Gson().fromJson((String)responseData, new TypeToken<Vector<Vector>>() {}.getType());

		ArrayList gifts = new ArrayList();

		if (respVector.size() > 0) {
			// Each inner row is positional: columns 0 to 9 map to record id, user uid, sender uid,
			// two get times, consume id, gift ident, friend nickname, price and drawable id. A row
			// with fewer than 10 entries, or a column that is not a JSON string, throws.
			for (Iterator it = respVector.iterator(); it.hasNext(); ) {
				Vector internal = (Vector)it.next();

				GiftHistory gift = new GiftHistory();
				gift.setMy_gift_rec_id((String)internal.get(0));
				gift.setUser_uid((String)internal.get(1));
				gift.setFrom_user_uid((String)internal.get(2));
				gift.setGet_time((String)internal.get(3));
				gift.setGet_time2((String)internal.get(4));
				gift.setSrc_consume_id((String)internal.get(5));
				gift.setGift_ident((String)internal.get(6));
				gift.setFriendNickName((String)internal.get(7));
				gift.setPrice((String)internal.get(8));
				gift.setRes_drawable_id((String)internal.get(9));

				gifts.add(gift);
			}
		}

		// Replaces the whole list, then notifies so the ListView redraws; an empty reply shows an
		// empty list.
		this.adapter.setListData(gifts);
		this.adapter.notifyDataSetChanged();
	}

	private class GiftHistoryAdapter extends ArrayListAdapter
	{
		public GiftHistoryAdapter(Activity activity)
		{
			super(activity, R.layout.chatting_gift_history_list_item);
		}

		public View getView(int position, View convertView, ViewGroup arg2)
		{
			boolean appendNew = false;

			if (convertView == null) {
				appendNew = true;
			}

			// Rows read GiftHistory objects directly from listData, unlike the grid adapters,
			// which unwrap GridItems.
			GiftHistory gift = (GiftHistory)this.listData.get(position);

			if (appendNew) {
				convertView = this.layoutInflater.inflate(this.layoutResId, null);
			}

			ImageView imageView = (ImageView)convertView.findViewById(R.id.chatting_gift_history_list_item_imageView);
			TextView nicknameView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_nickname);
			TextView givetimeView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_givetime);
			TextView descView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_desc);

			GiftsMeta.showGiftDrawable(this.context, imageView, 
				gift.getRes_drawable_id());
			nicknameView.setText(gift.getFriendNickName());
			// get_time2 goes to TimeToolKit with the yyyy-MM-dd HH:mm:ss pattern for display; the
			// description column shows the price string.
			givetimeView.setText(TimeToolKit.convertTimstampToDefaultTimeZone(gift.getGet_time2(), "yyyy-MM-dd HH:mm:ss"));

			descView.setText(gift.getPrice());

			return convertView;
		}
	}
}
