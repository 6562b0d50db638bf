/*
 * Base for each search result section. Subclasses supply the title, row layout, holders, binding
 * and the query, while the final methods fix the call order. search must run before rows are bound
 * or "more" is pressed, because it stores the keyword those steps read. bindItem and openMore hide
 * the soft keyboard before dispatching to onBind and onMoreClick.
 */
package app.search.result;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.WidgetUtils;
import app.common.ArrayUtil;

import java.util.List;

public abstract class SearchResultHandler
{
    /**
     * Written only by search; subclasses read it when binding rows and building intents.
     */
    protected String keyword = null;//本次搜索关键字
    protected boolean autoFocus = false;

    public abstract String getTitle();//结果标题，如：“好友”

    public abstract int getLayoutRes();//结果列表每一行的layout

    public abstract void onBindWithFlag(Fragment fragment, RecyclerView.ViewHolder holder, Object target, boolean flag);

    public abstract RecyclerView.ViewHolder createHolder(Fragment fragment, ViewGroup parent, int  viewType);

    public final void bindItem(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity)
    {
        ArrayUtil.hideKeyboard(fragment.getActivity(), view);
        onBind(fragment, viewHolder, view, entity);
    }

    public abstract void onBind(Fragment fragment, RecyclerView.ViewHolder viewHolder, View view, Object entity);

    public abstract void onMoreClick(Fragment fragment, View view);

    public final void openMore(Fragment fragment, View view)
    {
        ArrayUtil.hideKeyboard(fragment.getActivity(), view);
        onMoreClick(fragment, view);
    }

    public abstract List queryResults(String keyword, boolean showAllResult);

    public final List search(String keyword, boolean showAllResult)
    {
        this.keyword = keyword;
        return queryResults(keyword, showAllResult);
    }

    public boolean isAutoFocus()
    {
        return autoFocus;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SearchResultHandler setAutoFocus(boolean autoFocus)
    {
        this.autoFocus = autoFocus;

        return this;
    }
}
