package com.selsatec.chat.logic.alarm;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.BaseFragment;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.alarm.impl.AlarmsViewModel;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmItem;
import app.intent.ActivityIntents;
import app.ui.bbs.BbsAlarmHolder;
import app.ui.bbs.NetFailHolder;

/**
 * 首页“消息”页面：网络不可用提示、世界频道提醒和最近聊天列表（来自AlarmCache，经AlarmsViewModel刷新）。
 * 点击一条提醒打开对应的单聊、临时聊天或群聊。
 */
public class AlarmsFragment extends BaseFragment
{
	private RecyclerView recyclerView;
	private final AlarmsAdapter adapter = new AlarmsAdapter();
	private NetFailHolder netFailHolder;
	private BbsAlarmHolder bbsAlarmHolder;
	private View rootView;

	/**
	 * 打开与uid的聊天：nickname为null时按好友聊天打开，否则按临时聊天（陌生人）打开。
	 * fp是要定位的消息的指纹码（聊天界面的Intent不带它，这里只用于调用者的记录）。
	 */
	public static void openChat(Context context, String uid, String nickname, String fp)
	{
		if (nickname == null)
			context.startActivity(ActivityIntents.createFriendChattingIntent(context, uid));
		else
			context.startActivity(ActivityIntents.createTempChattingIntent(context, uid, nickname));
	}

	/**
	 * 打开群聊；group为null时从群组缓存中查找群名。fp同openChat。
	 */
	public static void openGroupChat(Context context, String gid, GroupEntity group, String fp)
	{
		if (group == null)
			group = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid);
		String gname = group != null ? group.getG_name() : null;
		context.startActivity(ActivityIntents.createGroupChattingIntent(context, gid, gname));
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		rootView = inflater.inflate(R.layout.main_alarms_fragment, container, false);
		return rootView;
	}

	@Override
	protected void initViews()
	{
		recyclerView = (RecyclerView) rootView.findViewById(R.id.main_alarms_list_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		netFailHolder = new NetFailHolder(this, rootView);
		bbsAlarmHolder = new BbsAlarmHolder(this, rootView);
	}

	@Override
	protected void initData()
	{
		AlarmsViewModel viewModel = new ViewModelProvider(requireActivity()).get(AlarmsViewModel.class);
		viewModel.getAlarmsLiveData().observe(this, this::showAlarms);
		viewModel.reloadAlarms();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		netFailHolder.refresh();
		bbsAlarmHolder.refresh();
	}

	/** 世界频道的提醒显示在列表上方的固定位置，其余显示在列表中。 */
	private void showAlarms(List<AlarmItem> alarms)
	{
		String worldChannelId = GroupOwnership.createWorldChannel().getG_id();
		AlarmItem worldChannelAlarm = null;
		List<AlarmItem> items = new ArrayList<>();
		for (AlarmItem a : alarms)
		{
			if (a.getAlarmType() == 9 && worldChannelId.equals(a.getDataId()))
				worldChannelAlarm = a;
			else
				items.add(a);
		}
		bbsAlarmHolder.bind(worldChannelAlarm);
		adapter.setItems(items);
	}

	private void openAlarm(AlarmItem a)
	{
		if (a.getAlarmType() == 9)
			openGroupChat(getActivity(), a.getDataId(), null, null);
		else if (a.getAlarmType() == 8)
			openChat(getActivity(), a.getDataId(), a.getTitle(), null);
		else
			openChat(getActivity(), a.getDataId(), null, null);
	}

	private class AlarmsAdapter extends RecyclerView.Adapter<AlarmViewHolder>
	{
		private List<AlarmItem> items = new ArrayList<>();

		void setItems(List<AlarmItem> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return new AlarmViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_alarms_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position)
		{
			final AlarmItem a = items.get(position);
			holder.titleView.setText(a.getTitle());
			holder.msgView.setText(a.getAlarmContent());
			holder.dateView.setText(a.getDate() > 0 ? DateUtils.getRelativeTimeSpanString(a.getDate()) : "");
			int unread = 0;
			try
			{
				unread = Integer.parseInt(a.getFlagNum());
			}
			catch (NumberFormatException e)
			{
				// 没有未读数
			}
			holder.flagNumView.setText(String.valueOf(unread));
			holder.flagNumView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(v -> openAlarm(a));
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}
	}

	private static class AlarmViewHolder extends RecyclerView.ViewHolder
	{
		final TextView titleView;
		final TextView msgView;
		final TextView dateView;
		final TextView flagNumView;

		AlarmViewHolder(View itemView)
		{
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.main_alarms_list_item_titleView);
			msgView = (TextView) itemView.findViewById(R.id.main_alarms_list_item_msgView);
			dateView = (TextView) itemView.findViewById(R.id.main_alarms_list_item_dateView);
			flagNumView = (TextView) itemView.findViewById(R.id.main_alarms_list_item_flagNumView);
		}
	}
}
