/*
 * Binds each recharge history entry in the adapter's list to a row showing its token, amount and
 * creation time, inflating a row only when no reused view is passed in.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.chat.R;
import com.selvanor.mall.score.dto.TokenRechangeHistory;

/**
 * 充值历史
 *
 */
public class TokenRechargeHistoryAdapter extends ArrayListAdapter {

	protected int selectedPosition = -1;// 唯一选择器的默认选择

	public TokenRechargeHistoryAdapter(Activity activity) {
		super(activity, R.layout.common_score_layout_recharge_history_list_item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A reused row has all three texts overwritten below, so no values from its earlier item
		// remain.
		boolean isNew = (convertView == null);
		TokenRechangeHistory historyItem = (TokenRechangeHistory) listData
				.get(position);
		View itemView = (isNew) ? layoutInflater.inflate(layoutResId, null)
				: convertView;
		// The view with the score-amount id shows the entry's history token value.
		TextView token_id = (TextView) itemView
				.findViewById(R.id.common_mall_score_layout_charge_history_scoreAmount);
		TextView itemAmount = (TextView) itemView
				.findViewById(R.id.common_mall_score_layout_charge_history_amount);
		TextView createTime = (TextView) itemView
				.findViewById(R.id.common_mall_score_layout_charge_history_create_time);
		createTime.setText(historyItem.getCreate_time());
		token_id.setText(historyItem.getHistory_token());
		itemAmount.setText(historyItem.getHistory_amount());
		return itemView;
	}
}
