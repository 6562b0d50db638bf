/*
 * Shows the signed-in user's groups in a RecyclerView and keeps the list in step with a
 * GroupsViewModel that is shared across the host activity. createView builds the list and adapter,
 * then subscribes to the view model's groups LiveData. Reloads are asked for in onResume and
 * whenever the fragment becomes visible, and each result replaces the adapter items. When there
 * are no groups, the list is hidden and the "create group" bar is shown instead. Tapping a row
 * opens that group's chat, and a successful create-group result (request code 1016) refreshes the
 * visible rows.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import app.config.FileLimits;
import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

/**
 * 群组列表fragment。
 */
public class GroupsFragment extends DataLoadableFragment
{
    private static final String logTag = GroupsFragment.class.getSimpleName();
    /**
     * The "create group" bar; onDataChanged shows it only while the adapter has no items.
     */
    private ViewGroup addGroupLayout = null;
    private RecyclerView groupsListView = null;
    /**
     * Stays null until createView runs, and setUserVisibleHint uses that null to skip loads before
     * the views exist.
     */
    private GroupListAdapter adapter;
    /**
     * Obtained in onPreCreate with the host activity as scope, so other fragments of the same
     * activity get this same instance.
     */
    private GroupsViewModel viewModel;
    /**
     * Kept as a field so onActivityResult can hand it to refreshVisibleItems.
     */
    private LinearLayoutManager layoutManager = null;

    /**
     * 构建群组头像的下载url。
     *
     * @param gid 当前群的id
     * @return 返回群组头像的url地址字符串，本地用户信息不存在时返回null
     */
    public static String buildAvatarUrl(String gid)
    {
        // For gid "g1" and local uid "u9" the result is binaryDownloadUrl +
        // "?action=gavartar_d&user_uid=u9&file_name=g1.jpg"; without local user info the caller
        // gets null.
        if (MyApplication.getInstance().getAppComponent().getLocalUserInfo() != null) {
            return FileLimits.binaryDownloadUrl + "?action=gavartar_d"
                    + "&user_uid=" + MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid()
                    + "&file_name=" + gid + ".jpg";
        } else {
            return null;
        }
    }

    /**
     * 打开创建群聊页面。
     *
     * @param fromActivity 调用本方法的Activity
     * @param groupId 群id，可为null
     */
    public static void startCreateGroup(Activity fromActivity, String groupId) {
        Intent intent = ActivityIntents.createGroupMemberIntent(fromActivity, 0, null, true, groupId);
        // 1016 is the same request code that onActivityResult checks before refreshing the list.
        fromActivity.startActivityForResult(intent, 1016);
    }

    private void observeReload() {
        // Bound to this fragment's lifecycle, so emissions reach the adapter only while the
        // fragment is active.
        viewModel.getGroupsLiveData().observe(this, groups -> {
            // A null emission keeps the previous items, but the adapter is still notified and
            // showContent still runs.
            if (groups != null)
                adapter.setItems((java.util.List) groups);
            adapter.notifyDataSetChanged();

            // Runs after every emission, so the content area appears even when the list is empty.
            showContent();
            Log.i(logTag, "@@@@2【GroupsFragment】收到reload完成的postValue！");
        });
    }

    /**
     * 初始化群聊列表对象。
     *
     * @param rootView 本界面fragment的根view
     */
    private void initGroupList(View rootView) {
        groupsListView = rootView.findViewById(R.id.groupchat_groups_list_listView);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring.
        groupsListView.setHasFixedSize(true);
        final DividerItemDecoration divider = new DividerItemDecoration(getHostContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getHostContext(), R.drawable.groupchat_groups_listview_divider));
        // The divider uses the app's own drawable instead of the platform default line.
        groupsListView.addItemDecoration(divider);
        layoutManager = new LinearLayoutManager(getHostContext());
        groupsListView.setLayoutManager(layoutManager);

        // The click handler reads adapter.getItems() when the click happens, so the position maps
        // to the list as it is at that moment.
        adapter = new GroupListAdapter(getHostActivity(), position -> {
            GroupEntity g = (GroupEntity)adapter.getItems().get(position);
            // A null entry at that position is ignored and opens nothing.
            if (g != null)
                startActivity(ActivityIntents.createGroupChattingIntent(getActivity(), g.getG_id(), g.getG_name()));
        });
        groupsListView.setAdapter(adapter);
    }

    /**
     * Relies on addGroupLayout having been found in createView; if it were still null, this call
     * would throw.
     */
    @Override
    protected void initViews() {
        //新建群聊
        addGroupLayout.setOnClickListener(v
                -> GroupsFragment.startCreateGroup(getActivity(), null));
    }

    /**
     * 处理startCreateGroup()发起的请求的返回结果，成功时刷新列表。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are only logged.
        if (requestCode == 1016)
        {
            // A cancelled or failed create leaves the list untouched.
            if (resultCode == Activity.RESULT_OK)
			{
                refreshVisibleItems(layoutManager, adapter);
			}
        }
        else
        {
            Log.d(logTag, "!!! onActivityResult-> requestCode="+requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "@@@@2 AA-onResume已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
        // Asks for a fresh load every time the fragment resumes; the data comes back through the
        // observer set up in observeReload.
        viewModel.loadGroupsData();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = super.createView(inflater, container);

        addGroupLayout = rootView.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
        initGroupList(rootView);
        // Must come after initGroupList, because the observer writes into adapter.
        observeReload();

        return rootView;
    }

    /**
     * 启动本Fragment用到的ViewModel初始化。
     */
    @Override
    public void onPreCreate() {
        viewModel = new ViewModelProvider(getActivity()).get(GroupsViewModel.class);
    }

    /**
     * 本界面变为可见时重新加载群组数据。
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This only reloads when the fragment turns visible after its views exist, so a resume and
        // a visibility change can each trigger a load.
        if (adapter != null && isVisibleToUser) {
            Log.i(logTag, "@@@@2 AA-setUserVisibleHint已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
            viewModel.loadGroupsData();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.groupchat_groups_fragment;
    }

    /**
     * 群聊列表用适配器。
     */
    private class GroupListAdapter extends ARecyclerViewAdapter {
        public GroupListAdapter(Activity context, ItemClickListener itemClickListener2) {
            super(context, R.layout.groupchat_groups_fragment_list_item, itemClickListener2);
        }

        @Override
        protected void onDataChanged() {
            // isEmpty is true only when the list has zero items.
            final boolean isEmpty = getItems().size()>0 ? false : true;
            //有群时隐藏“创建群聊”栏，无群时隐藏列表
            addGroupLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            groupsListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // The cast holds because onCreateViewHolder only ever creates GroupViewHolder2.
            GroupViewHolder2 holder2 = (GroupViewHolder2) holder;
            GroupEntity g = (GroupEntity)items.get(position);

            holder2.nameView.setText(g.getG_name());
            // For example, a count of 12 is shown as "(12人)".
            holder2.memberCountView.setText("("+g.getG_member_count()+"人)");
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // the user owns the group.
            holder2.ownerIconView.setVisibility(GroupOwnership.isSelf(g.getG_owner_user_uid()) ?
                    View.VISIBLE : View.INVISIBLE);
            holder2.createTimeView.setText("创建于："+g.getCreate_time());
            // The silent icon is shown only when sound is turned off for this group.
            holder2.silentIconView.setVisibility(SharedPrefs.isGroupSoundEnabled(GroupsFragment.this.getActivity(), g.getG_id())?
                    View.GONE : View.VISIBLE);

            // Clears any pending Glide request on a recycled view, so an older row's avatar cannot
            // land on this row later.
            com.bumptech.glide.Glide.with(context).clear(holder2.avatarView);
            //默认显示一个通用占位图，正常情况下会被异步加载的头像覆盖
            holder2.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);
            //加载群组头像
            if(g.getG_id() != null)
            {
                // Loads only when the group id is present; otherwise the placeholder set above
                // stays.
                AvatarLoader.loadGroupAvatar(com.bumptech.glide.Glide.with(getContext()), g.getG_id(), holder2.avatarView, 7, false, -1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new GroupViewHolder2(inflater.inflate(layoutId, parent, false));
        }
    }

    /**
     * RecyclerView的群聊列表GroupListAdapter的数据渲染holder。
     */
    private class GroupViewHolder2 extends RecyclerView.ViewHolder {
        ViewGroup contentLayout = null;
        TextView nameView = null;
        TextView createTimeView = null;
        ImageView avatarView = null;
        TextView memberCountView = null;
        ImageView ownerIconView = null;
        ImageView silentIconView = null;

        public GroupViewHolder2(View itemView){
            super(itemView);

            contentLayout = itemView.findViewById(R.id.groupchat_groups_list_item_contentLL);
            nameView = itemView.findViewById(R.id.groupchat_groups_list_item_nameView);
            memberCountView = itemView.findViewById(R.id.groupchat_groups_list_item_membernumView);
            avatarView = itemView.findViewById(R.id.groupchat_groups_list_item_imageView);
            ownerIconView = itemView.findViewById(R.id.groupchat_groups_list_item_ownerView);
            createTimeView = itemView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
            silentIconView = itemView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
        }
    }
}
