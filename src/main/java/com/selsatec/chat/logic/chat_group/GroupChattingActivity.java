/*
 * Runs the group chat screen, including the world chat mode that isWorldChat selects. initViews
 * builds the views and creates the adapter, whose data source is the activity's messageList field.
 * It subscribes an observer to the group's observable message list and wires the prohibit
 * countdown and, outside world chat, the mention helper; initListeners binds the buttons. The
 * input row switches between keyboard, face board and plus panel, and text goes out through
 * ChatNavigator with any quote and mentioned users, after which a SendSuccessObserver empties the
 * box. onResume and onPause mark this chat as the front one and attach or detach a refresh
 * observer, onDestroy detaches the list observer, the prohibit observer and the group name
 * receiver, and picker results, including those launched by ToolBoxActionHandler, come back
 * through onActivityResult by request code.
 */
package com.selsatec.chat.logic.chat_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.ArrayUtil;
import app.common.BaseObserver;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.chat_root.AbstractChattingActivity;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.im.dto.QuoteMeta;

import app.chat.common.GroupSessionCache;
import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.MessageResender;
import app.chat.list.ChatMessageAdapter;
import app.filesend.FileTransferSender;
import app.intent.ActivityIntents;
import app.intent.BroadcastHelper;
import app.intent.SharedPrefs;
import app.voice.PlusFunctionsPager;
import app.voice.UnreadBadge;
import chattask.GroupInfoTask;
import mention.MentionHelper;
import app.util.ChatTempFiles;
import permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

public class GroupChattingActivity extends AbstractChattingActivity {
    private Button backButton = null;

    private ViewGroup userHintLayout = null;
    private ViewGroup silenceLayout = null;
    private CheckBox silenceCheckBox = null;

    private ViewGroup groupInfoLayout = null;
    private Button groupInfoButton = null;

    private UnreadBadge unreadBalloon = null;

    private LinearLayout rootLayout = null;
    private ListView listView;
    /**
     * Package-private because ToolBoxActionHandler opens the album and camera through it.
     */
    ChatTempFiles mediaHelper = null;
    private SendVoiceDialog voiceDialog = null;
    private FrameLayout bottomContentLayout = null;
    private PlusFunctionsPager toolBox = null;
    /**
     * Stays null in world chat, because initViews calls setupMentionWatcher only for other groups;
     * ToolBoxActionHandler, SendSuccessObserver and sendMessage check for null before using it.
     */
    MentionHelper mentionHelper = null;

    private TextView titleView;
    private ImageView silentIconView;
    /**
     * Package-private so SendSuccessObserver can empty it after a send.
     */
    EditText msgEdit;
    private Button sendVoiceButton;
    private Button sendButton;
    private Button plusButton;
    private TextView prohibitText;
    private Button openFaceButton;
    private FaceBoardView faceBoard;

    private GroupMessageAdapter adapter;
    /**
     * Returned by the adapter's shouldShowSenderName; starts true and onResume replaces it with
     * the stored sound-notify setting for this group.
     */
    private boolean silenced = true;
    private static final String logTag = GroupChattingActivity.class.getSimpleName();

    /**
     * Each list change first refreshes the adapter. Then an outgoing item scrolls to the bottom,
     * an added item while the user is scrolled up bumps the unread badge by one, and anything else
     * scrolls to the bottom only if the list was already there. For example, two incoming messages
     * arriving while the user reads history raise the badge by 2 and leave the position alone.
     */
    private BaseObserver createMessageObserver() {
        return new BaseObserver() {
            @Override
            public void onUpdate(Observable o, Object arg) {
                adapter.notifyDataSetChanged();
                if (arg != null) {
                    // A null arg only refreshes; a non-null one is cast to ArrayUpdateEvent, so
                    // whatever notifies this list has to pass that type.
                    ArrayListObservable.ArrayUpdateEvent e = (ArrayListObservable.ArrayUpdateEvent) arg;
                    if (e.getItem() != null && ((Message) e.getItem()).isOutgoing()) {
                        if (adapter != null) adapter.scrollToBottom();
                    } else if (!adapter.isAtBottom()) {
                        if (e.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add && unreadBalloon != null)
                            unreadBalloon.increment(1);
                    } else {
                        if (adapter != null) adapter.scrollToBottom();
                    }
                }
            }
        };
    }

    /**
     * Refresh-only observer; onResume installs it on the IM receiver as the type-three-second
     * observer and onPause removes it outside world chat.
     */
    private BaseObserver createNotifyObserver()
    {
        return new BaseObserver() {
            @Override
            protected void onUpdate(Observable o, Object arg)
            {
                adapter.notifyDataSetChanged();
            }
        };
    }

    private ArrayListObservable messageList = null;
    private BaseObserver messageObserver = null;
    /**
     * Built once with the activity, so onResume installs the same instance every time.
     */
    private BaseObserver notifyObserver = createNotifyObserver();

    /**
     * Fetches this group's observable list again, stores it in messageList and detaches
     * messageObserver from it; onDestroy uses it so list changes stop reaching this screen. A null
     * list or a null observer leaves nothing to detach.
     */
    private void bindMessageList (String forId)
    {
        ArrayListObservable messageList = this.getAppComponent()
                .getGroupChatMessages()
                .getObservable(this, forId);
        this.messageList = messageList;

        if(messageList != null)
        {
            if(this.messageObserver != null)
            {
                messageList.removeChangeObserver(this.messageObserver);
            }
        }
    }

    private void showSendProhibitedHint() {
        WidgetUtils.showToast(getThisActivity(), getResourceString(R.string.bbs_send_message_prohibit_hint), WidgetUtils.ToastType.INFO);
    }

    private void setupMentionWatcher() {
        // Uses forId, which parseIntent fills from the intent.
        mentionHelper = new MentionHelper(this, forId);
        // Forwards all three TextWatcher callbacks to the mention helper unchanged.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mentionHelper != null) mentionHelper.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mentionHelper != null) mentionHelper.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mentionHelper != null) mentionHelper.afterTextChanged(s);
            }
        };

        msgEdit.addTextChangedListener(watcher);

        mentionHelper.setListener(new MentionHelper.Listener() {
            @Override
            public void onRemove(int pos, int len) {
                // Replaces the range from pos to the exclusive end pos + len - 1 with nothing;
                // with pos 4 and len 3 that removes characters 4 and 5.
                msgEdit.getEditableText().replace(pos, pos + len - 1, "");
            }

            @Override
            public void onInsert(String nick, int pos, int len) {
                msgEdit.getEditableText().insert(pos, nick); // will ignore len
            }
        });
    }

    private void setupInputListeners() {
        plusButton.setOnClickListener(new View.OnClickListener() {
            // Toggles the tool box, then scrolls to the newest message.
            private void refreshAfterToolBoxClose() {
                toolBox.toggle();
                adapter.scrollToBottom();
            }

            @Override
            public void onClick(View v) {
                ArrayUtil.hideKeyboard(getThisActivity(), msgEdit);
                faceBoard.hideToolbox();

                // give the soft keyboard time to close before the tool box opens
                if (!toolBox.isShowing()) {
                    // Opening waits 50 ms after the keyboard is told to hide; closing an already
                    // open box toggles at once.
                    bottomContentLayout.postDelayed(() -> refreshAfterToolBoxClose(), 50);
                } else {
                    refreshAfterToolBoxClose();
                }
            }
        });

        // Tapping the input closes both the face board and the tool box, leaving the bottom area
        // to the keyboard.
        msgEdit.setOnClickListener(v -> {
            adapter.scrollToBottom();
            faceBoard.hideToolbox();
            toolBox.hide();
        });

        msgEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                faceBoard.hideToolbox();
                toolBox.hide();
            }
        });

        // A second watcher, separate from the mention watcher, that swaps the send and plus
        // buttons.
        msgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateSendButtons();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtons();
            }

            // Non-empty text shows send and hides plus, empty text does the reverse, so one of the
            // two is visible at a time; typing "a" shows send and deleting it brings plus back.
            private void updateSendButtons() {
                String val = msgEdit.getText().toString();
                if (val != null && val.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    plusButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    plusButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Any touch on the message list hides the keyboard, the tool box and the face board.
        listView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    ArrayUtil.hideKeyboard(GroupChattingActivity.this, msgEdit);
                    toolBox.hide();
                    faceBoard.hideToolbox();
                    break;
            }
            // Returning false leaves the event to the list, so scrolling and item clicks still
            // work.
            return false;
        });
    }

    private void setupToolBox() {
        // The activity is passed both as owner, for its fields, and as the Activity the panel
        // belongs to.
        this.toolBox = new ToolBoxActionHandler(this, this, bottomContentLayout);
    }

    private void setupFaceBoard() {
        openFaceButton = (Button) findViewById(R.id.multi_chatting_list_view_openFaceBtn);
        faceBoard = (FaceBoardView) findViewById(R.id.i_faceboard);
        faceBoard.setInputEt(msgEdit);
        super.setupFaceListener(this, faceBoard, msgEdit);
        faceBoard.setOnToolBoxListener(new FaceBoardView.ToolBoxListener() {
            @Override
            public void onHide() {
                adapter.scrollToBottom();
                openFaceButton.setBackgroundResource(R.drawable.bbs_chatting_face_btn);
            }

            @Override
            public void onShow() {
                toolBox.hide();
                adapter.scrollToBottom();
                openFaceButton.setBackgroundResource(R.drawable.bbs_chatting_keyboard_btn);
            }
        });
        openFaceButton.setOnClickListener(faceBoard.createToolboxClickListener(1));
    }

    private void setupMessageList() {
        // Gives the adapter an empty list to read until loadGroupMessages replaces the field with
        // the group's observable list.
        if (this.messageList == null) this.messageList = new ArrayListObservable();

        // Tapping the unread badge jumps to the newest message; the adapter's loadMore resets the
        // count.
        unreadBalloon = new UnreadBadge(this, R.id.multi_chatting_list_view_unreadBallonBtn) {
            @Override
            protected void onBadgeClick() {
                if (adapter != null) adapter.scrollToBottom();
            }
        };

        // The adapter keeps no list of its own: getDataSource returns this activity's messageList
        // field, so reassigning the field changes what it shows.
        adapter = new GroupMessageAdapter(this, listView, super.chatType, forId);
        listView.setAdapter(adapter);
    }

    private void setupProhibitCountdown() {
        // The session pushes int pairs: [0, x] shows the label starting at 30, [2, 12] shows 12,
        // and [1, x] hides it with a toast. Null or arrays of any other length are ignored, and
        // onDestroy sets the observer back to null.
        GroupSessionCache.getInstance().getSession(forId).setProhibitObserver((o, arg) -> {
            int[] prohibit = (int[]) arg;
            // prohibit[0]: 0 = prohibition started, 1 = prohibition lifted, 2 = countdown tick with seconds in prohibit[1]
            if (prohibit != null && prohibit.length == 2) {
                if (prohibit[0] == 0) {
                    prohibitText.setVisibility(View.VISIBLE);
                    prohibitText.setText(String.valueOf(30));
                } else if (prohibit[0] == 1) {
                    prohibitText.setVisibility(View.GONE);
                    WidgetUtils.showToast(GroupChattingActivity.this, getResourceString(R.string.bbs_send_message_prohibit_cancel), WidgetUtils.ToastType.OK);
                } else if (prohibit[0] == 2) {
                    if (prohibitText.getVisibility() != View.VISIBLE) {
                        prohibitText.setVisibility(View.VISIBLE);
                    }
                    prohibitText.setText(String.valueOf(prohibit[1]));
                }
            }
        });
    }

    private void loadGroupMessages() {
        // load message list data
        messageObserver = this.createMessageObserver();
        messageList = this.getAppComponent().getGroupChatMessages().getObservable(this, forId);
        messageList.addChangeObserver(messageObserver);
        adapter.setListData(messageList.getDataList());
        adapter.notifyDataSetChanged();

        // Scrolls to the newest message only when highlightPendingOnce returns false.
        if(!this.highlightPendingOnce(listView)) {
            adapter.scrollToBottom();
        }
    }

    @Override
    protected ChatMessageAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected EditText getInputEditText() {
        return this.msgEdit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place for everything the base class
        // does during creation.
        this.chatType = 2;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        // Index 0 holds the group id and index 1 the chat name used as the title.
        ArrayList list = ActivityIntents.parseGroupChattingArgs(this.getIntent());
        this.forId = (String) list.get(0);
        this.chatName = (String) list.get(1);
    }

    @Override
    protected void onDestroy() {
        // The voice dialog is dismissed here but only hidden in onPause, so it survives pausing
        // and is reused.
        if (this.voiceDialog != null) this.voiceDialog.dismiss();

        if(this.adapter != null) {
            this.adapter.stopPlaying();
        }

        // Detaches messageObserver so list changes stop reaching the adapter of this finishing
        // screen.
        bindMessageList(this.forId);

        GroupSessionCache.getInstance().getSession(forId).setProhibitObserver(null);

        if (!isWorldChat() && mentionHelper != null) {
            mentionHelper.clear();
        }

        // Pairs with the registration in registerReceivers.
        BroadcastHelper.unregisterGroupNameReceiver(this, groupNameReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //设置前台为null等待
        getAppComponent().setCurrentFrontId(null); //记得：onResume中加回来

        if (!isWorldChat()) {
            // Cleared only outside world chat, though onResume installs notifyObserver in both
            // modes.
            getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(null);
        }

        if (this.voiceDialog != null) this.voiceDialog.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-renders the list only when the stored setting differs from the current field, since
        // shouldShowSenderName reads it.
        boolean is_new_silenced = SharedPrefs.isGroupSoundNotifyEnabled(this, forId);
        if (this.silenced != is_new_silenced) {
            this.silenced = is_new_silenced;
            adapter.notifyDataSetChanged();
        }

        boolean groupSoundEnabled = SharedPrefs.isGroupSoundEnabled(this, forId);
        // The silent icon shows when group sound is disabled for this group.
        silentIconView.setVisibility(groupSoundEnabled ? View.GONE : View.VISIBLE);

        // Marks this group as the chat in front until onPause clears it.
        getAppComponent().setCurrentFrontId(forId);
        getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(notifyObserver);

        if (isWorldChat()) {
            getAppComponent().getAlarmCache().resetUnread(9, forId, 0, true);
        } else {
            getAppComponent().getAlarmCache().resetUnread(9, forId, 0, true);
            // Outside world chat the title is refreshed from the locally known group, and the
            // previous title stays when the group is not found.
            GroupEntity group = getAppComponent().getGroupsProvider().findGroup(forId);
            if (group != null) {
                setTitleText(group.getG_name());
            }
        }
    }

    // ================================================================================
    // event binding definitions
    @Override
    protected void initListeners() {
        sendVoiceButton.setOnClickListener(v -> {
            // A prohibited sender only gets a hint; otherwise the dialog opens inside the audio
            // permission callback.
            if (!GroupSessionCache.getInstance().getSession(forId).isProhibited()) {
                PermissionHelper.requestAudioPermission(this, (o, arg)-> {
                    adapter.scrollToBottom();
                    // Created on the first tap and reused afterwards.
                    if (voiceDialog == null) voiceDialog = new SendVoiceDialog(GroupChattingActivity.this, forId, 2);
                    voiceDialog.show();
                }, null);
            } else {
                showSendProhibitedHint();
            }
        });

        sendButton.setOnClickListener(v -> onSendClick(v));

        prohibitText.setOnClickListener(v -> {
            showSendProhibitedHint();
        });

        backButton.setOnClickListener(v -> finish());

        // World chat has a sound toggle stored under the group key "-1"; other groups get a button
        // that opens the group page instead.
        if (isWorldChat()) {
            silenceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Checked stores the sound as disabled and moves the thumb right; unchecked
                // enables it and moves it left, each with its own toast.
                if (isChecked) {
                    SharedPrefs.setGroupSoundEnabled(GroupChattingActivity.this.getThisActivity(), false, "-1");
                    silenceCheckBox.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_on);
                    silenceCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    WidgetUtils.showToast(GroupChattingActivity.this.getThisActivity(), getResourceString(R.string.bbs_group_chatting_msg_tone_opend), WidgetUtils.ToastType.OK);
                } else {
                    SharedPrefs.setGroupSoundEnabled(GroupChattingActivity.this.getThisActivity(), true, "-1");
                    silenceCheckBox.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_off);
                    silenceCheckBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    WidgetUtils.showToast(GroupChattingActivity.this.getThisActivity(), getResourceString(R.string.bbs_group_chatting_msg_tone_closed), WidgetUtils.ToastType.OK);
                }
            });

            // Runs after the listener is attached, so if the stored value changes the box state
            // the listener fires and writes the same value back with a toast.
            silenceCheckBox.setChecked(!SharedPrefs.isGroupSoundEnabled(this, "-1"));
        } else {
            groupInfoButton.setOnClickListener(v -> GroupInfoTask.openGroupPage(getThisActivity(), forId, null));
        }

        setupInputListeners();

        // Uses the listView and adapter that initViews sets up.
        super.setupMessageLongClick(this, listView, adapter);
    }

    private BroadcastReceiver groupNameReceiver = null;
    @Override
    protected void registerReceivers() {
        super.registerReceivers();

        groupNameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String groupId = intent.getStringExtra("gid"); // 群id
                String groupName = intent.getStringExtra("newGroupName"); // 群新名称

                Log.i(logTag, "【群名称被修改】收到 (gid="+groupId+"，newGroupName="+groupName+") 已被修改的广播通知！");
                // Renames the title only when the broadcast's group id matches this chat; other
                // groups and a missing gid are ignored.
                if (groupId != null && groupId.equals(forId)) {
                    setTitleText(groupName);
                    Log.i(logTag, "【好友备注更新】当前聊天界面标题更新成功！");
                }
            }
        };

        BroadcastHelper.registerGroupNameReceiver(this, groupNameReceiver);
    }

    /**
     * Apart from the excluded types and null, a group owner may revoke any incoming message and
     * any own message with send status 1 without a time limit. Other users may revoke only their
     * own status-1 messages, and only while isWithinRevokeTime holds. Example: an incoming text
     * returns true for the owner and false for anyone else.
     */
    @Override
    protected boolean canRevokeMessage(Message msg) {
        // message types 90 and 91 can never be revoked
        if (msg == null || msg.getMsgType() == 90 || msg.getMsgType() == 91)
            return false;

        if (GroupOwnership.isGroupOwner(forId)) {
            if ((msg.isOutgoing() && msg.getSendStatus() == 1) || !msg.isOutgoing()) {
                return true;
            }
        }

        if (msg.isOutgoing() && msg.getSendStatus() == 1) {
            return AbstractChattingActivity.isWithinRevokeTime(msg);
        }

        return false;
    }

    @Override
    protected void refreshMessages() {
        adapter.notifyDataSetChanged();
    }

    private class GroupMessageAdapter extends ChatMessageAdapter {
        public GroupMessageAdapter(Activity context, ListView listView, int chatType, String forId) {
            super(context, listView, chatType, forId, false);
        }

        /**
         * True for positions 0 through size - 1 of the current data list; with three messages,
         * position 3 or -1 is false, and a null data source always gives false.
         */
        private boolean hasValidItem(int position) {
            return this.getDataSource() != null && position >= 0 && position <= this.getDataSource().getDataList().size() - 1;
        }

        @Override
        protected ArrayListObservable getDataSource() {
            return messageList;
        }

        @Override
        protected boolean shouldShowSenderName() {
            return silenced;
        }

        /**
         * Used here only to clear the unread badge.
         */
        @Override
        protected void loadMore() {
            // 消除气泡
            if (unreadBalloon != null) {
                unreadBalloon.reset();
            }
        }

        @Override
        protected void resendMessage(final Message msg) {
            // Forwarded messages go through dispatchResend and others through resend, both with
            // this chat's type and group id.
            if (msg.isForwardOutgoing()) {
                MessageResender.dispatchResend((Activity)this.context, true, GroupChattingActivity.this.chatType, msg, GroupChattingActivity.this.forId, null, null);
            } else {
                MessageResender.resend((Activity)this.context, GroupChattingActivity.this.chatType, msg, GroupChattingActivity.this.forId, null);
            }
        }

        @Override
        protected void onItemUpdated(int position, boolean success, String p2, String func) {
            // Failures are ignored; on success position 1 sends p2 and func as an image, position
            // 2 as a voice message, and other positions do nothing.
            if(! success) return;

            if (position == 1) {
                ChatNavigator.sendImageMessage((Activity)this.context, GroupChattingActivity.this.chatType, GroupChattingActivity.this.forId, null, p2, func, null);
            } else if (position == 2) {
                ChatNavigator.sendVoiceMessage((Activity)this.context, GroupChattingActivity.this.chatType, GroupChattingActivity.this.forId, null, p2, func, null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions get type -1, and getView returns null for them instead of
            // passing a bad index to the base adapter.
            return this.hasValidItem(position) ? super.getItemViewType(position) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this.hasValidItem(position) ? super.getView(position, convertView, parent) : null;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null.
        this.setContentView(R.layout.chatting_list_view_group);

        this.titleView = (TextView) this.findViewById(R.id.multi_chatting_list_view_titileView);
        this.silentIconView = (ImageView) this.findViewById(R.id.multi_chatting_list_view_silentIconView);

        this.msgEdit = (EditText) this.findViewById(R.id.multi_chatting_list_view_msgEdit);
        this.sendVoiceButton = (Button) this.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn);
        this.sendButton = (Button) this.findViewById(R.id.multi_chatting_list_view_sendBtn);
        this.plusButton = (Button) this.findViewById(R.id.multi_chatting_list_view_plusBtn);

        this.backButton = (Button) this.findViewById(R.id.multi_chatting_list_view_backBtn);
        this.prohibitText = (TextView) this.findViewById(R.id.multi_chatting_list_view_prohibitText);

        this.userHintLayout = (ViewGroup) this.findViewById(R.id.multi_chatting_list_view_userHintForBBS);
        this.silenceLayout = (ViewGroup) this.findViewById(R.id.multi_chatting_list_view_silenceLayout);
        this.silenceCheckBox = (CheckBox) this.findViewById(R.id.multi_chatting_list_view_silenceBtn);
        this.groupInfoLayout = (ViewGroup) this.findViewById(R.id.widget_title_viewGroupInfoLayout);
        this.groupInfoButton = (Button) this.findViewById(R.id.widget_title_right_viewGroupInfoBtn);

        // World chat shows the sound toggle and the hint area and hides the group info button;
        // other groups do the opposite and take their title from chatName.
        if(this.isWorldChat()) {
            this.silenceLayout.setVisibility(View.VISIBLE);
            this.groupInfoLayout.setVisibility(View.GONE);
            this.userHintLayout.setVisibility(View.VISIBLE);
        } else {
            this.silenceLayout.setVisibility(View.GONE);
            this.groupInfoLayout.setVisibility(View.VISIBLE);
            this.userHintLayout.setVisibility(View.GONE);
            this.setTitleText(this.chatName);
        }

        // setup list view objects
        this.listView = (ListView) this.findViewById(R.id.multi_chatting_list_view_listView);

        // Creates the adapter and unread badge that the face board callbacks and loadGroupMessages
        // use.
        setupMessageList();

        // setup other objects
        this.rootLayout = (LinearLayout) this.findViewById(R.id.multi_chatting_list_view_rootLL);
        this.bottomContentLayout = (FrameLayout) this.findViewById(R.id.multi_chatting_list_view_bottomContentFL);
        // Needs rootLayout, so it comes after that view is found.
        this.mediaHelper = new ChatTempFiles(this, this.rootLayout, forId, chatType);
        setupToolBox();
        setupFaceBoard();

        // loading ui data
        loadGroupMessages();

        setupProhibitCountdown();

        if (!isWorldChat()) setupMentionWatcher();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1006, 1011 and 1015 are launched by ToolBoxActionHandler. Unknown codes get only
        // the base handling above.
        if (requestCode == 1001 || requestCode == 1002) {
            // photo picked from the album or taken with the camera
            this.mediaHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1004) {
            // File Selector: user selects a file and onActivityResult will return back here.
            FileTransferSender.handleFilePickResult(this, requestCode, resultCode, data,
                    2, forId, null);
        } else if (requestCode == 1007) {
            // Any other result code for 1007 keeps the screen open.
            if(resultCode == 2001 || resultCode == 2002) {
                this.finish();
            }
        } else if (requestCode == 1006) {
            super.handleVideoRecorded(data);
        } else if (requestCode == 1011) {
            super.handleContactCardResult(this, adapter, data);
        } else if (requestCode == 1012) {
            super.handleForwardResult(this, adapter, data);
        } else if (requestCode == 1015) {
            super.handleLocationResult(this, data);
        } else if (requestCode == 1013) {
            // Without a mention helper, as in world chat, the result is dropped; otherwise the
            // helper applies it and focusInputThen is called with null.
            if (mentionHelper != null) {
                mentionHelper.handleMentionResult(this, adapter, forId, data);
                focusInputThen(null);
            }
        }
    }

    /** 发送文字消息调用类 */
    protected void sendWithObserver(BaseObserver observer) {
        // Sends the whole current input text as it is; clearing happens later in the observer.
        String contentText = this.msgEdit.getText().toString();
        this.sendMessage(contentText, observer);
    }

    public void sendMessage(String contentText, BaseObserver observer) {
        if (mentionHelper != null) Log.i(logTag, "@@ 当前被@的对象有："+ Arrays.toString(mentionHelper.getMentionedUsers().toArray()));
        // A quote is attached only while a quote preview exists, and mentioned users are null when
        // there is no mention helper.
        QuoteMeta replyMeta = quotePreview != null ? quotePreview.buildQuoteMeta(this.chatType, this.forId) : null;
        ChatNavigator.sendTextMessage(this, this.chatType, this.forId, null, contentText, replyMeta, mentionHelper != null ? mentionHelper.getMentionedUsers() : null, observer);
    }

    private void onSendClick(View v) {
        // A prohibited session shows the hint and keeps the typed text; otherwise
        // SendSuccessObserver empties the input when it is notified.
        if (!GroupSessionCache.getInstance().getSession(forId).isProhibited()) {
            //发送成功，清空文本框
            this.sendWithObserver(new SendSuccessObserver(this));
        } else {
            showSendProhibitedHint();
        }
    }

    private void setTitleText(String text) {
        // Keeps chatName in step with the shown title, so later reads of chatName see renames.
        this.chatName = text;
        this.titleView.setText(text);
    }
}
