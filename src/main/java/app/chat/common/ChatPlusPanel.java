package app.chat.common;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;

import java.util.ArrayList;

import chat.plus.ChatPlusMenu;

/**
 * 群聊界面底部的“+”功能面板：在通用功能（id 1~4、6~8）之外，普通群还有“@成员”（id 9），世界频道没有。
 */
public abstract class ChatPlusPanel extends ChatPlusMenu
{
	public ChatPlusPanel(Activity context, FrameLayout resScrollView)
	{
		super(context, resScrollView);
	}

	/** @return true表示是世界频道（不提供“@成员”） */
	protected abstract boolean isGroupChat();

	@Override
	protected ArrayList getItems()
	{
		ArrayList items = super.getItems();
		// Per the contract above, true means the world channel, so "@成员" (id 9) is appended after
		// the common items only for ordinary groups.
		if (!isGroupChat())
			items.add(new PageGridView.GridItem(createPageCallback(context, 9), "@成员"
					, context.getResources().getDrawable(R.drawable.chat_plus_func_at)));
		return items;
	}
}
