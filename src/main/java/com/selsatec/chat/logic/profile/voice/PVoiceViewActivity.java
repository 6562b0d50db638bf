/*
 * Lists one user's profile voice clips in a paged grid and lets the owner record, upload and
 * delete them. Rows come from PhotosViewActivity.queryResources as JSON arrays, which are turned
 * into ResourceInfo items, wrapped in GridItems and fed to PVoiceGridAdapter. The adapter's
 * VoicePlayer keeps a single playingItem that drives every play icon; tapping a row plays its
 * cached file or downloads the file first, showing progress on that row. The owner flag from the
 * intent decides whether the record and delete buttons appear, and finish reports the remaining
 * clip count back to the caller.
 */
package com.selsatec.chat.logic.profile.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.AudioPlayer;
import app.common.FileDownloader;

import app.intent.ActivityIntents;
import app.intent.SettingObserverView;

import permission.PermissionHelper;

import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.PageGridView;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class PVoiceViewActivity extends DataLoadableActivity
{
	private static final String					TAG					= "PVoiceViewActivity";
	
	//通过Intent传过来的用户UUID
	private String userUid	= null;
	/**
	 * True when the intent marks the list as the viewer's own; it turns on the record button and
	 * each row's delete button.
	 */
	private boolean forMe	= false;
	//
	private LinearLayout						emptyView			= null;
	private PageGridView										   		gridView			= null;
	private UploadPVoiceDialog uploadDialog		= null;
	private AProgressDialog						progressDialog		= null;
	
	@Override
	protected void parseIntent()
	{
		// The parsed list must hold the uid first and the Boolean owner flag second; the casts
		// fail if those types differ.
		ArrayList p = ActivityIntents.parsePhotosViewArgs(this.getIntent());
		userUid=(String)p.get(0);
		forMe=(Boolean)p.get(1);
	}
	@Override
	public void finish()
	{
		//将结果返回上个Activity
		Bundle intentData=new Bundle();
		// Returns the number of rows left after any uploads or deletes in this screen, under the
		// key __current_count_.
		intentData.putInt("__current_count_", gridView.getGridViewAdapter().getListData().size());
		Intent returnIntent=new Intent();
		returnIntent.putExtras(intentData);
		this.setResult(RESULT_OK, returnIntent);
		//
		super.finish();
	}
	@Override
	protected void onDestroy()
	{
		// Releases the media player that the adapter's VoicePlayer holds; dismissing the dialog
		// also stops any recording in progress.
		if(gridView.getGridViewAdapter() != null)
			((PVoiceGridAdapter) gridView.getGridViewAdapter()).release();

		if(uploadDialog!=null)
			uploadDialog.dismiss();

		super.onDestroy();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Hiding instead of dismissing keeps the dialog for reuse, and UploadPVoiceDialog.hide
		// also stops recording.
		if(uploadDialog!=null)
			uploadDialog.hide();
	}
	@Override
	protected void initListeners()
	{
		getTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is built only once, after the permission observer fires, and the same
				// instance is shown on later taps; show starts recording at once.
				PermissionHelper.requestAudioPermission(PVoiceViewActivity.this, new Observer(){
					@Override
					public void update(Observable o, Object arg)
					{
						if(uploadDialog==null){
							uploadDialog=new UploadPVoiceDialog(PVoiceViewActivity.this){
								@Override
								protected void onVoiceReady(String fileName)
								{
									// A finished recording is sent straight to the server through
									// uploadVoice.
									uploadVoice(fileName);
								}
							};
						}
						//
						uploadDialog.show();
					}
				}, null);
			}
		});
	}
	@Override
	protected void initViews(Bundle bundle)
	{
		titleBarId=R.id.main_more_profile_pvoice_gridview_list_titleBar;
		this.setContentView(R.layout.main_more_profile_pvoice_gridview_list);
		//
		emptyView = (LinearLayout) findViewById(R.id.main_more_profile_pvoice_gridview_list_noAlarmsLL);
		// The grid starts with an empty list, and rows arrive in onDataLoaded.
		gridView = this.createGridView(this, this.createItemList(this));
		((ViewGroup) findViewById(R.id.main_more_profile_pvoice_gridview_list_contentLL)).addView(gridView);
		//
		progressDialog = new AProgressDialog(this, getResourceString(R.string.main_more_profile_pvoice_viewall_uploading));
		//
		if(forMe){
			getTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
			getTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.main_more_profile_voice_add_btn);
			getTitleBar().getRightGeneralButton().setText(R.string.main_more_profile_pvoice_gridview_list_record_btn);
			this.setTitle(getResourceString(R.string.main_more_profile_pvoice_viewall_forme_title));
		}else{
			getTitleBar().getRightGeneralButton().setVisibility(View.GONE);
			this.setTitle(getResourceString(R.string.main_more_profile_pvoice_viewall_forother_title));
		}
		//
		gridView.getGridViewAdapter().notifyDataSetChanged();
	}
	//
	@Override
	protected DataFromServer requestData(String... params)
	{
		return PhotosViewActivity.queryResources(userUid, 1);
	}
	@Override
	@SuppressWarnings("unchecked")
	protected void onDataLoaded(Object result)
	{
		if(result!=null){
			//将json数据转换成java数据
			Gson gson = new Gson();
			// The JSON is an array of arrays, and each inner Vector is one resource row passed to
			// PhotosViewActivity.parseResource.
			Vector<Vector> photoInfos = gson.fromJson((String)result, new TypeToken<Vector<Vector>>(){}.getType());
			//收集语音信息
			ArrayList<PageGridView.GridItem> itemList = new ArrayList<PageGridView.GridItem>();
			for(Vector p : photoInfos){
				PhotosViewActivity.ResourceInfo item=PhotosViewActivity.parseResource(p, userUid, 1);
				// The ResourceInfo becomes the GridItem's data, which getVoiceItem reads back; the
				// label is empty and the item click does nothing.
				PageGridView.GridItem mp = new PageGridView.GridItem(createItemHolder(this, item), "", null);
				itemList.add(mp);
			}
			//显示语音信息
			gridView.getGridViewAdapter().setListData(itemList);
			gridView.getGridViewAdapter().notifyDataSetChanged();
		}
		else{
			Log.w(PVoiceViewActivity.class.getSimpleName(), "result==null!!");
		}
	}
	//
	private PageGridView.ItemCallback createItemHolder(Context context, Object realItem)
	{
		return new PageGridView.ItemCallback(realItem){
			@Override
			public void onItemClick(Object realItem)
			{
			}
		};
	}
	//
	private ArrayList createItemList(Activity activity)
	{
		return new ArrayList();
	}
	//
	private PageGridView createGridView(Activity activity, ArrayList itemList)
	{
		return new PageGridView(activity,
				R.layout.main_more_profile_pvoice_gridview, R.id.main_more_profile_pvoice_gridview_id,
				R.layout.main_more_profile_pvoice_gridview_item, R.id.main_more_profile_pvoice_gridview_item_textView,R.id.main_more_profile_pvoice_gridview_item_imageView,
				itemList){
			@Override
			protected PageGridView.GridAdapter createAdapter(Activity rootActivity,
					int gridviewLayoutId, int gridviewId,
					int itemLayoutId,
					ArrayList itemList)
			{
				// PageGridView gets its adapter from this hook. Returning a PVoiceGridAdapter is
				// what lets onDestroy and the listeners cast getGridViewAdapter() to that type.
				PVoiceGridAdapter adapter=new PVoiceGridAdapter(rootActivity, gridviewLayoutId, gridviewId,	 itemLayoutId);
				adapter.setListData(itemList);
				//
				return adapter;
			}
		};
	}
	//
	class PVoiceGridAdapter extends PageGridView.GridAdapter{
		/**
		 * Gives the delete path access to the activity's string resources through the adapter.
		 */
		final PVoiceViewActivity activity = PVoiceViewActivity.this;
		private VoicePlayer player = null;
		/**
		 * The one item that is playing, or downloading so it can play, compared by identity; null
		 * means nothing is playing.
		 */
		private PhotosViewActivity.ResourceInfo playingItem = null;
		//
		public PVoiceGridAdapter(Activity rootActivity, int gridviewLayoutId, int gridviewId, int itemLayoutId)
		{
			super(rootActivity, gridviewLayoutId, gridviewId,	 itemLayoutId);
			this.player = new VoicePlayer();
		}
		//
		protected void updateProgress(PhotosViewActivity.ResourceInfo item, ProgressBar progressbar)
		{
			// In the shown code, status 1 is set while a download runs, 2 after it finishes and 3
			// on failure. Status 1 shows the bar with the stored progress; 0, 2 and 3 hide it; any
			// other value leaves the bar as the recycled view last had it.
			int status = item.getDownloadState().getStatus();
			switch (status)
			{
			case 1:
			{
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(item.getDownloadState().getProgress());
				break;
			}
			case 2:
			case 0:
			case 3:
			{
				progressbar.setVisibility(View.GONE);
				break;
			}
			}
		}
		
		protected void updatePlayIcon(PhotosViewActivity.ResourceInfo item, ImageView playStatusIcon)
		{
			// The animated drawable is set and started again each time the playing row is bound.
			if (this.player.isPlaying(item))
			{
				int playingIcon = R.drawable.main_more_profile_pvoice_playing_anim;
				if (playingIcon != 0)
				{
					playStatusIcon.setImageResource(playingIcon);
					((AnimationDrawable) playStatusIcon.getDrawable()).start();
				}
			}else{
				playStatusIcon.setImageResource(R.drawable.main_more_profile_pvoice_gridview_item_voice_icon);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is null only for a newly inflated row; recycled rows keep their
			// listeners and get only new data below.
			boolean needInit = convertView == null;
			//
			PhotosViewActivity.ResourceInfo info = this.getVoiceItem(position);
			if (info == null)
				return null;
			//
			if (needInit)
			{
				convertView = this.layoutInflater.inflate(this.layoutResId, null);
			}
			//
			ViewGroup ic = (ViewGroup) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL);
			ViewGroup dc = (ViewGroup) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL);
			TextView txtView = (TextView) convertView.findViewById(nameViewResId);
			TextView popView = (TextView) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadCountView);
			TextView sizeView = (TextView) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_fileSizeHumanView);
			TextView durationView = (TextView) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_duationView);
			final ImageView playStatusIcon = (ImageView) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice);
			final ProgressBar downloadProgress = (ProgressBar) convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadProgress_for_voice);
			// Listeners are made once per inflated view and stored in the view tags, so rebinding
			// swaps their item and position instead of creating new ones.
			if (needInit)
			{
				PlayClickListener imageClickListener = new PlayClickListener();
				ic.setOnClickListener(imageClickListener);
				ic.setTag(imageClickListener);
				
				DeleteClickListener iconClickListener = new DeleteClickListener();
				dc.setOnClickListener(iconClickListener);
				dc.setTag(iconClickListener);
			}
			//只有自己的语音才可以删除
			if(forMe){
				dc.setVisibility(View.VISIBLE);
			}
			else{
				dc.setVisibility(View.GONE);
			}
			//
			popView.setText(info.getDownloadCount());
			sizeView.setText(info.getFileSizeHuman());
			String file=info.getFileName();
			if(file!=null){
				durationView.setText(String.valueOf(chat.voice.VoiceFiles.getDurationFromFileName(file))+"''");
			}
			//
			this.updatePlayIcon(info, playStatusIcon);
			this.updateProgress(info, downloadProgress);
			//
			((PlayClickListener) ic.getTag()).setItem(info);
			((DeleteClickListener) dc.getTag()).setPosition(position);
			//
			return convertView;
		}
		private class PlayClickListener implements View.OnClickListener
		{
			private PhotosViewActivity.ResourceInfo item = null;
			//
			public PlayClickListener()
			{
			}
			public void setItem(PhotosViewActivity.ResourceInfo item)
			{
				this.item = item;
			}
			@Override
			public void onClick(View v)
			{
				// Tapping the playing row stops it; tapping any other row switches playback to
				// that row.
				if (player.isPlaying(item))
				{
					player.stopPlayback();
					//停止就完毕
					return;
				}
				//
				player.setPlayingItem(item, true);
				if (player.play(item))
				{
				}
				else
				{
					// play returns false both on failure and once a download has started. Clearing
					// playingItem here resets the icon, and a finished download sets it again in
					// onDownloaded.
					player.refresh(true);
				}
			}
		}
		//
		private class VoicePlayer{
			//
			private AudioPlayer mediaPlayer = null;
			public VoicePlayer()
			{
				// The completion observer clears playingItem and redraws, so the icon stops when a
				// clip ends.
				mediaPlayer = new SettingObserverView(context, true);
				mediaPlayer.setOnCompletionObserver(new Observer(){
					@Override
					public void update(Observable o, Object arg)
					{
						refresh(true);
					}
				});
			}
			/**
			 * Clears playingItem; the flag decides whether the grid redraws.
			 */
			private void refresh(boolean notifyChagned)
			{
				this.setPlayingItem(null, notifyChagned);
			}
			private boolean isPlaying(PhotosViewActivity.ResourceInfo item)
			{
				return playingItem != null && playingItem == item;
			}
			//
			private boolean play(final PhotosViewActivity.ResourceInfo item)
			{
				if (playingItem != null)
				{
					String file = item.getFileName();
					if (file != null)
					{
						// Example: with voice dir /x/voice and file a.amr, the player reads
						// /x/voice/a.amr.
						String fileFullPath = VoiceFiles.getVoiceDirPrefix(context)+ file;
						final File f = new File(fileFullPath);
						// 音频文件已存在,直接播放
						if (f.exists())
						{
							try
							{
								mediaPlayer.play(fileFullPath);
								return true;
							}
							catch (Exception ex)
							{
								WidgetUtils.showToast(context, context
										.getString(R.string.chat_playvoice_play_faild),
										WidgetUtils.ToastType.WARN);
								return false;
							}
						}
						else
						// 音频文件不存在,下载
						{
							// Downloads into the voice cache dir. The overrides mark status 1
							// before the download starts, store the first progress value as it
							// arrives, and set 2 on success or 3 on failure, redrawing the grid
							// each time.
							FileDownloader.VoiceDownloadTask task = new FileDownloader.VoiceDownloadTask(
									(Activity) context,
									VoiceFiles.getVoiceUrl(context,file),
									VoiceFiles.getVoiceDir(context))
							{
								@Override
								protected void onFailed(Exception ex)
								{
									WidgetUtils.showToast(context, context
											.getString(R.string.chat_playvoice_play_faild4),
											WidgetUtils.ToastType.WARN);
									item.getDownloadState().setStatus(3);
									// 更新播放状态
									refresh(true);
								}
								@Override
								protected void onDownloaded(String fileFullPath)
								{
									try
									{
										// setPlayingItem skips its own redraw because
										// notifyDataSetChanged follows the status update, so the
										// grid redraws once.
										mediaPlayer.play(fileFullPath);
										// 开始播放
										setPlayingItem(item, false);
										// 显示已下载
										item.getDownloadState().setStatus(2);
										// 更新播放状态
										PVoiceGridAdapter.this.notifyDataSetChanged();
									}
									catch (Exception ex)
									{
										WidgetUtils.showToast(context, context
												.getString(R.string.chat_playvoice_play_faild3),
												WidgetUtils.ToastType.WARN);
										// 更新播放状态
										refresh(true);
									}
								}
								protected void onProgress(Integer... values)
								{
									// 进度更新
									item.getDownloadState().setProgress(values[0]);
									PVoiceGridAdapter.this.notifyDataSetChanged();
								}
								@Override
								protected void onPreExecute()
								{
									// 显示下载中
									item.getDownloadState().setStatus(1);
									PVoiceGridAdapter.this.notifyDataSetChanged();
								}
								@Override
								protected void onProgressUpdate(
										Object[] values)
								{
									// Progress values are forwarded to onProgress as Integers, and
									// the first value is the one stored.
									onProgress((Integer[]) values);
								}
							};
							task.execute();
						}
					}
				}
				// Only the cached-file path returns true; starting a download, a missing file name
				// or a null playingItem all end here with false.
				return false;
			}

			private void stop()
			{
				// Called from release(), which runs only from onDestroy.
				mediaPlayer.release();
			}
			//
			private void setPlayingItem(PhotosViewActivity.ResourceInfo item, boolean notifyChagned)
			{
				playingItem = item;
				if (notifyChagned)
					PVoiceGridAdapter.this.notifyDataSetChanged();
			}
			
			private void stopPlayback()
			{
				// playingItem is cleared before stopping, so the icon resets even if stop throws;
				// that exception is only logged.
				this.refresh(true);
				try
				{
					this.mediaPlayer.stop();
				}
				catch (Exception ex)
				{
					Log.w(TAG, ex);
				}
			}
		}
		//
		public void release()
		{
			this.player.stop();
		}
		//
		public PhotosViewActivity.ResourceInfo getVoiceItem(int itemPostion)
		{
			// Example: with 3 rows, positions 0 to 2 return their item, while -1 and 3 return
			// null.
			if (!(itemPostion >= 0 && itemPostion <= this.listData.size() - 1))
				return null;
			//
			PageGridView.GridItem mp = (PageGridView.GridItem) this.listData.get(itemPostion);
			if (mp == null){
				return null;
			}
			else{
				PhotosViewActivity.ResourceInfo info = (PhotosViewActivity.ResourceInfo) mp.getData();
				return info;
			}
		}
		//
		class DeleteClickListener implements View.OnClickListener
		{
			final PVoiceGridAdapter adapter = PVoiceGridAdapter.this;
			/**
			 * Set on every bind to the row's current position; DeleteTask later removes the row at
			 * this position.
			 */
			int position = 0;
			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				// The item is captured at tap time and passed to the confirm listener, which keeps
				// it for the server call.
				final PhotosViewActivity.ResourceInfo item = getVoiceItem(position);
				new AlertDialogs.AlertDialogBuilder(context).setTitle(R.string.general_prompt).setMessage(getResourceString(R.string.main_more_profile_pvoice_viewall_deletehint))
						.setPositiveButton(R.string.general_yes, new DeleteConfirmListener(this, item))
						.setNegativeButton(context.getString(R.string.general_no), null).show();
			}
		}
		//
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Every data change switches between the empty view and the grid; gridView is checked
			// because it may still be null if this runs before createGridView has returned.
			if (this.getCount() <= 0)
			{
				emptyView.setVisibility(View.VISIBLE);
				if(gridView!=null)
					gridView.setVisibility(View.GONE);
			}else
			{
				emptyView.setVisibility(View.GONE);
				if(gridView!=null)
					gridView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 上传语音
	 */
	private void uploadVoice(String path){
		// The recorded path is sent with a status callback. processing shows the uploading dialog,
		// both outcomes dismiss it and show a toast, and success also reloads the list through
		// loadData.
		chat.voice.VoiceFiles.sendVoice(this,path,new Message.SendStatusSecondaryResult()
		{
			@Override
			public void processFaild()
			{
				if(progressDialog.isShowing())progressDialog.dismiss();
				WidgetUtils.showToast(PVoiceViewActivity.this, getResourceString(R.string.main_more_profile_pvoice_viewall_uploadfaild), WidgetUtils.ToastType.WARN);
			}
			@Override
			public void processOk()
			{
				if(progressDialog.isShowing())progressDialog.dismiss();
				WidgetUtils.showToast(PVoiceViewActivity.this, getResourceString(R.string.main_more_profile_pvoice_viewall_uploadok), WidgetUtils.ToastType.OK);
				//
				loadData();
			}
			@Override
			public void processing()
			{
				progressDialog.show();
			}
		},true);
	}
}
