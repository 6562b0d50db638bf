/*
 * Searches the locally held group list by group name and shows each match as a group row in the
 * search results. Matches are wrapped in GroupHit objects. onBindWithFlag hands these to
 * GroupViewHolder along with the keyword stored by the base class's search, and onBind unwraps
 * them to open the group chat. The "more" action starts SearchGroupsActivity with the same keyword
 * and the full-results switch on.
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
import com.selsatec.chat.logic.search.SearchGroupsActivity;
import com.selsatec.chat.logic.search.model.GroupHit;
import com.selsatec.chat.logic.search.viewholder.GroupViewHolder;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchResult
        extends SearchResultHandler
{
    @Override
    public String getTitle()
    {
        return "群组";
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.search_result_item_group;
    }

    /**
     * Expects the GroupViewHolder made by createHolder and a GroupHit from queryResults, not a
     * bare GroupEntity; any other type throws a ClassCastException.
     */
    @Override
    public void onBindWithFlag(Fragment fragment, RecyclerView.ViewHolder holder, Object target, boolean flag)
    {
        bindGroup(fragment, (GroupViewHolder) holder, (GroupHit) target, flag);
    }

    @Override
    public GroupViewHolder createHolder(Fragment fragment, ViewGroup parent, int  viewType)
    {
        return new GroupViewHolder(fragment, LayoutInflater.from(fragment.getActivity()).inflate(R.layout.search_result_item_group, parent, false));
    }

    @Override
    public void onBind(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity)
    {
        openGroup(fragment, (GroupViewHolder) viewHolder, view, (GroupHit) entity);
    }

    @Override
    public void onMoreClick(Fragment fragment, View view)
    {
        Intent intent = new Intent(fragment.getActivity(), SearchGroupsActivity.class);
        intent.putExtra("keyword", keyword);//PS：本次搜索的关键字
        intent.putExtra("showAllResult", true);//PS：“显示全部”/“显示部分”开关
        intent.putExtra("autoFocusSearchInputView", false);//PS：是否自动获取焦点开关（true：获取/false：不获取）
        fragment.startActivity(intent);
    }

    /**
     * Compares only the group name, lowercased on both sides, so keyword "DEV" matches "dev team".
     * Each hit is wrapped as new GroupHit(entity, 0). A null keyword or missing list gives an
     * empty list, null entries or names are skipped, and showAllResult does not limit the result
     * here.
     */
    @Override
    public List queryResults(String keyword, boolean showAllResult)
    {
        List resultList = new ArrayList<>();
        if (keyword != null) {
            ArrayListObservable<GroupEntity> groupListO = MyApplication.getInstance().getAppComponent().getGroupsProvider().getGroups();
            if(groupListO != null) {
                ArrayList<GroupEntity> groups = groupListO.getDataList();
                if (groups != null) {
                    // The size is read once before the loop, so the group list is assumed not to
                    // change size during the scan.
                    for(int i = 0, ilen = groups.size(); i < ilen; i++)
                    {
                        GroupEntity entity = groups.get(i);
                        if (entity != null && entity.getG_name() != null && entity.getG_name().toLowerCase().contains(keyword.toLowerCase()))
                        {//群名称中包含搜索关键字
                            resultList.add(new GroupHit(entity, 0));
                        }
                    }
                }
            }
        }

        return resultList;
    }


    /**
     * Passes the group id together with the whole GroupEntity, unlike openMsgSummary, which passes
     * null for the entity. A GroupHit without a group throws here.
     */
    public void openGroup(Fragment fragment, GroupViewHolder groupViewHolder, View view, GroupHit hit)
    {
        GroupEntity entity = hit.getGroup();
        AlarmsFragment.openGroupChat(fragment.getActivity(), entity.getG_id(), entity, null);
    }

    /**
     * Forwards the keyword stored by search, so search must have run before rows are bound.
     */
    public void bindGroup(Fragment fragment, GroupViewHolder groupViewHolder, GroupHit hit, boolean showAllResult)
    {
        groupViewHolder.bindGroup(keyword, hit, showAllResult);
    }
}
