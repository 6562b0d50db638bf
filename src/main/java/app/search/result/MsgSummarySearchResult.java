/*
 * Searches stored chat history and shows the matches as summary rows, each carrying a chat type, a
 * data id, a result count and an fp. queryResults reads the summaries from SearchDatabase, passing
 * a different limit argument depending on showAllResult. Tapping a summary with a single hit opens
 * that conversation at the hit; a summary with more hits opens SearchMsgsDetailActivity through
 * buildDetailIntent. The static openMsgSummary is also used by MsgDetailSearchResult, so both
 * paths open chats the same way.
 */
package app.search.result;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.alarm.AlarmsFragment;
import com.selsatec.chat.logic.search.SearchMsgSummaryActivity;
import com.selsatec.chat.logic.search.SearchMsgsDetailActivity;
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selsatec.chat.logic.search.viewholder.MsgSummaryViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.database.SearchDatabase;

public class MsgSummarySearchResult
        extends SearchResultHandler
{
    private static final String logTag = "d";

    @Override
    public String getTitle()
    {
        return "聊天记录";
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.search_result_item_message_summary;
    }

    @Override
    public void onBindWithFlag(Fragment fragment, RecyclerView.ViewHolder holder, Object target, boolean flag)
    {
        bindSummary(fragment, (MsgSummaryViewHolder) holder, (MsgSummaryContentDTO) target, flag);
    }

    @Override
    public MsgSummaryViewHolder createHolder(Fragment fragment, ViewGroup parent, int  viewType)
    {
        return new MsgSummaryViewHolder(fragment, LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.search_result_item_message_summary, parent, false));
    }

    @Override
    public void onBind(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity)
    {
        openSummary(fragment, (MsgSummaryViewHolder) viewHolder, view, (MsgSummaryContentDTO) entity);
    }

    @Override
    public void onMoreClick(Fragment fragment, View view)
    {
        Intent intent = new Intent(fragment.getActivity(), SearchMsgSummaryActivity.class);
        intent.putExtra("keyword", keyword);//PS：本次搜索的关键字
        intent.putExtra("showAllResult", true);//PS：“显示全部”/“显示部分”开关
        intent.putExtra("autoFocusSearchInputView", false);//PS：是否自动获取焦点开关（true：获取/false：不获取）
        fragment.startActivity(intent);
    }

    /**
     * The second argument to searchSummaries is 0 when showAllResult is true and 4 otherwise. The
     * database is opened and closed on every call. A failure is logged under logTag and leaves the
     * empty list as the result, and an error on close is ignored.
     */
    @Override
    public List queryResults(String keyword, boolean showAllResult)
    {
        //数据库查询
        List resultSummaryList = new ArrayList();//数据库查询后符合搜索条件的记录列表

        SearchDatabase sQLiteDatabase = null;
        try
        {
            sQLiteDatabase = SearchDatabase.getInstance(MyApplication.getInstance());
            sQLiteDatabase.open();
            resultSummaryList = sQLiteDatabase.searchSummaries(
                    keyword,
                    showAllResult ? 0 : 4);
        }
        catch (Exception e)
        {
            Log.w(logTag, e);
        }
        finally
        {
            if (sQLiteDatabase != null)
            {
                try
                {
                    sQLiteDatabase.close();
                }
                catch (Exception e)
                {
                    //关闭失败时忽略
                }
            }
        }

        return resultSummaryList;
    }

    /**
     * A null summary is ignored. With exactly one result, the chat is opened straight at that
     * hit's fp. Any other count, including 0, goes to the detail list for this conversation, using
     * the keyword stored by search.
     */
    public void openSummary(Fragment fragment, MsgSummaryViewHolder msgSummaryViewHolder, View view, MsgSummaryContentDTO msgSummaryContentDTO)
    {
        if(msgSummaryContentDTO != null)
        {
            if(msgSummaryContentDTO.getResultCount() == 1)
            {//打开对应聊天界面并定位到该条搜索到的记录
                openMsgSummary(fragment.getActivity(), msgSummaryContentDTO, msgSummaryContentDTO.getFp());
            }
            else
            {//此种情况，进入“聊天记录搜索结果列表”界面
                fragment.startActivity(buildDetailIntent(fragment.getActivity(), keyword, msgSummaryContentDTO));
            }
        }
    }

    public void bindSummary(Fragment fragment, MsgSummaryViewHolder msgSummaryViewHolder, MsgSummaryContentDTO msgSummaryContentDTO, boolean showAllResult)
    {
        msgSummaryViewHolder.bindMsgSummary(keyword, msgSummaryContentDTO, showAllResult);
    }

    /**
     * Static, so it can be used without a handler instance. putExtra accepts the DTO only because
     * MsgSummaryContentDTO is Serializable or Parcelable.
     */
    public static Intent buildDetailIntent(Context context, String keyword, MsgSummaryContentDTO msgSummaryContentDTO)
    {
        Intent intent = new Intent(context, SearchMsgsDetailActivity.class);
        //本次搜索的关键字
        intent.putExtra("keyword", keyword);
        //“显示全部”/“显示部分”开关
        intent.putExtra("showAllResult", true);
        //是否自动获取焦点开关（true：获取/false：不获取）
        intent.putExtra("autoFocusSearchInputView", false);
        //携带对应的聊天记录搜索摘要
        intent.putExtra("msgSummarySS", msgSummaryContentDTO);

        return intent;
    }

    /**
     * Chat type 0 opens a one-to-one chat with the data id as the peer uid; any other value opens
     * a group chat with that id and a null group entity. For a peer who is not a friend, the
     * display name is looked up through MsgSummaryViewHolder.getSenderName; for a friend, null is
     * passed. fp is forwarded unchanged.
     */
    public static void openMsgSummary(Context context, MsgSummaryContentDTO msgSummaryContentDTO, String fp)
    {
        if(msgSummaryContentDTO.getChatType() == 0)
        {//单聊
            String u2 = msgSummaryContentDTO.getDataId();
            String u2nickname = null;
            if(!MyApplication.getInstance().getAppComponent().getFriendsProvider().hasFriend(u2))
            {
                u2nickname = MsgSummaryViewHolder.getSenderName(u2);
            }
            AlarmsFragment.openChat(context, u2, u2nickname, fp);
        }
        else
        {//群聊
            AlarmsFragment.openGroupChat(context, msgSummaryContentDTO.getDataId(), null, fp);
        }
    }
}
