/*
 * Opens a user's profile screen, choosing where the user data comes from case by case. The current
 * user goes to UserActivity for result, and a UserEntity supplied by the caller is shown directly.
 * A logged-in session queries the server by uid; otherwise the friend cache is tried before a
 * warning toast. The server query runs as a LoadingAsyncTask whose doInBackgroundImpl stores the
 * search mode, text and uid in fields. Its handleResult either refreshes local caches and opens
 * the friend-info screen, or shows a not-found dialog that differs for e-mail searches.
 */
package chattask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.logic.more.UserActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import app.intent.ActivityIntents;
import account.AccountManager2;

public class UserProfileLauncher extends LoadingAsyncTask {
    /**
     * byEmail decides which not-found dialog handleResult shows, and searchText is reused by that
     * dialog's invite button.
     */
    private boolean byEmail;
    private String searchText;
    private String fromUid;

    public UserProfileLauncher(Activity context) {
        super(context, context.getString(R.string.general_loading));
        this.byEmail = false;
        this.searchText = null;
        this.fromUid = null;
    }

    public static void openUserPage(Activity srcActivity, String uid, UserEntity targetUser) {
        // The current-user check comes first, so a passed targetUser is ignored when the uid is
        // the user's own.
        if (MyApplication.getInstance().getAppComponent().isCurrentUser(uid)) {
            Intent intent = new Intent(srcActivity, UserActivity.class);
            srcActivity.startActivityForResult(intent, 1);
        } else if (targetUser != null) {
            Intent intent2 = ActivityIntents.createFriendInfoIntent(srcActivity, targetUser);
            srcActivity.startActivity(intent2);
        } else if (AccountManager2.getInstance().isLoggedIn()) {
            UserProfileLauncher task = new UserProfileLauncher(srcActivity);
            // doInBackgroundImpl reads the arguments by position: the search-by-email flag, the
            // search text, then the uid.
            task.execute(Boolean.FALSE, null, uid);
        } else {
            // Reached only when the user is not logged in.
            FriendCache mCache = MyApplication.getInstance().getAppComponent().getFriendsProvider();
            if (mCache.isCached(uid)) {
                UserEntity target = mCache.getCachedUser(uid);
                if (target != null) {
                    Intent intent3 = ActivityIntents.createFriendInfoIntent(srcActivity, target);
                    srcActivity.startActivity(intent3);
                    return;
                }
            }
            WidgetUtils.showToast(srcActivity, srcActivity.getResources().getString(R.string.chat_message_send_error), WidgetUtils.ToastType.WARN);
        }
    }

    @Override // com.selsatec.android.widget.LoadingAsyncTask
    protected DataFromServer doInBackgroundImpl(Object... args) {
        // The mode and search text are stored in fields so that handleResult can still read them
        // after the background step.
        this.byEmail = ((Boolean) args[0]).booleanValue();
        String str = (String) args[1];
        this.searchText = str;
        String str2 = (String) args[2];
        this.fromUid = str2;
        return HttpRestHelper.queryUserInfo(this.byEmail, str, str2);
    }

    @Override // com.selsatec.android.widget.LoadingAsyncTask
    protected void handleResult(Object result) {
        UserEntity userInfoFound;
        // A null reply, or one that cannot be parsed into a UserEntity, leads to the not-found
        // dialogs below.
        if (result != null && (userInfoFound = HttpRestHelper.parseUserEntity((String) result)) != null) {
            FriendCache fCache = MyApplication.getInstance().getAppComponent().getFriendsProvider();
            // A user already in the friend cache is re-added with the fresh data. Any other user,
            // including every user when the cache is null, only has the nickname and avatar file
            // name passed to the alarm cache through updateTitleAndSubAt.
            if (fCache == null || !fCache.isCached(userInfoFound.getUser_uid())) {
                AlarmCache avatarCache = MyApplication.getInstance().getAppComponent().getAlarmCache();
                if (avatarCache != null) {
                    avatarCache.updateTitleAndSubAt(8, userInfoFound.getUser_uid(), userInfoFound.getNickname(), userInfoFound.getUserAvatarFileName(), true);
                }
            } else {
                fCache.addFriend(userInfoFound);
            }
            Context context = this.context;
            if (context != null) {
                context.startActivity(ActivityIntents.createFriendInfoIntent(context, userInfoFound));
                return;
            }
            return;
        }
        Context context2 = this.context;
        if (context2 != null) {
            // For an e-mail search, the dialog's positive button opens an invite intent built from
            // searchText. The listener casts the stored context to Activity.
            if (this.byEmail) {
                AlertDialogs.AlertDialogBuilder adb = new AlertDialogs.AlertDialogBuilder(context2);
                adb.setTitle(R.string.sns_find_firend_form_mail_not_exist).setMessage(R.string.sns_find_firend_form_mail_not_exist_tip).setPositiveButton(R.string.sns_find_firend_form_invite_uid, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dlg, int button) {
                        Activity context3 = (Activity) UserProfileLauncher.this.context;
                        context3.startActivity(ActivityIntents.createInviteFriendByMailIntent(context3, UserProfileLauncher.this.searchText));
                    }
                }).setNegativeButton(R.string.general_back, null).show();
                return;
            }
            // A uid search gets a plain tip dialog with only an OK button.
            new AlertDialogs.AlertDialogBuilder(context2).setTitle(R.string.general_tip).setMessage(R.string.sns_find_firend_form_uid_not_exist_tip).setNegativeButton(R.string.general_ok, null).show();
        }
    }
}
