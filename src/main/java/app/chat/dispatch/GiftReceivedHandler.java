/*
 * Observer that, on a gift notification, loads the gift catalogue with a progress indicator and
 * then shows a success toast naming the received gift and its price. The lookup runs in the load
 * task's callback, so the toast appears only after the metadata is available.
 */
package app.chat.dispatch;

import android.app.Activity;

import app.common.BaseObserver;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftManager;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

public class GiftReceivedHandler extends BaseObserver {

    private Activity activity;

    public GiftReceivedHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Observable o, Object arg1) {
        // The argument must be an Object array with the gift id string at index 0 and a
        // GiftInPackageMeta at index 1, or the casts throw.
        Object[] arg = (Object[]) arg1;
        final String giftId = (String) arg[0];
        GiftInPackageMeta freeGim = (GiftInPackageMeta) arg[1];

        new GiftManager.GiftsMetaLoadTask(this.activity) .setShowProgress(true)
                .execute(GiftManager.getInstance().getGiftsMeta(false)
                , new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        GiftsMeta gm = (GiftsMeta) arg;
                        Gift g = gm.getGift(giftId);
                        // An id missing from the loaded metadata yields no toast.
                        if(g != null) {
                            WidgetUtils.showToast(activity
                                    , MessageFormat.format(activity.getString(R.string.chatting_gift_received_hint)
                                            , g.getGift_name(), g.getPrice()),
                                    WidgetUtils.ToastType.OK);
                        }
                    }
                });
    }
}
