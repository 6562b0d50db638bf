/*
 * Shows the current user's token recharge records in a list. initViews binds a
 * TokenRechargeHistoryAdapter to the list view. requestData sends processor 8001, dispatch 1,
 * action 5 with the user id, and onDataLoaded puts the returned ArrayList into the adapter and
 * refreshes it.
 */
package com.selsatec.mall.logic.score;

import android.os.Bundle;
import android.widget.ListView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selsatec.mall.logic.shop.TokenRechargeHistoryAdapter;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 商城的充值记录
 */
public class RechargeHistoryActivity extends DataLoadableActivity {

    private ListView historyList;
    private TokenRechargeHistoryAdapter historyAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
	// The title bar id is set before the layout is inflated, the same order RechargeActivity uses.
	titleBarId = R.id.common_score_layout_recharge_history_titleBar;
	setContentView(R.layout.common_score_layout_recharge_history_activity);
	setTitle(R.string.common_mall_recharge_history_title);
	historyList = (ListView) this
		.findViewById(R.id.rechange_history_list_view);
	historyAdapter = new TokenRechargeHistoryAdapter(this);
	historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected DataFromServer requestData(String... args) {
	return MallContext.getContextProvider(this).getMallContext().getHttpService()
		.sendRequest(DataFromClient.n().setProcessorId(8001)
			.setJobDispatchId(1)
			.setActionId(5).setNewData(
			// 消息正文是当前登录用户的id
				MallContext.getContextProvider(this).getMallContext()
					.getUserId()));
    }

    @Override
    protected void onDataLoaded(Object data) {
	// The reply is cast to ArrayList, and notifying the adapter redraws the list.
	ArrayList list =  (ArrayList)data;
	historyAdapter.setListData(list);
	historyAdapter.notifyDataSetChanged();
    }
}
