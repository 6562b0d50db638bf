/*
 * Lists the individual messages that match a keyword inside one conversation, which is fixed by
 * the summary given to the constructor. queryResults asks SearchDatabase for messages with that
 * chat type and data id. Rows are bound through MsgDetailViewHolder, and a tap reopens the
 * conversation at the tapped message through MsgSummarySearchResult.openMsgSummary. No "more
 * results" action exists here.
 */
package app.search.result;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.search.model.MsgDetailContentDTO;
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selsatec.chat.logic.search.viewholder.MsgDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.database.SearchDatabase;

public class MsgDetailSearchResult
        extends SearchResultHandler
{
    private static final String logTag = "c";

    /**
     * Scopes every query and every tap. It is set only by the constructor; a null summary makes
     * queryResults fall back to an empty list and makes openMsgDetail throw.
     */
    private MsgSummaryContentDTO summary = null;

    public MsgDetailSearchResult(MsgSummaryContentDTO summary)
    {
        this.summary = summary;
    }

    @Override
    public String getTitle()
    {
        return "聊天记录";
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.search_result_item_message_detail;
    }

    @Override
    public void onBindWithFlag(Fragment fragment, RecyclerView.ViewHolder holder, Object target, boolean flag)
    {
        bindMsgDetail(fragment, (MsgDetailViewHolder) holder, (MsgDetailContentDTO) target, flag);
    }

    @Override
    public MsgDetailViewHolder createHolder(Fragment fragment, ViewGroup parent, int  viewType)
    {
        return new MsgDetailViewHolder(fragment, LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.search_result_item_message_detail, parent, false));
    }

    @Override
    public void onBind(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity)
    {
        openMsgDetail(fragment, (MsgDetailViewHolder) viewHolder, view, (MsgDetailContentDTO) entity);
    }

    @Override
    public void onMoreClick(Fragment fragment, View view)
    {
        //本处不需要显示“更多结果”
    }

    /**
     * Opens the database, runs the search and closes it again on every call. Any exception is
     * logged and the initially empty list is returned, and a failure in close is swallowed so it
     * cannot replace the result. Only keyword is passed on; showAllResult is not used.
     */
    @Override
    public List queryResults(String keyword, boolean showAllResult)
    {
        List resultList = new ArrayList<>();

        SearchDatabase sQLiteDatabase = null;
        try
        {
            sQLiteDatabase = SearchDatabase.getInstance(MyApplication.getInstance());
            sQLiteDatabase.open();
            resultList = sQLiteDatabase.searchMessages(
                    summary.getChatType(), //单聊还是群聊
                    summary.getDataId(),
                    keyword);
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

        return resultList;
    }

    /**
     * Keeps the conversation from summary but uses the tapped message's fp, so the chat opens at
     * that message.
     */
    public void openMsgDetail(Fragment fragment, MsgDetailViewHolder msgDetailViewHolder, View view, MsgDetailContentDTO msgDetailContentDTO)
    {
        MsgSummarySearchResult.openMsgSummary(fragment.getActivity(), summary, msgDetailContentDTO.getFp());
    }

    public void bindMsgDetail(Fragment fragment, MsgDetailViewHolder msgDetailViewHolder, MsgDetailContentDTO msgDetailContentDTO, boolean showAllResult)
    {
        msgDetailViewHolder.bindMsgDetail(keyword, msgDetailContentDTO, showAllResult);
    }
}
