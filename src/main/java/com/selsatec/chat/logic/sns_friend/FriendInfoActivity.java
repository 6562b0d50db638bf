/*
 * Shows one user's profile, taken from the launching Intent, and changes its labels, visible
 * sections and button actions depending on whether that user is in the local friend cache.
 * parseIntent stores the entity in friendUserInfo. initViews binds the views, picks friend or
 * non-friend styling, and passes that same entity straight to onDataLoaded instead of fetching it.
 * It then starts a background fetch of photo previews, while onDataLoaded starts a query for photo
 * and voice counts. initListeners wires the buttons, and isFriend re-reads the cache on every
 * call. Returning from the remark editor refreshes the friend fields from the cache through
 * onActivityResult.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import avatar.AvatarViewer;

import app.common.ArrayUtil;

import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.profile.ProfileHelper;
import com.selsatec.chat.logic.profile.photo.PhotoHelper;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import friend.AddFriendHelper;

import app.intent.ActivityIntents;
import app.intent.CommonUtil;

import chattask.DeleteFriendTask;

import util.StringUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

/**
 * 好友信息窗口。
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	/**
	 * Used as the log tag when onDataLoaded receives something other than a UserEntity.
	 */
	private static String TAG = FriendInfoActivity.class.getSimpleName();
	
	/** 打开好友备注编辑界面时使用的请求码 */
	public final int remarkEditRequestCode;
	
	/**
	 * Assigned only in initViews' friend branch, and initListeners sets its listener only in the
	 * same case, so for non-friends it stays null and is never touched.
	 */
	private Button btnMore;
	// 弹出菜单（含“删除好友”按钮）
	private PopMenu popMenu;
	
	/** 此人上传的照片数量ViewGroup */
	private ViewGroup photosCountLayout;
	/** 此人上传的语音数量ViewGroup */
	private ViewGroup pvoicesCountLayout;
	
	/** 此好友的id（即：uid) */
	private TextView idView;   
	/** 此好友的昵称 */
	private TextView nickNameView;   
	/**
	 * Filled with a label plus the raw nickname; updateFriendViews shows it only for friends who
	 * have a remark set.
	 */
	private TextView ohterNickNameView;
	/**
	 * Hidden for friends; for others it reads as an administrator label when the uid is a known
	 * error code, or else as the guest string.
	 */
	private TextView guestFlagView;
	/** 此人的注册时间 */
	private TextView registerTimeView;
	/** 此人的最近一次登陆时间 */
	private TextView latestLoginTimeView;
	/**
	 * Carries the male or female icon as its right-hand compound drawable.
	 */
	private TextView statusView;
	private TextView whatsupView;
	private TextView othercaptionView;
	
	/** 显示人们上传的照片数量 */
	private TextView photosCountView;
	/** 显示人们上传的语音数量 */
	private TextView pvoicesCountView;
	
	/** “聊天”（好友）或“发送临时聊天”（非好友）按钮 */
	private Button addFriendBtn;
	/** “视频聊天”（好友）或“添加好友”（非好友）按钮 */
	private Button startChattingBtn;
	/**
	 * Target of AvatarLoader in onDataLoaded; its id also gets the big-avatar click listener.
	 */
	private ImageView avatarView;
	
	/**
	 * Made visible only for friends, since the remark, phone and description rows are editable
	 * only for them.
	 */
	private ViewGroup friendRemarkLL;
	
	/**
	 * Both layouts are shown only while the friend has a non-empty value for the matching field.
	 */
	private ViewGroup mobileNumLayout;
	private ViewGroup moreDescLayout;
	
	/**
	 * Each separator follows its layout's visibility, so no lone divider line stays on screen.
	 */
	private View mobileNumHSeperator;
	private View moreDescHSeperator;
	
    /**
     * All three buttons share one listener that opens the remark editor.
     */
    private Button setRemarkBtn;
    private Button mobileNumBtn;
    private Button moreDescBtn;
    
	private TextView friendMobileNumTV;
	private TextView friendMoreDescTV;
	
	// 当前用户uid对应的UserEntity对象
	private UserEntity friendUserInfo = null;
	
	/** 
	 * 构造方法
	 * */
	public FriendInfoActivity()
	{
		// Set to 1, the same literal passed to startActivityForResult in initListeners and
		// compared in onActivityResult.
		this.remarkEditRequestCode = 1;
	}
	
	/**
	 * 对临时聊天条件进行判断（不允许自己和自己聊天，或不允许和已是好友的人临时聊天）
	 * 
	 * @param exceptSelf 不允许自己和自己去临时聊天
	 * @param alshouldNotFriend 是否不允许已加为好友的人去做临时聊天
	 * @return true表示可以临时聊天，否则不允许
	 */
	private boolean canStartTempChat(boolean exceptSelf, boolean alshouldNotFriend)
	{
		// 判断是否是自己和自己临时聊天，这是不允许的
		if(exceptSelf)
		{
			// With no local user, currentUid is null, and equals(null) is false, so the self-check
			// passes.
			String currentUid = this.getAppComponent().getLocalUserInfo()!= null?this.getAppComponent().getLocalUserInfo().getUser_uid():null;
			// friendUserInfo must be non-null here; both click listeners call this first.
			if(this.friendUserInfo.getUser_uid().equals(currentUid))
			{
				WidgetUtils.showToast(this.getThisActivity(), this.getResourceString(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
				return false;
			}
		}
		
		// 判断是否是自己好友
		if(alshouldNotFriend && this.isFriend())
		{
			// The warning names the person by raw nickname, not by remark.
			WidgetUtils.showToast(this.getThisActivity(), ArrayUtil.getFormattedString(this, R.string.sns_friend_info_form_tempchat_hasadd_tip, this.friendUserInfo.getNickname()), WidgetUtils.ToastType.WARN);
			return false;
		}
		
		// Both checks passed, or were switched off by their flags.
		return true;
	}
	
    /**
     * 把时间戳格式化为默认时区下的“yyyy-MM-dd HH:mm”字符串。
     *
     * @param timeString
     * @return
     */
    private static String formatTime(String timeString) 
    {
    	// For example, a valid timestamp comes back as a string like 2020-01-31 08:05.
    	return TimeToolKit.convertTimstampToDefaultTimeZone(timeString, "yyyy-MM-dd HH:mm");
    }
    
    /**
     * 当前用户是否是我的好友？
     * 
     * @return true表示此人必定已经是我的好友，否则不是
     */
    private boolean isFriend()
    {
    	// Friendship is read from the cache on every call, so the result follows later cache
    	// changes rather than the state when the screen opened.
    	FriendCache u = this.getAppComponent().getFriendsProvider();
    	return	friendUserInfo != null
    			&& u!=null
    			&& u.hasFriend(this.friendUserInfo.getUser_uid());
    }
    
    /**
     * 更新或显示出“我的好友”相关信息（备注、电话号码、更多描述）。
     */
    private void updateFriendViews(UserEntity user)
    {
    	// The nickname line is updated for anyone; everything below applies only to friends.
    	this.nickNameView.setText(user.getNickNameWithRemark());
    	
    	if(this.isFriend())
    	{
    		// 如果好友设置了备注名，则显示原昵称
    		if(!StringUtils.isEmpty(user.getFriendRemark()))
    			this.ohterNickNameView.setVisibility(View.VISIBLE);
    		// 否则隐藏原昵称条目（它和备注名显示的内容重复了）
    		else
    			this.ohterNickNameView.setVisibility(View.GONE);
			
			//====================== 电话号码 =======================
			this.friendMobileNumTV.setText(user.getFriendMobileNum());
			// Text is set even when empty; visibility below decides whether it shows.
			this.friendMoreDescTV.setText(user.getFriendMoreDesc());

			// 有电话号码，才显示此两栏
			if(!StringUtils.isEmpty(user.getFriendMobileNum(), true))
			{
				mobileNumLayout.setVisibility(View.VISIBLE);
				mobileNumHSeperator.setVisibility(View.VISIBLE);
			}
			else
			{
				mobileNumLayout.setVisibility(View.GONE);
				mobileNumHSeperator.setVisibility(View.GONE);
			}
			
			// 有更多描述，才显示此两栏
			if(!StringUtils.isEmpty(user.getFriendMoreDesc(), true))
			{
				moreDescLayout.setVisibility(View.VISIBLE);
				moreDescHSeperator.setVisibility(View.VISIBLE);
			}
			else
			{
				moreDescLayout.setVisibility(View.GONE);
				moreDescHSeperator.setVisibility(View.GONE);
			}
    	}
    }
    
    /**
     * 在界面底部弹出菜单（包含一个“删除好友”按钮）。
     */
    public void showPopMenu() {
    	// The popup is dismissed for every button. Only the delete id goes on, so any other button
    	// just closes the menu.
    	View.OnClickListener clickListener = (View view) ->{
        	this.popMenu.dismiss();
    		// 删除好友
    		if(view.getId() == R.id.sns_friend_info_popmenu_dialog_btn_delete)
    		{
    			// Deletion runs only after the user confirms; the "no" button has a null listener
    			// and only closes the dialog.
    			new AlertDialogs.AlertDialogBuilder(this.getThisActivity())
    			.setTitle(R.string.roster_list_delete_title)
    			.setMessage(MessageFormat.format(this.getResourceString(R.string.roster_list_delete_confirm_message)
    							, this.friendUserInfo.getNickNameWithRemark()))
    			.setPositiveButton(R.string.general_yes
    					, (DialogInterface dialog, int which) ->
    					{
    						// 调用好友删除操作逻辑
    						new DeleteFriendTask(this.getThisActivity()).execute(new UserEntity[]{friendUserInfo});
    	            	}
		            )
    			.setNegativeButton(R.string.general_no
						, null)
    			.show();
    		}
        }
    	;

        // A new PopMenu is built on each call and replaces the previous reference.
        popMenu = new PopMenu(this, clickListener);
        // Anchored to the root layout at bottom centre with zero offset.
        popMenu.showAtLocation((View) findViewById(R.id.sns_friend_info_MainLL), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
	@Override
	protected void parseIntent()
	{
		// The first element must be a UserEntity, or the cast throws ClassCastException.
		List<?> dataList = ActivityIntents.parseFriendInfoArgs(this.getIntent());
		this.friendUserInfo = (UserEntity)dataList.get(0);
	}

	/**
	 * Any result other than RESULT_OK returns before super.onActivityResult is reached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// user has cancelled the edit
		if (resultCode != Activity.RESULT_OK)
			return;
		
		// 1 is the request code of the remark-edit launch in initListeners.
		if (requestCode == 1)
		{
			if(this.friendUserInfo != null)
			{
				// 从备注编辑界面返回时，用缓存中最新的好友信息刷新界面
				UserEntity updatedUser = this.getAppComponent().getFriendsProvider().findFriend(this.friendUserInfo.getUser_uid());
				// If the cache no longer holds this uid, the screen is left unchanged.
				if(updatedUser != null)
					this.updateFriendViews(updatedUser);
			}
		}

		// Reached only for OK results, after any remark refresh.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initListeners()
	{
		// 更多功能窗口按钮事件监听器
		if(this.isFriend())
		{
			// Registered only for friends, matching the button that initViews adds only for them.
			this.btnMore.setOnClickListener((View view) ->
			{
				this.showPopMenu();
			});
		}
		
		// 视频聊天（好友）或添加好友（非好友）
		this.startChattingBtn.setOnClickListener((View view) ->
		{
			// 不允许自己和自己临时聊天去
			if(!this.canStartTempChat(true, false))
				return;
			
			// canStartTempChat(true, false) checked only the self case, so friendship is decided
			// here at click time: friends open chatting, others get an add-friend request.
			if(this.isFriend())
    		{
				FriendChattingActivity.openChatting(this
				        , this.friendUserInfo.getUser_uid()
				        , this.friendUserInfo.getNickname());
    		}
    		else
    		{
    			// 用户没登陆时，默认最大好友数为1个，否则从其个人信息对象中取出最大好友数
    			UserEntity currentUser = this.getAppComponent().getLocalUserInfo();
    			// Not logged in means "1" is parsed to 1; a logged-in value like "20" gives 20; an
    			// unparsable value falls back to 0.
    			int maxFriend = StringUtils.parseIntOrDefault(currentUser == null ? "1" : currentUser.getMaxFriend(), 0);
    			
    			// The friend limit goes to AddFriendHelper along with the target's uid and
    			// nickname.
    			AddFriendHelper.addFriend(this
    					, this.friendUserInfo.getUser_uid()
    					, this.friendUserInfo.getNickname()
    					, maxFriend);
    	    }
    	});

		// 聊天（好友）或临时聊天（非好友）按钮事件监听器
    	this.addFriendBtn.setOnClickListener((View view) ->
		{
			// 不允许自己和自己临时聊天去
			if(!this.canStartTempChat(true, false))
				return;
			
			// 如果已经是好友，则启动好友聊天页面
    		if(this.isFriend())
    		{
    			// Friends open the friend chatting screen by uid only.
    			this.startActivity(
    					ActivityIntents.createFriendChattingIntent(
    	    					this.getThisActivity()
    	    					, this.friendUserInfo.getUser_uid()));
    		}
    		// 否则，开始临时聊天
    		else
    		{
    			// Non-friends open a temporary chat, which also needs the nickname.
    			this.startActivity(
    					ActivityIntents.createTempChattingIntent(
    	    					this.getThisActivity()
    	    					, this.friendUserInfo.getUser_uid()
    	    					, this.friendUserInfo.getNickname()));
    		}
		});
    	
    	// 头像查看事件监听器
    	this.findViewById(R.id.sns_friend_info_form_friendAdavarImageView).setOnClickListener((View view) ->
    	{
			// 系统用户是不支持查看头像的
			if(CommonUtil.isKnownErrorCode(this.friendUserInfo.getUser_uid()))
    		{
				// Uids that count as known error codes are treated as system accounts, and this
				// early return skips the avatar viewer.
				WidgetUtils.showToast(this.getThisActivity(), "系统账号，没有头像可看哦！", WidgetUtils.ToastType.WARN);
				return;
    		}
			// 仅当头像非空时才显示头像大图片
			if(!StringUtils.isEmpty(this.friendUserInfo.getUserAvatarFileName()))
				AvatarViewer.viewBigAvatar(this.getThisActivity()
						, this.friendUserInfo.getUser_uid()
						, null);
			else
			{
				// The person has no avatar file name, so there is nothing to enlarge.
				WidgetUtils.showToast(this.getThisActivity(), this.getResourceString(R.string.user_info_avatar_image_not_exists), WidgetUtils.ToastType.WARN);
			}
		});
    	
		// 照片查看事件监听器
    	photosCountLayout.setOnClickListener((View v)->
		{
			// The false flag is passed the same way in both the photo and voice viewers.
			if(this.friendUserInfo != null)
				this.startActivity(
						ActivityIntents.createPhotosViewIntent(
								this.getThisActivity()
								, this.friendUserInfo.getUser_uid()
								, false));
		});
    	
    	// 语音查看事件监听器
    	pvoicesCountLayout.setOnClickListener((v) ->
    	{
			// Opens the voice list for this uid, guarded like the photo listener.
			if(this.friendUserInfo != null)
				this.startActivity(
						ActivityIntents.createPVoiceViewIntent(
								this.getThisActivity()
								, this.friendUserInfo.getUser_uid()
								, false));
    	});
    	
    	// 仅对好友有效
    	if(this.isFriend())
    	{
    		// One listener serves all three edit buttons, so each opens the same editor with
    		// request code 1, handled in onActivityResult.
    		final View.OnClickListener changeListener = v->
    		{
    			this.startActivityForResult(
    					ActivityIntents.createFriendRemarkEditIntent(
    							this.getThisActivity()
    							, this.friendUserInfo.getUser_uid())
    					, 1);
    		};
    		setRemarkBtn.setOnClickListener(changeListener);
        	mobileNumBtn.setOnClickListener(changeListener);
        	moreDescBtn.setOnClickListener(changeListener);
    	}
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.titleBarId = R.id.sns_friend_info_form_titleBar;
		setContentView(R.layout.sns_friend_info);
		
		this.nickNameView = (TextView) findViewById(R.id.sns_friend_info_form_nickNameView);
		this.ohterNickNameView = (TextView) findViewById(R.id.sns_friend_list_form_item_originalNickNameView);
		this.idView = (TextView) findViewById(R.id.sns_friend_info_form_uidView);
		this.registerTimeView = (TextView) findViewById(R.id.sns_friend_info_form_registerTimeView);
		this.latestLoginTimeView = (TextView) findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
		
		this.guestFlagView = (TextView) findViewById(R.id.sns_friend_info_form_guestFlagView);
		
		// The field called startChattingBtn holds the view with the add-friend id, and
		// addFriendBtn holds the temp-chat view. The field Javadocs describe the role each plays.
		this.startChattingBtn = (Button) findViewById(R.id.sns_friend_info_form_addFriendBtn);
		this.addFriendBtn = (Button) findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn);
		
		this.avatarView = (ImageView) findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
		this.statusView = (TextView) findViewById(R.id.sns_friend_list_form_item_status);
		
		this.whatsupView = (TextView) findViewById(R.id.sns_friend_list_form_item_whatsupView);
		this.othercaptionView = (TextView) findViewById(R.id.sns_friend_list_form_item_othercaptionView);
		
		this.photosCountLayout = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_photos_LL);
		this.pvoicesCountLayout = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);
		
		this.photosCountView = (TextView) findViewById(R.id.sns_friend_list_form_item_photos_count);
		this.pvoicesCountView = (TextView) findViewById(R.id.sns_friend_list_form_item_pvoices_count);
		
		this.friendRemarkLL = (ViewGroup) findViewById(R.id.sns_friend_list_form_layout_remark);
		
		this.mobileNumLayout = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_mobileNumLayout);
		this.moreDescLayout = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_moreDescLayout);
		
		this.mobileNumHSeperator = findViewById(R.id.sns_friend_list_form_item_mobileNumHSeperator);
		this.moreDescHSeperator = findViewById(R.id.sns_friend_list_form_item_moreDescHSeperator);
		
		this.setRemarkBtn = (Button) findViewById(R.id.sns_friend_list_form_item_setRemarkBtn);
		this.mobileNumBtn = (Button) findViewById(R.id.sns_friend_list_form_item_mobileNumBtn);
		this.moreDescBtn = (Button) findViewById(R.id.sns_friend_list_form_item_moreDescBtn);
		
		this.friendMobileNumTV = (TextView) findViewById(R.id.sns_friend_list_form_item_mobileNum_text);
		this.friendMoreDescTV = (TextView) findViewById(R.id.sns_friend_list_form_item_update_moreDesc_text);
		
		
    	// 已经是好友时的界面样式
    	if(this.isFriend())
    	{
			// 已经是好友，提供视频聊天
			this.startChattingBtn.setText(this.getResourceString(R.string.sns_friend_info_form_info_friend_video_chat));
			
			// Friend styling: video chat label, blue text and a video icon. The title-bar "more"
			// button is created in this branch as well.
			this.startChattingBtn.setTextColor(this.getResources().getColor(R.color.common_list_light_blue_for_text));
			WidgetUtils.setLeftDrawable(this, R.drawable.sns_friend_info_form_video_ico, this.startChattingBtn);
			this.addFriendBtn.setText(this.getResourceString(R.string.sns_friend_info_form_info_friend_chat));
			
	    	// A guest flag would be meaningless for a friend, so it is hidden.
	    	this.guestFlagView.setVisibility(View.GONE);
	    	
	    	// 用户的备注设置放在单独区域处理
			this.friendRemarkLL.setVisibility(View.VISIBLE);
			
			// 标题栏上的“更多”按钮
			this.btnMore = this.getTitleBar().addRightButton(R.drawable.common_title_btn_more);
    	}
    	// 非好友
    	else
    	{
			// Non-friend styling: an add-friend label and icon, a temporary-chat label, and the
			// remark area hidden.
			this.startChattingBtn.setText(this.getResourceString(R.string.sns_friend_info_form_info_add_friend));			
			WidgetUtils.setLeftDrawable(this, R.drawable.sns_friend_info_form_add_ico, this.startChattingBtn);
			this.addFriendBtn.setText(this.getResourceString(R.string.sns_friend_info_form_info_temporay_chat_ex));
			this.friendRemarkLL.setVisibility(View.GONE);
			
	    	// friendUserInfo must already be set here, or this call throws.
	    	this.guestFlagView.setText(CommonUtil.isKnownErrorCode(this.friendUserInfo.getUser_uid())?"管理员":this.getResourceString(R.string.sns_friend_info_form_info_guest_flag));
    	}
    	
    	// 标题栏标题
		this.setTitle(R.string.sns_friend_info_form_title);
		
        // Auto-load is turned off; the Intent's entity is given directly to onDataLoaded, and the
        // photo preview task starts right after.
        setAutoLoad(false);
        
        // 直接用传入的好友信息显示界面
        this.onDataLoaded(this.friendUserInfo);
		
		// 异步加载照片预览
		new PreviewPhotosAsyncTask(this).execute();
	}

	@Override
    protected DataFromServer requestData(String... parameters) 
	{
        return null;
	}

	@Override
	protected void onDataLoaded(Object rosterInfoLoaded) 
	{
        // Anything that is not a UserEntity, including null, goes to the warning branch below.
        if(rosterInfoLoaded != null && rosterInfoLoaded instanceof UserEntity)
        {
            UserEntity iterator = (UserEntity)rosterInfoLoaded;
            this.nickNameView.setText(iterator.getNickNameWithRemark());
            this.ohterNickNameView.setText("昵称："+iterator.getNickname());
            this.idView.setText(iterator.getUser_uid());
            
            // Times are shown if the viewer is a friend, or if the current uid is a known error
            // code; everyone else sees a "friends only" placeholder.
            this.registerTimeView.setText(
            		this.isFriend() || CommonUtil.isKnownErrorCode(CommonUtil.getCurrentUserUid())
            		?iterator.getRegister_time()
            		:"好友可见");
            // For an allowed viewer, an empty login time shows "never logged in"; otherwise it
            // goes through formatTime.
            this.latestLoginTimeView.setText(
            		this.isFriend() || CommonUtil.isKnownErrorCode(CommonUtil.getCurrentUserUid())
            		?StringUtils.isEmpty(iterator.getLatest_login_time())?"从未登陆":formatTime(iterator.getLatest_login_time())
            		:"好友可见"
            		);
            
            // An empty what's-up leaves the layout's own text in place; the description has an
            // explicit fallback sentence instead.
            if(!StringUtils.isEmpty(iterator.getWhatsUp(), true))
                whatsupView.setText(iterator.getWhatsUp());
            if(!StringUtils.isEmpty(iterator.getUserDesc(), true))
            	this.othercaptionView.setText(iterator.getUserDesc());
            else
            {
            	this.othercaptionView.setText("此人没有留下更多说明。");
            }

            int thumbnailId = iterator.isMan()?R.drawable.sns_friend_list_form_item_male_img
            		:R.drawable.sns_friend_list_form_item_female_img;
            Drawable drawable = this.getResources().getDrawable(thumbnailId);
	        // setCompoundDrawables uses the drawable's own bounds, so they are set from its
	        // minimum size first, or the icon would not show.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        this.statusView.setCompoundDrawables(null, null, drawable, null);
            
            // 加载此条记录对应的头像缓存
			if(!StringUtils.isEmpty(
					this.friendUserInfo.getUserAvatarFileName()))  
            {
            	// Loaded from friendUserInfo rather than the argument; when called from initViews
            	// they are the same object.
            	AvatarLoader.loadAvatar(
            			this
            			, this.friendUserInfo.getUser_uid()
            			, this.friendUserInfo.getUserAvatarFileName()
            			, avatarView
            			, 35
            			, R.drawable.default_avatar_yuan_70_3x
            			, true
            			, true);
            }
            
            // Applies the friend-only rows after the common fields.
            this.updateFriendViews(iterator);
        }
        else
        {
        	// The unexpected value is both logged and shown in a toast.
        	Log.w(TAG, "dateToView="+rosterInfoLoaded);
        	WidgetUtils.showToast(this, "dateToView="+rosterInfoLoaded, WidgetUtils.ToastType.WARN);
        }
        
        // Runs after the branch above, so a null entity first logs a warning and then gets this
        // dialog, and the count query is skipped.
        if (this.friendUserInfo == null)
		{
			AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder(this);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("APP出现了未知异常，请退出后再重新启动应用！");
			dialogBuilder.setPositiveButton(this.getResourceString(R.string.general_ok), null);
			dialogBuilder.show();
			
			return;
		}
	    
		// 异步拉取此好友（联系人）的照片和语音数量
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(
				this
				, this.friendUserInfo.getUser_uid()) {
			// A zero count hides only the number; the layout keeps whatever visibility it already
			// had.
			@Override
			protected void onPVoicesCountLoaded(int pvoicesNum)
			{
				// 语音数量大于0，才显示之
				if(pvoicesNum > 0)
				{
					pvoicesCountLayout.setVisibility(View.VISIBLE);
					pvoicesCountView.setVisibility(View.VISIBLE);
					pvoicesCountView.setText(String.valueOf(pvoicesNum));
				}
				// 否则，不显示语音数量数字
				else
				{
					pvoicesCountView.setVisibility(View.GONE);
				}
			}
			// Same rule as voices: the layout is made visible only for a positive count.
			@Override
			protected void onPhotosCountLoaded(int photosNum)
			{
				// 照片数量大于0，才显示之
				if(photosNum > 0)
				{
					photosCountLayout.setVisibility(View.VISIBLE);
					photosCountView.setVisibility(View.VISIBLE);
					photosCountView.setText(String.valueOf(photosNum));
				}
				// 否则，不显示照片数量数字
				else
				{
					photosCountView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
	
	/**
	 * Bottom popup holding delete and cancel buttons; the click handling comes from the listener
	 * passed in by showPopMenu.
	 */
	private class PopMenu extends BasePopupWindow
	{
		private Button deleteBtn;
		private Button cancelBtn;

		/**
		 * Passes the popup layout and its inner container id to the base popup window.
		 */
		public PopMenu(Activity activity, View.OnClickListener itemsOnClick) {
			super(activity, itemsOnClick, R.layout.sns_friend_info_popmenu_dialog
					, R.id.sns_friend_info_popmenu_dialog_pop_layout);
		}

		//初始化控件，绑定事件
		@Override
		protected void initContentViews(View mMenuView) {
			// The delete button is routed to the outer listener, which opens the confirmation
			// dialog when it sees this id.
			deleteBtn = (Button) mMenuView.findViewById(R.id.sns_friend_info_popmenu_dialog_btn_delete);

			cancelBtn = (Button) mMenuView.findViewById(R.id.sns_friend_info_popmenu_dialog_btn_cancel);
			cancelBtn.setOnClickListener(getListener());
			deleteBtn.setOnClickListener(listener);
		}
	}

	/**
	 * 得到最新照片的预览缩略图。
	 * 
	 * 目前：显示4个小缩略图
	 */
	@SuppressWarnings("unchecked")
	public class PreviewPhotosAsyncTask extends AsyncTask
	{
		/**
		 * Used to build photo URLs and as the loader context on the main thread.
		 */
		private Context context;

		public PreviewPhotosAsyncTask(Context ctx)
		{
			this.context = ctx;
		}

		@Override
		protected DataFromServer doInBackground(Object... args)
		{
			// Runs off the main thread and reads friendUserInfo from the enclosing activity.
			return HttpRestHelper.queryPhotosPreview(friendUserInfo.getUser_uid());
		}

		// 显示出预览小图
		protected void showPreviewPhotos(DataFromServer dffs)
		{
			// A null or failed response does nothing, so the preview area keeps its layout state.
			if (dffs != null && dffs.isSuccess())
			{
				try
				{
					// The return value is parsed as a JSON array of arrays; the first element of
					// each inner array is a photo file name.
					String result = (String) dffs.getReturnValue();

					Gson g = new Gson();
					Vector<Vector> v = g.fromJson(result,
							new TypeToken<Vector<Vector>>() {}.getType());
		    		
					// An empty list leaves the preview row as it is.
					if (v.size() > 0)
					{
						ViewGroup profilePhotosPreviewis = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_photos_previewLL);
						// Four preview slots, filled in server order.
						ImageView[] tps = {
								(ImageView) findViewById(R.id.sns_friend_list_form_item_photos_preview1View),
								(ImageView) findViewById(R.id.sns_friend_list_form_item_photos_preview2View),
								(ImageView) findViewById(R.id.sns_friend_list_form_item_photos_preview3View),
								(ImageView) findViewById(R.id.sns_friend_list_form_item_photos_preview4View)};
						
						int i = 0;
						profilePhotosPreviewis.setVisibility(View.VISIBLE);
						for(Vector vMap1 : v)
						{
							// The file name gets a "th_" prefix before PhotoHelper builds the
							// download URL.
							String localPhotosPath = ((String)vMap1.get(0)).toString();
							
							// i moves up one per row, so row 0 fills the first slot, row 1 the
							// second, and so on.
							ImageView photoView = tps[i];
							photoView.setVisibility(View.VISIBLE);
							
							AvatarLoader.loadAvatarWithPlaceholder(
									context
									, PhotoHelper.getPhotoDownloadURL(context, "th_"+localPhotosPath)
									, null
									, photoView
									, 10
									, R.drawable.common_default_img_no_border_50dp_3x_r30px
									, -1
									, false
									, false);

							i++;
						}
					}
				}
				catch (Exception e)
				{
					// Any parse or display error is logged with its stack trace and not rethrown.
					Log.w(PreviewPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
				}
			}
		}

		@Override
		protected void onPostExecute(Object obj)
		{
			// onPostExecute runs on the main thread, where the view lookups and updates in
			// showPreviewPhotos take place.
			this.showPreviewPhotos((DataFromServer) obj);
		}
	}
}
