/*
 * Searches the locally held friend list for a keyword and turns each matching friend into a row of
 * the search results. The base class's search stores the keyword and then calls queryResults. The
 * returned UserEntity objects are bound to FriendViewHolder rows through onBindWithFlag, and a tap
 * goes through onBind to open a one-to-one chat. The "more" action starts SearchFriendsActivity
 * with the same keyword and the full-results switch on.
 */
package app.search.result;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.alarm.AlarmsFragment;
import com.selsatec.chat.logic.search.SearchFriendsActivity;
import com.selsatec.chat.logic.search.viewholder.FriendViewHolder;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchResult
        extends SearchResultHandler
{
    @Override
    public String getTitle()
    {
        return "好友";
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.search_result_item_friend;
    }

    /**
     * Casts to FriendViewHolder and UserEntity, so it relies on createHolder having built the
     * holder and on queryResults having supplied the item; any other type throws a
     * ClassCastException.
     */
    @Override
    public void onBindWithFlag(Fragment fragment, RecyclerView.ViewHolder holder, Object target, boolean flag)
    {
        bindEntity(fragment, (FriendViewHolder) holder, (UserEntity) target, flag);
    }

    @Override
    public FriendViewHolder createHolder(Fragment fragment, ViewGroup parent, int  viewType)
    {
        return new FriendViewHolder(fragment, LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.search_result_item_friend, parent, false));
    }

    @Override
    public void onBind(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity)
    {
        openChat(fragment, (FriendViewHolder) viewHolder, view, (UserEntity) entity);
    }

    /**
     * Reuses the keyword stored by search, so the new screen repeats the same query; before any
     * search it is null.
     */
    @Override
    public void onMoreClick(Fragment fragment, View view)
    {
        Intent intent = new Intent(fragment.getActivity(), SearchFriendsActivity.class);
        intent.putExtra("keyword", keyword);//PS：本次搜索的关键字
        intent.putExtra("showAllResult", true);//PS：“显示全部”/“显示部分”开关
        intent.putExtra("autoFocusSearchInputView", false);//PS：是否自动获取焦点开关（true：获取/false：不获取）
        fragment.startActivity(intent);
    }

    /**
     * Matches a case-insensitive substring in either the nickname or the nickname with remark. For
     * example, keyword "Ann" hits nickname "Joanna" because "joanna" contains "ann". A null
     * keyword, provider list or data list yields an empty list, null entries are skipped, and
     * showAllResult does not change the result.
     */
    @Override
    public List queryResults(String keyword, boolean showAllResult)
    {
        List resultList = new ArrayList<>();
        if (keyword != null)
        {
            ArrayListObservable<UserEntity> friendListO = MyApplication.getInstance().getAppComponent().getFriendsProvider().getFriendList();
            if (friendListO != null)
            {
                ArrayList<UserEntity> friends = friendListO.getDataList();
                if (friends != null)
                {
                    // The size is read once before the loop, so the list is assumed not to change
                    // size while it is scanned.
                    for(int i = 0, ilen = friends.size(); i < ilen; i++)
                    {
                        UserEntity entity = friends.get(i);
                        // Both flags are computed before the check, so a friend matching on both
                        // fields is still added only once.
                        boolean codeHit = entity != null && entity.getNickname() != null
                                && entity.getNickname().toLowerCase().contains(keyword.toLowerCase());

                        boolean remarkHit = entity != null && entity.getNickNameWithRemark() != null
                                && entity.getNickNameWithRemark().toLowerCase().contains(keyword.toLowerCase());
                        //根据昵称或带备注的昵称是否包含搜索关键字
                        if (codeHit || remarkHit)
                        {
                            resultList.add(entity);//符合条件的记录
                        }
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Passes the friend's uid and the nickname with remark, with null in the position where
     * MsgSummarySearchResult passes a message fp.
     */
    public void openChat(Fragment fragment, FriendViewHolder friendViewHolder, View view, UserEntity entity)
    {
        AlarmsFragment.openChat(fragment.getActivity(), entity.getUser_uid(), entity.getNickNameWithRemark(), null);
    }

    /**
     * Hands the holder the keyword stored by search together with the showAllResult flag forwarded
     * from onBindWithFlag.
     */
    public void bindEntity(Fragment fragment, FriendViewHolder friendViewHolder, UserEntity entity, boolean showAllResult)
    {
        friendViewHolder.bindFriend(keyword, entity, showAllResult);
    }
}
