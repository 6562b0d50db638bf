/*
 * Supplies the ten entries of the chat's plus panel to PlusFunctionsPager. Each entry is a grid
 * item made of a callback, a label and a drawable.
 */
package toolbox;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;

import java.util.ArrayList;

import app.voice.PlusFunctionsPager;

/**
 * 好友聊天界面底部的“+”功能面板：照片、拍照、语音通话、视频通话、礼物、文件、短视频、位置、个人名片、群名片（id 1~10）。
 */
public abstract class ToolBoxMenu extends PlusFunctionsPager
{
	public ToolBoxMenu(Activity context, FrameLayout resScrollView)
	{
		super(context, resScrollView);
	}

	/**
	 * context here is the field inherited from PlusFunctionsPager.
	 */
	@Override
	protected ArrayList getItems()
	{
		// Built fresh on each call, with the entries in the order they are added.
		ArrayList items = new ArrayList();
		// The number passed to createPageCallback is the item's id, 1 to 10 in add order. When
		// adding, removing or reordering entries, keep each number with its label and icon.
		items.add(new PageGridView.GridItem(createPageCallback(context, 1), "照片"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 2), "拍照"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 3), "语音通话"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_voicecall)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 4), "视频通话"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_videocall)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 5), "礼物"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_gift)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 6), "大文件"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 7), "短视频"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 8), "位置"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_location_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 9), "个人名片"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
		items.add(new PageGridView.GridItem(createPageCallback(context, 10), "群名片"
				, context.getResources().getDrawable(R.drawable.chat_plus_func_contact2_selector)));
		return items;
	}
}
