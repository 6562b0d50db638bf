/*
 * Collects search criteria for finding other users in one of two modes and passes them on to other
 * screens, since the page itself loads no data. A random search turns the online and gender radio
 * choices into coded strings and opens the result list. An exact search checks a typed uid or
 * email, then either opens the user's own account page or starts a profile lookup. The two mode
 * radios swap which input layout is visible, and the listeners use the views that initViews binds.
 */
package com.selsatec.chat.logic.sns_friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.common.ArrayUtil;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.more.UserActivity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.text.MessageFormat;

import chattask.UserProfileLauncher;
import util.StringUtils;
import app.intent.ActivityIntents;

public class FindFriendFormActivity extends DataLoadableActivity
{
	private ViewGroup randomSearchLayout = null;
	private ViewGroup strictSearchLayout = null;
	private RadioButton randomSearchRadio = null;
	private RadioButton strictSearchRadio = null;
	
	private RadioButton onlineAllRadio = null;
	private RadioButton onlineRadio = null;
	private RadioButton offlineRadio = null;
	
	private RadioButton genderAllRadio = null;
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	
	private EditText uidEdit = null;
	
	private Button searchBtn = null;
	
	
	/**
	 * Returns null, and onDataLoaded does nothing. With auto-load switched off in initViews and no
	 * loadData call in this class, nothing is fetched here.
	 */
	@Override
	protected DataFromServer requestData(String... args)
	{
		return null;
	}
	

	@Override
	protected void onDataLoaded(Object data)
	{
		
	}
	
	
	@Override
	protected void initListeners()
	{
		// The listener fires on both check and uncheck, so r.isChecked() limits the work to the
		// radio being selected.
		this.randomSearchRadio.setOnCheckedChangeListener((r, c)->{
			if(r.isChecked())
			{
				randomSearchLayout.setVisibility(View.VISIBLE);
				strictSearchLayout.setVisibility(View.GONE);
				
				// Hides any keyboard the exact-search field opened, since that field is now
				// hidden.
				ArrayUtil.hideKeyboard(getThisActivity(), uidEdit);
			}
		});
		
		this.strictSearchRadio.setOnCheckedChangeListener((r, c)->{
			if(r.isChecked())
			{
				randomSearchLayout.setVisibility(View.GONE);
				strictSearchLayout.setVisibility(View.VISIBLE);
				
				// Focuses the uid field so typing can start at once.
				uidEdit.requestFocus();
			}
			
		});
		
		// 开始搜索按钮事件
		this.searchBtn.setOnClickListener((v)->{
			// * 处理“按随机搜索”逻辑
			if(randomSearchRadio.isChecked())
			{
				// Online filter codes: -1 for all, 1 for online, and 0 when neither of those
				// radios is checked.
				String isOnline = "0";
				if(onlineAllRadio.isChecked())
					isOnline = "-1";
				else if(onlineRadio.isChecked())
					isOnline = "1";

				// Gender codes follow the same pattern: -1 for all, 1 for male, and 0 when neither
				// of those radios is checked.
				String gender = "0";
				if(genderAllRadio.isChecked())
					gender = "-1";
				else if(maleRadio.isChecked())
					gender = "1";
				
				startActivity(ActivityIntents.createFindFriendResultIntent(this, isOnline, gender));
			}
			// * 处理“按精确搜索”逻辑
			else if(strictSearchRadio.isChecked())
			{
				// Whitespace is trimmed before the checks, so "  10086 " is validated as "10086".
				String uidForReal = String.valueOf(uidEdit.getText()).trim();
				if(StringUtils.isEmpty(uidForReal))
				{
					uidEdit.setError(this.getResourceString(R.string.sns_find_firend_form_check_text_empty));
				}
				else
				{
					// Accepts input made only of digits and underscores, or a valid email. For
					// example, "abc_12" fails both checks and gets the format error, while
					// "10086_" passes the pattern.
					if(!uidForReal.matches("^[0-9_]+$") && !ArrayUtil.isValidEmail(uidForReal))
					{
						uidEdit.setError(this.getResourceString(R.string.sns_find_firend_form_check_mail_format));
					}
					else
					{
						// 是否是邮箱帐号
						boolean isMail = ArrayUtil.isValidEmail(uidForReal);
						
						// Searching for one's own id opens the local account page instead of
						// looking the id up.
						if(GroupOwnership.isSelf(uidForReal))
						{
							Intent intent = new Intent(this.getThisActivity(), UserActivity.class);
							this.getThisActivity().startActivityForResult(intent, 1);
						}					
						else
						{
							new UserProfileLauncher(this).execute(isMail, isMail?uidForReal:"", isMail?"":uidForReal);
						}
					}
				}
			}
		});
	}
	
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.titleBarId = R.id.sns_add_friend_form_random_titleBar;
		
		setContentView(R.layout.sns_find_friend_form_all_v9);

		this.randomSearchLayout = (ViewGroup)findViewById(R.id.sns_add_friend_form_random_search_LL);
		this.strictSearchLayout = (ViewGroup)findViewById(R.id.sns_add_friend_form_strict_search_LL);
		this.randomSearchRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_radio);
		this.strictSearchRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_strict_search_radio);
		
		this.onlineAllRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
		this.onlineRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_online_radio);
		this.offlineRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_offline_radio);
		
		this.genderAllRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
		this.maleRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_male_radio);
		this.femaleRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_female_radio);
		
		this.uidEdit = (EditText)findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		this.searchBtn = (Button)findViewById(R.id.sns_add_friend_form_search_btn);
		
		// 设置Title栏文字
		super.setTitle(R.string.sns_find_firend_form_title);
		
		super.setAutoLoad(false);
		
		// The random-search hint shows the local user's friend limit, or 1 when no local user is
		// available.
		MyApplication app = MyApplication.from(this);
		UserEntity u = app.getAppComponent().getLocalUserInfo();
		
		((TextView)findViewById(R.id.sns_add_friend_form_random_hintView)).setText(MessageFormat.format(
				getResourceString(R.string.sns_find_firend_form_random_search_hint)
				, (u==null)?"1":u.getMaxFriend()));
	}
}
