/*
 * Shows a selectable list of people for one of four group tasks chosen by usedFor: 0 builds a new
 * group from the cached friend list, 1 lets the owner remove members or lets others only view
 * them, 2 invites friends who are not yet members, and 3 picks a new owner. The base activity's
 * hooks drive the flow: parseIntent reads the mode and group, initViews sets the title and button
 * per mode, requestData fetches the source list, and onDataLoaded filters it into members, which
 * the adapter renders. Selection lives in each GroupMemberEntity's selected flag, and the
 * adapter's notifyDataSetChanged recounts it to restyle the title-bar button. Pressing that button
 * starts CreateGroupTask or GroupOperationTask, whose results update the cached group, send system
 * notices and finish the activity.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.intent.ActivityIntents;
import util.StringUtils;
import chat.group.notice.GroupSystemMessages;
import chattask.UserProfileLauncher;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.cache.dto.GroupMember4Cache;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

public class GroupMemberActivity extends DataLoadableActivity
{
	final private static String TAG = GroupMemberActivity.class.getSimpleName();

	private ViewGroup emptyContainer = null;
	private Button rightButton = null;
	/**
	 * Row data shared with the adapter through createListData and setListData; it is replaced
	 * wholesale in onDataLoaded for each mode.
	 */
	private ArrayList members = null;
	private ListView memberListView = null;
	private GroupMemberAdapter adapter = null;
	/**
	 * Screen mode from the intent: 0 create group, 1 manage or view members, 2 invite friends, 3
	 * transfer ownership; -1 until parseIntent runs.
	 */
	private int usedFor = -1;
	private String gid = null;
	private boolean isGroupOwner = false;
	/**
	 * Uid of a friend who starts out checked and locked in create mode, so the new group always
	 * includes that person.
	 */
	private String preselectedUid = null;
	/**
	 * When false, rows open the member's profile instead of toggling selection, and no checkboxes
	 * are shown.
	 */
	private boolean selectable = true;
	/**
	 * Set only in transfer mode so that a tap clears every other selection, leaving at most one
	 * candidate for getFirstSelectedMember.
	 */
	private boolean singleSelect = false;

	/**
	 * Puts the button into its disabled look and restores the caption without a count: "删除" for an
	 * owner managing members, "确定" otherwise.
	 */
	private void refreshSubmitButton() {
		styleSubmitButton(this, rightButton, false);
		if(this.usedFor == 1 && isGroupOwner) {
			rightButton.setText("删除");
		}
		else {
			rightButton.setText("确定");
		}
	}

	/**
	 * Enabling only restyles the button, because updateSubmitText sets the caption right after;
	 * disabling also resets the caption through refreshSubmitButton.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if(enabled) {
			styleSubmitButton(this, rightButton, true);
		}
		else {
			refreshSubmitButton();
		}
	}

	/**
	 * Wraps a friend as an unselected member row of the current group so that friends and members
	 * share one adapter; null input yields null, which callers skip.
	 */
	private GroupMemberEntity toGroupMemberEntity(UserEntity u) {
		if(u == null)
			return null;
		GroupMemberEntity me = new GroupMemberEntity();
		me.setG_id(gid);
		me.setUser_uid(u.getUser_uid());
		me.setNickname(u.getNickname());
		me.setSelected(false);
		me.setUserAvatarFileName(u.getUserAvatarFileName());
		return me;
	}

	@Override
	protected void parseIntent()
	{
		// Argument positions are fixed: 0 mode, 1 group id, 2 owner flag, 3 preselected uid; the
		// casts fail if the intent builder changes that order.
		ArrayList m = ActivityIntents.parseGroupMemberArgs(getIntent());
		usedFor = (int) m.get(0);
		gid = (String) m.get(1);
		isGroupOwner = ((boolean) m.get(2));
		preselectedUid = (String) m.get(3);

		Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+usedFor+", gidForInit="+gid+", isGroupOwnerForInit="+isGroupOwner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws rows and recounts the selection, so the button state matches the entities even
		// after returning from a profile page.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initListeners()
	{
		rightButton.setOnClickListener(new View.OnClickListener() {
			// Dispatches on usedFor. Create mode needs at least one selection, removal runs only
			// for the owner with a non-empty selection, invite sends whatever is selected, and
			// transfer passes only the operation code because the background step reads the chosen
			// member itself.
			public void onClick(View v) {
				// 创建群聊页
				if(usedFor == 0) {
					// 如果选择 有加群的群成员了（未选择群成员时，按钮是灰色的）
					if(getSelectedMembers().size() > 0) {
						// 就执行创建指定群成员的群任务
						new CreateGroupTask().execute(new String[0]);
					}
					else {
						WidgetUtils.showToast(GroupMemberActivity.this, "请选择要加入群聊的好友！", ToastType.WARN);
					}
				}
				// 邀请入群页
				else if(usedFor == 2) {
					// 将选择的群成员邀请到群里
					new GroupOperationTask().execute(2, getSelectedMemberInfos());
				}
				// 管理群成员页
				else if (usedFor == 1) {
					if(isGroupOwner) {
						// 将选择的群成员从群里删除
						ArrayList gmis = getSelectedMemberInfos();

						if(gmis != null && gmis.size() > 0) {
							new GroupOperationTask().execute(1, gmis);
						}
					}
				}
				// 群主转让页
				else if (usedFor == 3) {
					// singleSelect keeps at most one row selected, so the first selected member is
					// the new owner.
					new GroupOperationTask().execute(3);
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Set before setContentView, which makes it available to the base class's title-bar lookup
		// used by getTitleBar below.
		this.titleBarId = R.id.groupchat_groupmember_list_view_titleBar;

		this.setContentView(R.layout.groupchat_groupmember_list);
		
		this.emptyContainer = (ViewGroup)this.findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);

		// The button must exist before setSubmitEnabled, which styles it; it starts disabled until
		// something is selected.
		rightButton = getTitleBar().getRightGeneralButton();
		// 设置右侧按钮的文字大小
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setupRightButton(this, rightButton);
		this.setSubmitEnabled(false);

		this.memberListView = (ListView)this.findViewById(R.id.groupchat_groupmember_list_listView);

		// Gives the adapter a non-null list to return from createListData before any data has
		// loaded.
		if(this.members == null) {
			this.members = new ArrayList();
		}
		// Relies on usedFor and isGroupOwner having been read by parseIntent, because the branches
		// below pick the title, button visibility and selectability from them.
		this.adapter = new GroupMemberAdapter(this);
		this.memberListView.setAdapter(adapter);

		// 创建群聊页
		if(this.usedFor == 0) {
			// 设置标题栏标题为“创建群聊”
			this.setTitle("创建群聊");
			// 显示右按钮（“确定”）
			rightButton.setVisibility(View.VISIBLE);
			// 设置为可多选
			selectable = true;

		}
		// 管理群成员页
		else if (this.usedFor == 1) {
			// 如果不是自己管理的群
			if(!isGroupOwner) {
				// 设置标题栏标题为“查看群员”
				this.setTitle("查看群员");
				// 隐藏右按钮（“确定”）
				rightButton.setVisibility(View.GONE);
				// 设置为不可多选（因为此时是群员身份，只能看不能操作）
				selectable = false;
			}
			else {
				// 设置标题栏标题为“管理群员”
				this.setTitle("管理群员");
				// 显示右按钮（“确定”）
				rightButton.setVisibility(View.VISIBLE);
				// 设置为可多选
				selectable = true;
			}
		}
		// 群聊入群邀请页
		else if (this.usedFor == 2) {
			// 设置标题栏标题为“邀请入群”
			this.setTitle("邀请入群");
		}
		// 群主身份转让页
		else if (this.usedFor == 3) {
			// Transfer mode keeps the default selectable of true, but a tap replaces the previous
			// choice instead of adding to it.
			this.setTitle("选择新群主");
			singleSelect = true;
		}
	}

	// 获取所有被选中的群成员列表
	private ArrayList getSelectedMembers() {
		// Returns the selected entities themselves, in list order; CreateGroupTask appends the
		// current user to this new list, not to the adapter data.
		ArrayList sms = new ArrayList();

		ArrayList<GroupMemberEntity> ms = adapter.getListData();
		for(GroupMemberEntity me : ms) {
			if(me.isSelected()) {
				sms.add(me);
			}
		}

		return sms;
	}

	// 获取所有被选中的群成员列表的群成员信息（格式为：[g_id,user_uid,nickname]）
	private ArrayList getSelectedMemberInfos() {
		// Each selected member becomes a three-item list of group id, uid and nickname; this
		// nested list is the payload sent for removal and invitation.
		ArrayList gmis = new ArrayList();

		ArrayList<GroupMemberEntity> ms = adapter.getListData();
		for(GroupMemberEntity me : ms) {
			if(me.isSelected()) {
				ArrayList gmi = new ArrayList();
				gmi.add(me.getG_id());
				gmi.add(me.getUser_uid());
				gmi.add(me.getNickname());

				gmis.add(gmi);
			}
		}

		return gmis;
	}

	/**
	 * Returns null when nothing is selected; both transfer steps check for that before using the
	 * result.
	 */
	private GroupMemberEntity getFirstSelectedMember() {
		final ArrayList<GroupMemberEntity> ms = adapter.getListData();
		for(GroupMemberEntity gme : ms) {
			if(gme.isSelected()) {
				return gme;
			}
		}

		return null;
	}

	/**
	 * 获取被选中群成员列表的大小（即被选中的人数）
	 */
	public int getSelectedCount() {
		// Counts on each call by scanning every row; notifyDataSetChanged uses the count to pick
		// the button caption.
		ArrayList<GroupMemberEntity> ems = this.adapter.getListData();

		int selectedCount = 0;
		for(GroupMemberEntity gme : ems) {
			if(gme.isSelected()) {
				selectedCount++;
			}
		}

		return selectedCount;
	}

	/**
	 * For example, three selections in owner management show "删除(3)", in create or invite mode
	 * "确定(3)", and in transfer mode a plain "确定", since only one can be chosen; zero selections
	 * disable the button.
	 */
	private void updateSubmitText(int selectedNum) {
		// 有选择（被选中）的群成员时
		if(selectedNum > 0) {
			this.setSubmitEnabled(true);
			// 是群主身份才显示删除按钮
			if(this.usedFor == 1
					&& isGroupOwner) {
				rightButton.setText("删除("+selectedNum+")");
			}
			else if(this.usedFor == 3) {
				rightButton.setText("确定");
			}
			else {
				rightButton.setText("确定("+selectedNum+")");
			}
		}
		// 没有选择任何群成员
		else {
			this.setSubmitEnabled(false);
		}
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		// Create mode builds its result locally and always reports success, even with no cached
		// friends; the other modes take the server response from queryGroupMembers.
		DataFromServer dfs = new DataFromServer();
		// 创建群聊页
		if(this.usedFor == 0) {
			dfs.setSuccess(true);

			ArrayList ms = new ArrayList();
			// 从列表缓存中获得当前登陆用户的好友列表数据
			ArrayListObservable flo = this.getAppComponent().getFriendsProvider().getFriendList();
			if(flo != null && flo.getDataList().size() > 0) {
				ArrayList fs = flo.getDataList();
				GroupMemberEntity me = null;
				for(Object u : fs) {
					me = toGroupMemberEntity((UserEntity)u);
					if(me != null) {
						// The preselected friend is checked and marked not editable;
						// CheckClickListener ignores taps on non-editable rows and getView
						// disables its checkbox.
						if(preselectedUid != null && preselectedUid.equals(me.getUser_uid())) {
							me.setSelected(true);
							// 添加不可编辑：预选为创建群聊的人，因为默认已经选择了他，不让他再进行编辑
							me.setEditable(false);
						}
						ms.add(me);
					}
				}
			}

			dfs.setReturnValue(ms);
		}
		// 管理群成员页
		else if (this.usedFor == 1) {
			// Modes 1, 2 and 3 all fetch the same member list; onDataLoaded decides how each uses
			// it.
			dfs = HttpRestHelper.queryGroupMembers(this.gid);
		}
		// 群聊入群邀请页
		else if (this.usedFor == 2) {
			// 先获取本群的群成员
			dfs = HttpRestHelper.queryGroupMembers(this.gid);
		}
		// 群主身份转让页
		else if (this.usedFor == 3) {
			// 先获取本群的群成员
			dfs = HttpRestHelper.queryGroupMembers(this.gid);
		}

		return dfs;
	}

	@Override
	protected void onDataLoaded(Object data)
	{
		// 创建群聊页
		if(usedFor == 0) {
			// 刷新显示好友列表
			members = (ArrayList)data;
		}
		// 管理群成员页
		else if (usedFor == 1) {
			if(data != null) {
				// A null response leaves the previous members list in place.
				members = HttpRestHelper.parseGroupMembers((String)data);
			}
		}
		// 群聊入群邀请页
		else if (usedFor == 2) {
			// 要显示到 群成员列表的 要邀请入群的“我”的好友数据
			ArrayList frs = new ArrayList();
			// 如果成功获得指定群的群成员列表数据
			if(data != null) {
				// 获取指定群的群成员列表数据
				ArrayList ms = HttpRestHelper.parseGroupMembers((String)data);
				// 当前登陆用户（我）的好友列表数据
				ArrayList fs = MyApplication.from(GroupMemberActivity.this).getAppComponent().getFriendsProvider().getFriendList().getDataList();

				// Keeps only friends who are not yet members. For each friend the inner loop
				// compares uids against each member; a match breaks early, and the friend is added
				// only when the last member, index size-1, was compared without a match. With
				// members A and B and friend C, C fails at i=0 and i=1 and is added at i=1.
				for(Object f : fs) {
					UserEntity friend = (UserEntity)f;
					// 当前群成员 是否为“我”的好友(以整个本群的将所有群成员循环遍历一次为一轮比较)
					boolean friendIsAlsoMember = false;
					for(int i = 0; i < ms.size(); i++) {
						GroupMember4Cache member = (GroupMemberEntity)ms.get(i);

                        friendIsAlsoMember = friend.getUser_uid().equals(member.getUser_uid());

                        // 如果能走到这里说明 “我”的这个好友身份已经在本群的本轮一位群成员时就发现已经是有本群成员了
						if(friendIsAlsoMember) {
                            Log.i(TAG, "[i="+i+"]A正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()
                                    +"， 匹配了吗？"+friendIsAlsoMember);
							// 结束本轮对该“我”的好友的比较
                            // （因为既然群里已经有“我”这个好友了，再循环后续也是无意义的了，因为后续是没有机会找到比它更匹配的群成员的）
                            break;
						}
						else
                            Log.i(TAG, "[i="+i+"]B正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()
                                    +"， 匹配了吗？"+friendIsAlsoMember);

						// 如果走到这里说明该“我的好友”还未发现自已是属于本群的群成员，
						// 又由于本轮可确认本群的所有群成员列表已经比较完（因此也可确认 该“我的好友”未通过本轮比较找到本群群成员）
						// double check:
						// 未发现“我的好友”是本群群成员 且本群群成员中的最后一人已经比较完（这样才能保证该“我好友”是“尚未“”找到的！）
						if(!friendIsAlsoMember && i == ms.size()-1) {
							// 转换为新的 可添加入群的 群成员实体对象
							GroupMemberEntity me = GroupMemberActivity.this.toGroupMemberEntity(friend);
							if(me != null) {
								// 将该不在本群中且未添加到本群群成员列表中的好友 添加到frs中，后面将作为显示数据用于群成员邀请列表
								frs.add(me);
							}
						}
					}
				}
			}
			// Replaced even when the response was null, so a failed query shows an empty invite
			// list.
			members = frs;
		}
		// 群主身份转让页
		else if (usedFor == 3) {
			// 当前登录用户
			UserEntity me = MyApplication.from(this).getAppComponent().getLocalUserInfo();

			if(me != null) {
				ArrayList ms = HttpRestHelper.parseGroupMembers((String)data);

				if(ms.size() > 0) {
					int targetMemberIndex = -1;
					for(int i = 0; i < ms.size(); i++) {
						GroupMemberEntity m = (GroupMemberEntity)ms.get(i);

						if(me.getUser_uid().equals(m.getUser_uid())) {
							targetMemberIndex = i;
							break;
						}
					}

					// 移除群成员列表中自己这项（因为此时是要从自己以外的群成员中选择一个接替自己的）
					if(targetMemberIndex != -1) {
						ms.remove(targetMemberIndex);
					}
					// When there is no local user or the group has no members, members keeps its
					// previous value.
					members = ms;
				}
			}
		}

		// Hands the new list to the adapter; the overridden notifyDataSetChanged then toggles the
		// empty view and the button caption.
		adapter.setListData(members);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置标题栏右侧按钮的样式。
	 *
	 * @param mContext      上下文
	 * @param button        即将要美化样式的Button
	 */
	public static void setupRightButton(Context mContext, Button button) {
		// Makes the button visible with a 15dp right padding and 32dp height; initViews can hide
		// it again for members who only view the list.
		if (button != null) {
			button.setVisibility(View.VISIBLE);

			int padding_right = WidgetUtils.dipToPx(mContext, 15);
			WidgetUtils.setPadding(button, 0,
					0,
					padding_right,
					0
					);

			// 设置按钮的高度
			WidgetUtils.setHeight(button, WidgetUtils.dipToPx(mContext, 32));
		}
	}

	/**
	 * Enabled uses the red rounded background with white text; disabled uses the translucent
	 * background, half-transparent text, and also blocks clicks through setEnabled(false).
	 */
	public static void styleSubmitButton(Context context, Button button, boolean enabled) {
		if(button == null)
			return;

		if(enabled) {
			// 确定按钮进行红色圆角美化
			button.setBackgroundResource(R.drawable.common_btn_red_2018);
			button.setTextColor(context.getResources().getColor(R.color.white));
			button.setEnabled(true);
		}
		else {
			// 提交按钮为灰色（不可用）态时的样式
			button.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
			// 设置按钮文字颜色
			button.setTextColor(context.getResources().getColor(R.color.white_50transparent));
			button.setEnabled(false);
		}
	}

	/**
	 * Adjusts the cached member count and returns it to the caller as a result extra. The stored
	 * count is parsed with 1 as the fallback, offset, and clamped to at least 1: "5" with -2 gives
	 * "3", "2" with -3 gives "1". Nothing happens if the group is not cached.
	 */
	public static void updateGroupMemberCount(Activity context, String gid, int offset) {
		GroupEntity ge = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid);
		if(ge != null) {
			int newCount = StringUtils.parseIntOrDefault(ge.getG_member_count(), 1) + offset;
			String countString = ""+(newCount < 1 ? 1 : newCount);
			ge.setG_member_count(countString);

			Intent fdv = new Intent();
			fdv.putExtra("__currentGroupMemberCount__", countString);
			context.setResult(Activity.RESULT_OK, fdv);
		}
	}

	/**
	 * Creates a new group from the selected friends plus the current user, then opens its chat
	 * screen.
	 */
	private class CreateGroupTask extends DataLoadingAsyncTask {
		private UserEntity currentUser = null;

		public CreateGroupTask() {
			super(GroupMemberActivity.this, getResourceString(R.string.general_submitting));
			this.currentUser = MyApplication.from(GroupMemberActivity.this).getAppComponent().getLocalUserInfo();
		}

		/**
		 * With includeSelf, the current user is appended with their group nickname, but only when
		 * at least one friend is selected and the local user is known.
		 */
		private ArrayList getSelectedMembers(boolean includeSelf) {
			ArrayList sms = GroupMemberActivity.this.getSelectedMembers();
			if(includeSelf) {
				if(this.currentUser != null && sms.size() > 0) {
					GroupMemberEntity me = new GroupMemberEntity();
					me.setNickname(GroupOwnership.getGroupNickname(context, gid));
					me.setUser_uid(this.currentUser.getUser_uid());
					me.setUserAvatarFileName(this.currentUser.getUserAvatarFileName());
					sms.add(me);
				}
			}
			return sms;
		}

		@Override
		protected Object doInBackground(Object[] paramArrayOfParams)
		{
			return requestCreateGroup((String[])paramArrayOfParams);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(result != null)
			{
				// A null result shows nothing; a response that cannot be parsed into a group shows
				// an error dialog and keeps the screen open.
				GroupEntity g = HttpRestHelper.parseGroupEntity((String)result);
				if(g == null)
				{
					new AlertDialogs.AlertDialogBuilder(GroupMemberActivity.this)
							.setTitle(R.string.general_error)
							.setMessage("建群失败，请稍后再试！")
							.setPositiveButton(R.string.general_ok, null)
							.setNegativeButton(R.string.general_cancel, null)
							.show();

				}
				else
				{
					MyApplication.from(GroupMemberActivity.this).getAppComponent().getGroupsProvider().addGroup(g);
					WidgetUtils.showToast(GroupMemberActivity.this, "建群成功", ToastType.OK);

					// Notices go out for the invited friends only, so getSelectedMembers(false)
					// leaves the creator out.
					GroupSystemMessages.sendMembersInvited(GroupMemberActivity.this, getSelectedMembers(false), g.getG_id(), g.getG_name());

					GroupMemberActivity.this.startActivity(ActivityIntents.createGroupChattingIntent(GroupMemberActivity.this, g.getG_id(), g.getG_name()));

					// RESULT_OK with no extras lets the previous screen know a group was created
					// before this one finishes.
					GroupMemberActivity.this.setResult(Activity.RESULT_OK);
					GroupMemberActivity.this.finish();
				}
			}
		}

		protected DataFromServer requestCreateGroup(String... paramArrayOfParams)
		{
			// Sends the creator uid, their group nickname and the member list including the
			// creator; currentUser is read without a null check here.
			return HttpRestHelper.submitCreateGroup(
					this.currentUser.getUser_uid(),
					GroupOwnership.getGroupNickname(this.context, gid),
					getSelectedMembers(true));
		}
	}

	/**
	 * Binds member rows: checkbox visibility, owner and self badges, avatar, and click handlers
	 * that either toggle selection or open a profile.
	 */
	private class GroupMemberAdapter extends ArrayListAdapter
	{
		public GroupMemberAdapter(Activity context) {
			super(context, R.layout.groupchat_groupmember_list_item);
		}

		/**
		 * Used only in single-select mode before the tapped row is selected.
		 */
		private void clearSelection() {
			final ArrayList<GroupMemberEntity> ms = getListData();
			for(GroupMemberEntity gme : ms) {
				gme.setSelected(false);
			}
		}

		/**
		 * True only for the owner's own row in owner management mode; that row gets no checkbox
		 * and ignores taps, so the owner cannot select themselves for removal.
		 */
		private boolean canRemoveMember(GroupMemberEntity me) {
			return usedFor == 1
					&& isGroupOwner
					// 群主自己这一项，不让他删除项
					&& isSelf(me);
		}

		/**
		 * 是否是自己。
		 */
		private boolean isSelf(GroupMemberEntity me) {
			UserEntity user = MyApplication.from(GroupMemberActivity.this).getAppComponent().getLocalUserInfo();
			// Compares uids with the locally logged-in user; it is false when either side is null.
			return user != null && me != null && me.getUser_uid().equals(user.getUser_uid());
		}

		@Override
		protected ArrayList createListData()
		{
			// Supplies the activity's shared members list as the adapter's initial data.
			return members;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			boolean newItemNeedCreate = convertView == null;

			final GroupMemberEntity me = (GroupMemberEntity)this.listData.get(position);

			View viewToUse = null;

			// 一个新的列表项
			if(newItemNeedCreate)
			{
				// Listeners are created only for a new row and stored as view tags; recycled rows
				// reuse them and rebind the entity below. This relies on selectable not changing
				// after rows exist, or the tag casts below would fail.
				viewToUse = this.layoutInflater.inflate(this.layoutResId, null);
			}
			else
			{
				viewToUse = convertView;
			}

			final ViewGroup contentLL = (ViewGroup)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_contentLL);

			final TextView nameView = (TextView)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			final TextView idView = (TextView)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_idView);
			final CheckBox selectCb = (CheckBox)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			final ImageView imageView = (ImageView)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_imageView);

			final TextView ownerFlagView = (TextView)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			final TextView myselfFlagView = (TextView)viewToUse.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);

			// 如果本View是可点选的
			if(selectable) {
				if(canRemoveMember(me)) {
					// 在管理群成员页，群主自己是不让删除自己这一项的，所以隐藏之
					selectCb.setVisibility(View.GONE);
				}
				else {
					selectCb.setVisibility(View.VISIBLE);
				}
			}
			else {
				// 如果不可点选就直接隐藏选择框
				selectCb.setVisibility(View.GONE);
			}
			// Rows marked not editable, such as the preselected friend in create mode, show a
			// disabled checkbox.
			selectCb.setEnabled(me.isEditable());

			// 获得该群的群信息
			GroupEntity ge = MyApplication.from(this.context).getAppComponent().getGroupsProvider().findGroup(gid);
			// 如果当前列表项中的群成员刚好是群主，则显示上其群主标识
			if(ge != null
					&& me.getUser_uid().equals(ge.getG_owner_user_uid()))
			{
				ownerFlagView.setVisibility(View.VISIBLE);
			}
			else {
				ownerFlagView.setVisibility(View.GONE);
			}
			myselfFlagView.setVisibility(isSelf(me) ? View.VISIBLE : View.GONE);

			// 一个新的列表项
			if(newItemNeedCreate)
			{
				// 如果本列表是可点选的【此时列表项事件监听器的功能将是：选中或取消选中】
				if(selectable) {
					CheckClickListener sccl = new CheckClickListener();
					contentLL.setOnClickListener(sccl);
					contentLL.setTag(sccl);
				}
				else {
					// 不可点选的【此时列表项事件监听器的功能将是：点击跳转到群成员资料页】
					ProfileClickListener picl = new ProfileClickListener();
					contentLL.setOnClickListener(picl);
					contentLL.setTag(picl);
				}

				// 头像的事件监听器一律是：点击跳转到群成员资料页
				ProfileClickListener picl = new ProfileClickListener();
				imageView.setOnClickListener(picl);
				imageView.setTag(picl);
			}

			nameView.setText(GroupOwnership.pickName(me.getNickname(), me.getNickname_ingroup()));
			idView.setText("ID："+me.getUser_uid());

			// Runs on every bind because a recycled view would otherwise keep the previous row's
			// check state.
			selectCb.setChecked(me.isSelected());

			//关联资源加载前释放
			com.bumptech.glide.Glide.with(context)
					.clear(imageView);

			//清空图片
			int defaultHeadID = R.drawable.default_avatar_yuan_50_3x;
			imageView.setImageResource(defaultHeadID);
			if(!StringUtils.isEmpty(me.getUserAvatarFileName(), true))
			{
				// The default image is shown first and stays when the member has no avatar file
				// name.
				AvatarLoader.loadAvatar(context, me.getUser_uid(), me.getUserAvatarFileName(), imageView, 25, defaultHeadID, false, false);
			}

			if(selectable) {
				CheckClickListener sccl = (CheckClickListener)contentLL.getTag();
				// Points the reused listener at this row's entity; without it a tap would act on
				// whichever member the view showed before.
				sccl.setEntity(me);
			}
			else {
				ProfileClickListener picl = (ProfileClickListener)contentLL.getTag();
				picl.setEntity(me);
			}

			ProfileClickListener picl = (ProfileClickListener)imageView.getTag();
			picl.setEntity(me);

			return viewToUse;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// Called after loads, on resume and after each selection toggle, so the empty view and
			// the button caption always follow the current data.
			super.notifyDataSetChanged();
			if(getListData().size() > 0)
			{
				emptyContainer.setVisibility(View.GONE);
				memberListView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyContainer.setVisibility(View.VISIBLE);
				memberListView.setVisibility(View.GONE);
			}

			// 刷新选中状态
			updateSubmitText(getSelectedCount());
		}

		/**
		 * 列表项的点击监听器（点击时切换选中状态）。
		 *
		 */
		private class CheckClickListener implements View.OnClickListener
		{
			private GroupMemberEntity me = null;

			public void setEntity(GroupMemberEntity me) {
				this.me = me;
			}

			@Override
			public void onClick(View v)
			{
				// Non-editable rows and the owner's own row in management mode ignore taps.
				// Otherwise multi-select flips the flag, and single-select clears every row and
				// selects this one.
				if(me != null && me.isEditable()) {
					if(!canRemoveMember(me)) {
						if(!singleSelect) {
							me.setSelected(me.isSelected()?false:true);
						}
						else {
							clearSelection();
							me.setSelected(true);
						}
						
						// 通知UI刷新选择状态
						notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * 点击后跳转到该群成员资料页的事件监听器。
		 *
		 */
		private class ProfileClickListener implements View.OnClickListener
		{
			private GroupMemberEntity me = null;

			public void setEntity(GroupMemberEntity me) {
				this.me = me;
			}

			@Override
			public void onClick(View v)
			{
				// Opens the profile of the row's member; used for every avatar and for whole rows
				// when selection is off.
				if(me != null && me.getUser_uid() != null) {
					UserProfileLauncher.openUserPage(GroupMemberActivity.this.getThisActivity(), me.getUser_uid(), null);
				}
			}
		}
	}

	/**
	 * 向服务端提交群管理动作请求的异步任务。<br>
	 *
	 */
	protected class GroupOperationTask extends DataLoadingAsyncTask
	{
		/**
		 * Operation code from execute's first argument: 1 remove, 2 invite, 3 transfer ownership.
		 */
		private int operation = 0;
		private Object[] args = null;
		private UserEntity currentUser = null;


		public GroupOperationTask()
		{
			super(GroupMemberActivity.this, getResourceString(R.string.general_submitting));
			this.currentUser = MyApplication.from(GroupMemberActivity.this).getAppComponent().getLocalUserInfo();
		}
		private void finishActivity() {
			GroupMemberActivity.this.finish();
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// 成功标志
			String updateResultCode = (String)result;
            // The result is read as a string code where only "1" is success; for transfer, "2" and
            // "3" select specific failure messages below.
            boolean updateSucess = "1".equals(updateResultCode);
			// 操作结算提示文字
			String message = updateSucess?getResourceString(R.string.user_info_update_success):getResourceString(R.string.general_faild);

			Log.e(TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess+"， result="+result);

			// 操作成功的话
			if (updateSucess) {
				// 如果是群管理操作【删除群成员】
				if(operation == 1) {
					// 获取被选中（用于删除）的群成员
					ArrayList sms = getSelectedMembers();
					// 更新 前端群成员计数显示
					updateGroupMemberCount(GroupMemberActivity.this, gid, -sms.size());

					// 获得要刷新的群信息
					GroupEntity ge = MyApplication.from(GroupMemberActivity.this).getAppComponent().getGroupsProvider().findGroup(gid);
					if(ge != null) {
						// 发送群成员被删除系统提示消息
						GroupSystemMessages.sendMembersRemoved(GroupMemberActivity.this, sms, gid, ge.getG_name());
						// 更新群信息
						MyApplication.from(context).getAppComponent().getGroupsProvider().updateGroup(ge);
					}
				}
				// 如果是群主转让操作
				else if(operation == 3) {
					GroupMemberEntity gme = getFirstSelectedMember();

					Log.e(TAG, "【转让群主-DEBUG-D】transferTo="+gme);

					if(gme != null) {
						// 获取待刷新的群信息
						GroupEntity ge = MyApplication.from(GroupMemberActivity.this).getAppComponent().getGroupsProvider().findGroup(gid);

						Log.e(TAG, "【转让群主-DEBUG-E】ge="+ge);

						if(ge != null) {
							// 设置群主身份
							ge.setG_owner_user_uid(gme.getUser_uid());
							ge.setG_owner_name(GroupOwnership.pickName(gme.getNickname(), gme.getNickname_ingroup()));

							isGroupOwner = false;

							// 发送转让群主通知
							GroupSystemMessages.sendOwnerTransferred(GroupMemberActivity.this, ge.getG_owner_name(), gid, ge.getG_name());

							Intent fdv = new Intent();
							fdv.putExtra("__updatedGroupInfo__", ge); // 将更新的群信息返回给上个页面
							GroupMemberActivity.this.setResult(Activity.RESULT_OK, fdv);

							// 走到这里说明转让群主成功了，则关闭群主身份转让页
							finishActivity();

							Log.e(TAG, "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				}
				// 被选中的好友的入群邀请操作
				else if (operation == 2) {
					// 获取被选中邀请的群成员
					ArrayList sms = getSelectedMembers();
					// 更新 前端群成员计数显示
					updateGroupMemberCount(GroupMemberActivity.this, gid, sms.size());

					GroupEntity ge = MyApplication.from(GroupMemberActivity.this).getAppComponent().getGroupsProvider().findGroup(gid);
					if(ge != null) {
						// 发送群成员被邀请入群提示消息
						GroupSystemMessages.sendMembersInvited(GroupMemberActivity.this, sms, gid, ge.getG_name());
						// 更新群信息
						MyApplication.from(context).getAppComponent().getGroupsProvider().updateGroup(ge);
					}
					message = "邀请成功！";
				}
			}
			// 如果是群主转让操作失败了
			else if(operation == 3) {
				// Code "2" means the user no longer owns the group; code "3" names the chosen
				// member as no longer in the group. Any other failure keeps the generic text.
				if("2".equals(updateResultCode)) {
					message = "您已不是群主，本次转让失败！";
				}
				else if("3".equals(updateResultCode)) {
					GroupMemberEntity gme = getFirstSelectedMember();
					if(gme != null) {
						message = GroupOwnership.pickName(gme.getNickname(), gme.getNickname_ingroup()) + "不在群内，本次转让失败！";
					}
				}
			}

			// Success shows an OK toast and closes the screen; failure leaves it open with a
			// warning toast so the user can retry.
			if (updateSucess)
			{
				WidgetUtils.showToast(GroupMemberActivity.this, message, ToastType.OK);

				finishActivity();
			}
			else
			{
				WidgetUtils.showToast(GroupMemberActivity.this, message, ToastType.WARN);
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... args)
		{
			// The arguments are kept because operations 1 and 2 send args[1], the nested list from
			// getSelectedMemberInfos.
			this.args = args;
			operation = (Integer)this.args[0];

			// 对群成员管理时
			if(operation == 1)
			{
				if(this.currentUser != null) {
					return HttpRestHelper.submitRemoveGroupMembers(
							this.currentUser.getUser_uid(),
							// 当前用户用于本群的群昵称
							GroupOwnership.getGroupNickname(context, gid),
							gid,
							(ArrayList)this.args[1]);
				}
			}
			// 对群员的邀请入群时
			else if(operation == 2)
			{
				if(this.currentUser != null) {
					return HttpRestHelper.submitInviteGroupMembers(
							"0",
							this.currentUser.getUser_uid(),
							GroupOwnership.getGroupNickname(context, gid),
							gid,
							(ArrayList)this.args[1]);
				}
			}
			// 对请求转让群主时
			else if(operation == 3)
			{
				// Transfer needs both a selected member and a cached group; without either, the
				// failure result below is returned.
				GroupMemberEntity gme = getFirstSelectedMember();
				GroupEntity ge = MyApplication.from(context).getAppComponent().getGroupsProvider().findGroup(gid);

				Log.i(TAG, "【转让群主-DEBUG-A】gme="+gme+", ge="+ge+", GroupsProvider.sie="+MyApplication.from(context).getAppComponent().getGroupsProvider().getGroupCount());

				if(gme != null && ge != null) {
					Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");

					return HttpRestHelper.submitTransferGroupOwner(
							this.currentUser.getUser_uid(),
							// 新群主的uid和名称
							gme.getUser_uid(), GroupOwnership.pickName(gme.getNickname(), gme.getNickname_ingroup()),
							gid);
				}
			}

			// Reached when a required user, member or group is missing or the code is unknown; the
			// failure is returned without any network request.
			DataFromServer dfs = new DataFromServer();
			dfs.setSuccess(false);
			return dfs;
		}
	}
}
