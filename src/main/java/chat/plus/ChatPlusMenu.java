/*
 * Supplies the entries of the chat screen's "+" panel to the paging superclass. Each entry pairs a
 * label and a selector drawable with a callback that createPageCallback builds from the activity
 * and an action code.
 */
package chat.plus;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;

import java.util.ArrayList;

import app.voice.PlusFunctionsPager;

/***
 * 
 * 表示聊天界面中底部弹出的“+”功能按钮（发图片、发视频等）
 */
public abstract class ChatPlusMenu extends PlusFunctionsPager
{
    /**
     * Both arguments go straight to the superclass, which provides the context field that getItems
     * reads.
     */
    public ChatPlusMenu(Activity context, FrameLayout resScrollView)
    {
    	super(context, resScrollView);
    }
    
    @Override
    protected ArrayList getItems()
    {    	
        // Entries appear in the order they are added. The codes passed are 1 to 4 and then 6 to 8,
        // so no entry uses 5. The drawables are looked up again on every call.
        ArrayList items = new ArrayList();
        items.add(new PageGridView.GridItem(createPageCallback(context, 1), "照片"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 2), "拍照"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 3), "大文件"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 4), "短视频"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 6), "位置"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_location_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 7), "个人名片"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
        items.add(new PageGridView.GridItem(createPageCallback(context, 8), "群名片"
        		, context.getResources().getDrawable(R.drawable.chat_plus_func_contact2_selector)));

        return items;
    }

}
