/*
 * Handles IM connection events. On a successful connect it fires the login observer once and then
 * reloads chat messages, friends, groups, offline messages and the friend list. A failed connect
 * shows a toast, and code 1025 also clears the stored login and shows a prompt that restarts the
 * app. A kickout shows a prompt chosen by code and restarts. A disconnect marks all friends
 * offline. The disconnect observer is notified on every disconnect and after every connect result,
 * success or failure.
 */
package app.im;

import android.content.Context;
import android.util.Log;

import account.AccountManager2;
import app.callback.SocketCallback;
import app.config.AppComponents;
import app.loader.FriendListLoader;
import app.util.AppRestarter;
import chattask.OfflineMessageLoader;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;

import java.text.MessageFormat;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

public class ConnectionEventHandler implements SocketCallback
{
    private static final String TAG = "ConnectionEventHandler";

    /** 连接成功时回调一次的观察者 */
    private Observer loginObserver = null;
    /** 连接断开或连接结果返回后通知的观察者 */
    private Observer disconnectObserver = null;

    private Context context = null;

    public ConnectionEventHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Notifies observers of the single-chat messages first, then starts the asynchronous friend
     * and group loads, the offline-message task and the friend-list task.
     */
    private void loadSessionData(){
        AppComponents strongRef = MyApplication.getInstance().getAppComponent();

        strongRef.getSingleChatMessages().notifyAllObservers();
        strongRef.getFriendsProvider().loadFriendsAsync(context);
        strongRef.getGroupsProvider().loadGroupsAsync(context);

        new OfflineMessageLoader(this.context).execute();
        new FriendListLoader(context).execute();
    }

    /**
     * 与服务器的网络连接断开时的回调。
     *
     * @param code 错误码
     */
    @Override
    public void onDisconnected(int code)
    {
        Log.e(TAG, "服务器连接已断开，error："+code);

        // Notified before friends are marked offline.
        if(this.disconnectObserver != null)
            this.disconnectObserver.update(null, null);

        final AppComponents app = MyApplication.getInstance().getAppComponent();
        // Every friend is marked offline on any disconnect code.
        app.getFriendsProvider().setAllOffline();
    }

    /**
     * 收到服务端的“被踢”指令时的回调。
     *
     * @param kickoutInfo 被踢信息
     */
    @Override
    public void onKickout(PKickoutInfo kickoutInfo)
    {
        Log.e(TAG, "【DEBUG_UI】已收到服务端的\"被踢\"指令，kickoutInfo.code："+kickoutInfo.getCode());

        String content = null;

        // 被踢类型：1被同一帐号在其它地方登陆，2被管理员踢出
        if(kickoutInfo.getCode() == 1)
        {
            content = this.context.getString(R.string.kickout_prompt_comtent_duplicate_login);
        }
        else if(kickoutInfo.getCode() == 2)
        {
            content = this.context.getString(R.string.kickout_prompt_comtent_for_admin);
        }
        else
        {
            // Any code other than 1 or 2 uses the server's reason text, filled into the string
            // resource's format placeholder.
            content = MessageFormat.format(this.context.getString(R.string.kickout_prompt_comtent_others), kickoutInfo.getReason());
        }

        AppRestarter.showPromptAndRestart(this.context,
                this.context.getString(R.string.kickout_prompt_title)
                , content);
    }

    /**
     * 连接结果。
     *
     * @param code 服务端响应码，0表示成功
     */
    @Override
    public void onConnectResult(int code)
    {
        String content = "";
        if(code == 0)
        {
            Log.i(TAG, "连接IM服务器成功！服务端响应码="+code);

            if(loginObserver != null)
            {
                loginObserver.update(null, code);
                // Cleared so a later reconnect does not call it again; a new one must be set
                // through setLoginObserver.
                loginObserver = null;
            }

            // Session data is reloaded on every successful connect, not only the first.
            loadSessionData();
        }
        // 非0都当作是连接失败来处理
        else
        {
            content = MessageFormat.format(
                    this.context.getResources().getString(R.string.login_failure_by_code), code);

            WidgetUtils.showToast(this.context, content, WidgetUtils.ToastType.ERROR);

            Log.e(TAG, "与IM服务器连接失败，错误代码：" + code);

            // 1025：token校验失败
            if(code == 1025){
                Log.e(TAG, "与IM服务器连接失败，原因是token校验失败，马上提示用户并告之重新登录！");

                AccountManager2.getInstance().clearLoginInfo();
                String title = this.context.getString(R.string.token_invalid_title);
                content = this.context.getString(R.string.token_invalid_content_for_socket);
                AppRestarter.showPromptAndRestart(this.context, title, content);
            }
        }

        // Reached for both success and failure, after the branch's own work.
        if(this.disconnectObserver != null)
            this.disconnectObserver.update(null, null);
    }

    public void setLoginObserver(Observer loginObserver) {
        this.loginObserver = loginObserver;
    }

    public void setDisconnectObserver(Observer disconnectObserver) {
        this.disconnectObserver = disconnectObserver;
    }

}
