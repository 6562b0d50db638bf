/*
 * Searches the message details inside one summary passed in the intent under "msgSummarySS".
 */
package com.selsatec.chat.logic.search;

import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;

import java.util.Arrays;
import java.util.List;

import app.search.result.MsgDetailSearchResult;

/**
 * 具体 某个摘要下的 消息内容， 查询详细的搜索结果
 *
 */
public class SearchMsgsDetailActivity extends AbstractSearchActivity
{
    private MsgSummaryContentDTO summaryContent = null;

    @Override
    protected void addSearchTypes(List searchTypes)
    {
        // The handler is built with the summary read in parseIntent, so that method must run
        // first, or the handler receives null.
        searchTypes.addAll(Arrays.asList(new MsgDetailSearchResult(summaryContent)));
    }

    @Override
    protected void parseIntent()
    {
        super.parseIntent();

        summaryContent = (MsgSummaryContentDTO) getIntent().getSerializableExtra("msgSummarySS");
    }
}
