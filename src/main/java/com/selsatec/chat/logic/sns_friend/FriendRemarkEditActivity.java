/*
 * Lets the user edit the remark, mobile number and extra description stored for one friend, and
 * pushes the change to the server. The friend uid comes from the intent in parseIntent. initViews
 * reads that uid, looks the friend up in the friends provider and fills the three fields through
 * onDataLoaded. A shared text watcher re-styles the title-bar save button as enabled only while
 * some trimmed field differs from the stored friend record. Save runs RemarkSubmitTask; on a
 * result of "1" it copies the values into the cached friend object, refreshes the alarm entry,
 * broadcasts the change and closes with RESULT_OK.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.logic.sns_group.GroupMemberActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import app.intent.ActivityIntents;
import app.intent.CommonUtil;
import app.intent.BroadcastHelper;
import util.StringUtils;

public class FriendRemarkEditActivity extends DataLoadableActivity
{
	private final static String TAG = FriendReqProcessActivity.class.getSimpleName();

	/**
	 * The three input fields and their character-count labels; each label is bound to its field in
	 * initListeners.
	 */
	private EditText remarkView = null;
	private EditText mobileNumView = null;
	private EditText moreDescView = null;
	private TextView remarkLengthView = null;
	private TextView mobileNumLengthView = null;
	private TextView moreDescLengthView = null;
	/**
	 * The title bar's right general button, reused as the save button and switched between enabled
	 * and disabled styles.
	 */
	private Button saveButton = null;

	/**
	 * Uid of the friend being edited, taken from the intent; also sent to the server as the target
	 * of the update.
	 */
	private String friendUid = null;
	/**
	 * Cached friend record that the fields are compared against; null until initViews finds the
	 * friend, and updated in place after a successful save.
	 */
	private UserEntity friendInfo = null;

	/**
	 * Disabled look: applies the unselected submit style and restores the plain save label.
	 */
	private void resetSaveButton()
	{
		GroupMemberActivity.styleSubmitButton(this, saveButton, false);
		saveButton.setText(getResourceString(R.string.general_save));
	}

	private void updateSaveButton(boolean enabled)
	{
		if(enabled)
			GroupMemberActivity.styleSubmitButton(this, saveButton, true);
		else
			resetSaveButton();
	}

	/**
	 * Compares each trimmed field with the stored value, and returns false while no friend record
	 * is loaded. A null stored value counts as unchanged as long as the field is empty. Only the
	 * input is trimmed, so a stored remark "Tom" and a typed " Tom " give false, while a stored
	 * "Tom " and the same input give true.
	 */
	private boolean isDataChanged()
	{
		if(this.friendInfo == null) return false;

		String remark = remarkView.getText().toString().trim();
		String mobileNum = mobileNumView.getText().toString().trim();
		String moreDesc = moreDescView.getText().toString().trim();
		String friendRemark = this.friendInfo.getFriendRemark();
		String friendMobileNum = this.friendInfo.getFriendMobileNum();
		String friendMoreDesc = this.friendInfo.getFriendMoreDesc();

		boolean remarkDataChanged = (friendRemark != null && !friendRemark.equals(remark))
				|| (friendRemark == null && !StringUtils.isEmpty(remark));
		boolean mobileNumDataChanged = (friendMobileNum != null && !friendMobileNum.equals(mobileNum))
				|| (friendMobileNum == null && !StringUtils.isEmpty(mobileNum));
		boolean moreDescDataChanged = (friendMoreDesc != null && !friendMoreDesc.equals(moreDesc))
				|| (friendMoreDesc == null && !StringUtils.isEmpty(moreDesc));

		return remarkDataChanged || mobileNumDataChanged || moreDescDataChanged;
	}

	private void refreshSaveButton()
	{
		boolean enabled = isDataChanged();
		updateSaveButton(enabled);
	}

	@Override
	protected void parseIntent()
	{
		// Uses the first parsed remark argument as the friend uid; the cast expects that element
		// to be a String.
		this.friendUid = ((String)ActivityIntents.parseFriendRemarkArgs(this.getIntent()).get(0));
	}

	@Override
	protected void initListeners()
	{
		// Each tap starts a fresh RemarkSubmitTask with the field values current at that moment.
		this.saveButton.setOnClickListener((v) ->
		{
			new RemarkSubmitTask().execute();
		});

		// One watcher serves all three fields, so an edit in any of them re-runs the full
		// comparison in isDataChanged.
		TextWatcher buttonEnabler = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				refreshSaveButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		remarkView.addTextChangedListener(buttonEnabler);
		mobileNumView.addTextChangedListener(buttonEnabler);
		moreDescView.addTextChangedListener(buttonEnabler);

		WidgetUtils.bindTextLengthCounter(this.remarkView, this.remarkLengthView);
		WidgetUtils.bindTextLengthCounter(this.mobileNumView, this.mobileNumLengthView);
		WidgetUtils.bindTextLengthCounter(this.moreDescView, this.moreDescLengthView);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Title bar id for this layout, assigned before getTitleBar is called below.
		this.titleBarId = R.id.sns_friend_remark_edit_form_titleBar;
		setContentView(R.layout.sns_friend_remark_edit_form);

		this.remarkView = ((EditText)findViewById(R.id.sns_friend_remark_edit_form_remarkView));
		this.mobileNumView = ((EditText)findViewById(R.id.sns_friend_remark_edit_form_mobileNumView));
		this.moreDescView = ((EditText)findViewById(R.id.sns_friend_remark_edit_form_moreDescView));
		this.remarkLengthView = ((TextView)findViewById(R.id.sns_friend_remark_edit_form_remarkLengthCountView));
		this.mobileNumLengthView = ((TextView)findViewById(R.id.sns_friend_remark_edit_form_mobileNumLengthCountView));
		this.moreDescLengthView = ((TextView)findViewById(R.id.sns_friend_remark_edit_form_moreDescLengthCountView));
		this.saveButton = getTitleBar().getRightGeneralButton();
		GroupMemberActivity.setupRightButton(this, this.saveButton);
		// Save starts disabled until a field differs from the stored values.
		updateSaveButton(false);

		setTitle(R.string.sns_friend_remark_edit_title);
		// Automatic loading is off because the friend comes from the local friends provider;
		// requestData returns null.
		setAutoLoad(false);

		// The lookup happens only when a uid was passed; a missing uid or an unknown friend leads
		// to the alert and finish below.
		if(this.friendUid != null)
			this.friendInfo = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(this.friendUid);

		if(this.friendInfo == null)
		{
			Log.w(TAG, "this.friendInfo == null！");
			WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_prompt), getResourceString(R.string.sns_friend_remark_edit_hint_for_invalide_data));
			finish();
		}

		// Also called when friendInfo is null, in which case onDataLoaded takes its warning
		// branch.
		onDataLoaded(this.friendInfo);
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		return null;
	}

	@Override
	protected void onDataLoaded(Object dateToView)
	{
		// Null or any non-UserEntity value only produces a log line and a warning toast; the
		// fields keep their current text.
		if((dateToView == null) || !(dateToView instanceof UserEntity))
		{
			Log.w(TAG, "dateToView=" + dateToView);
			WidgetUtils.showToast(this, "dateToView=" + dateToView, WidgetUtils.ToastType.WARN);
		}
		else
		{
			UserEntity u = (UserEntity)dateToView;
			this.remarkView.setText(u.getFriendRemark());
			this.mobileNumView.setText(u.getFriendMobileNum());
			this.moreDescView.setText(u.getFriendMoreDesc());
		}

		// Focus goes to the remark field in both branches.
		WidgetUtils.requestInputFocus(this.remarkView, true);
	}

	/**
	 * Submits the three trimmed fields for the logged-in user and this friend, and applies them
	 * locally only when the result equals "1".
	 */
	private class RemarkSubmitTask extends DataLoadingAsyncTask
	{
		public RemarkSubmitTask()
		{
			super(FriendRemarkEditActivity.this, FriendRemarkEditActivity.this.getResourceString(R.string.general_submitting));
		}

		@Override
		protected void onPostExecuteImpl(Object returnVal)
		{
			// 返回 "1" 表示更新成功（失败时收到的是DataFromServer本身）
			if("1".equals(returnVal))
			{
				WidgetUtils.showToast(FriendRemarkEditActivity.this, getResourceString(R.string.general_update_successfully), WidgetUtils.ToastType.OK);
				// The local record takes the same trimmed values that were sent, so a later
				// isDataChanged compares against what was saved.
				FriendRemarkEditActivity.this.friendInfo.setFriendRemark(FriendRemarkEditActivity.this.remarkView.getText().toString().trim());
				FriendRemarkEditActivity.this.friendInfo.setFriendMobileNum(FriendRemarkEditActivity.this.mobileNumView.getText().toString().trim());
				FriendRemarkEditActivity.this.friendInfo.setFriendMoreDesc(FriendRemarkEditActivity.this.moreDescView.getText().toString().trim());

				// The alarm cache may be null. When present, the entry keyed by 4 and this
				// friend's uid gets the nickname-with-remark as its title. It keeps the avatar
				// file name the cache already holds for that entry.
				AlarmCache alarmCache = MyApplication.getInstance().getAppComponent().getAlarmCache();
				if(alarmCache != null)
					alarmCache.updateTitleAndSubAt(4, FriendRemarkEditActivity.this.friendInfo.getUser_uid(), FriendRemarkEditActivity.this.friendInfo.getNickNameWithRemark(), alarmCache.getAvatarFileName(4, FriendRemarkEditActivity.this.friendInfo.getUser_uid()), true);

				// Lets other screens pick up the friend's new display name.
				BroadcastHelper.sendFriendRemarkChanged(MyApplication.getInstance(),
						friendInfo.getUser_uid(),
						friendInfo.getNickNameWithRemark());

				FriendRemarkEditActivity.this.setResult(Activity.RESULT_OK);
				FriendRemarkEditActivity.this.finish();
			}
			else
			{
				WidgetUtils.showToast(FriendRemarkEditActivity.this, getResourceString(R.string.general_update_fail), WidgetUtils.ToastType.ERROR);
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// The update needs the logged-in user's uid. Without it, the unrecoverable-error
			// handler runs and a default failed result is returned, which onPostExecuteImpl
			// reports as a failure because it is not "1".
			UserEntity self = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
			if(self != null)
			{
				return HttpRestHelper.updateFriendRemark(FriendRemarkEditActivity.this.remarkView.getText().toString().trim(),
						FriendRemarkEditActivity.this.mobileNumView.getText().toString().trim(),
						FriendRemarkEditActivity.this.moreDescView.getText().toString().trim(),
						self.getUser_uid(), FriendRemarkEditActivity.this.friendUid);
			}
			else
			{
				CommonUtil.showUnrecoverableError(this.context);
				return DataFromServer.createDefaultFailed();
			}
		}
	}
}
