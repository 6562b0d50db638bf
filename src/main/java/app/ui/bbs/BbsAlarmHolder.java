/*
 * Drives the world-channel entry in an alarm list. It shows the latest alarm (avatar, relative
 * time, unread badge, title, emoji-rendered text), or a click hint when there is none, plus a
 * sound or silence icon. The constructor looks up every view in the given root and wires the tap
 * handler, so the layout must contain every referenced id. bind fills the row, and refresh updates
 * only the icon.
 */
package app.ui.bbs;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import emoji.AvatarTextHelper;

import alarm.AlarmItem;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

import util.StringUtils;

public class BbsAlarmHolder {
    private Fragment fragment;
    private View rootView;

    private ViewGroup alarmLayout = null;
    private ViewGroup messageAlarmLayout = null;
    private ViewGroup clickHintLayout = null;

    private ImageView headIconView = null;
    private TextView dateView = null;
    private TextView flagNumView = null;
    private TextView titleView = null;
    private TextView msgView = null;
    private ImageView silenceView = null;

    public BbsAlarmHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;

        findViews();
        bindClickListener();
    }

    private void findViews() {
        alarmLayout = (ViewGroup) rootView.findViewById(R.id.main_alarms_bbs_layout);
        messageAlarmLayout = (ViewGroup) rootView.findViewById(R.id.main_alarms_bbs_message_alarmRL);
        clickHintLayout = (ViewGroup) rootView.findViewById(R.id.main_alarms_bbs_click_hintRL);

        headIconView = (ImageView) rootView.findViewById(R.id.main_alarms_bbs_message_alarm_headIconView);
        dateView = (TextView) rootView.findViewById(R.id.main_alarms_bbs_message_alarm_dateView);
        flagNumView = (TextView) rootView.findViewById(R.id.main_alarms_bbs_message_alarm_flagNumView);
        titleView = (TextView) rootView.findViewById(R.id.main_alarms_bbs_message_alarm_titleView);
        msgView = (TextView) rootView.findViewById(R.id.main_alarms_bbs_message_alarm_msgView);
        silenceView = (ImageView) rootView.findViewById(R.id.main_alarms_bbs_silenceImageView);
    }

    private void bindClickListener() {
        // Every tap opens group chat for the world channel built by GroupOwnership, whatever alarm
        // is bound.
        alarmLayout.setOnClickListener(v -> {
            GroupEntity theGroup = GroupOwnership.createWorldChannel();
            fragment.startActivity(ActivityIntents.createGroupChattingIntent(
                    fragment.getActivity(),
                    theGroup.getG_id(),
                    theGroup.getG_name()
            ));
        });
    }

    private void updateSilenceIcon() {
        // Reads the sound setting stored under group id "-1": enabled shows the member icon,
        // disabled shows the silence icon.
        boolean ban = !SharedPrefs.isGroupSoundEnabled(fragment.getActivity(), "-1");
        if (!ban) {
            silenceView.setImageResource(R.drawable.bbs_chatting_layout_member_icon);
        } else {
            silenceView.setImageResource(R.drawable.bbs_chatting_layout_silence_icon);
        }
    }

    private void setHintVisible(boolean showMsg) {
        // Exactly one of the message row and the click hint is visible at a time.
        messageAlarmLayout.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        clickHintLayout.setVisibility(!showMsg ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        updateSilenceIcon();
    }

    public void bind(AlarmItem alarmItem) {
        if (alarmItem != null) {
            // The time is shown relative to now, e.g. "5 minutes ago".
            dateView.setText(android.text.format.DateUtils.getRelativeTimeSpanString(alarmItem.getDate()));
            flagNumView.setText(alarmItem.getFlagNum());
            titleView.setText(alarmItem.getTitle());
            // 表情
            int defaultEmojiSize = (int) (msgView.getTextSize() * 1.2);
            SpannableString messageContent = AvatarTextHelper.buildSpannable(fragment.getActivity(), alarmItem.getAlarmContent(), defaultEmojiSize, defaultEmojiSize, 0);
            msgView.setText(messageContent);
            // A count that parses to 0 or less, or falls back to the default 0, hides the badge;
            // "3" shows it.
            if (StringUtils.parseIntOrDefault(alarmItem.getFlagNum(), 0) <= 0) {
                flagNumView.setVisibility(View.GONE);
            } else {
                flagNumView.setVisibility(View.VISIBLE);
            }
            // Loads the avatar for the alarm's data id, with the round default avatar as
            // placeholder.
            AvatarLoader.loadAvatarForFragment(fragment, alarmItem.getDataId(), null, headIconView, 25, R.drawable.default_avatar_yuan_50_3x, true, false);

            setHintVisible(true);
        }
        else {
            setHintVisible(false);
        }
    }
}
