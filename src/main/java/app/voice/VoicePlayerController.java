/*
 * Plays chat voice messages through one AudioPlayer and tracks which Message is playing through
 * setPlayingMessage() and getPlayingMessage(), which subclasses supply. playVoice() plays the file
 * named by the playing message's text from the voice directory. If that file is not there, it
 * downloads the file first, plays it once the download ends, and updates the message's download
 * status and the adapter along the way. When playback completes, the player's observer calls
 * refresh(true), which clears the playing message and refreshes the list.
 */
package app.voice;

import android.app.Activity;
import android.util.Log;

import app.chat.list.ChatMessageAdapter;
import app.common.AudioPlayer;
import app.common.FileDownloader;
import app.intent.SettingObserverView;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import chat.voice.VoiceFiles;

public abstract class VoicePlayerController
{
	private static String TAG = "VoicePlayerController";

	private AudioPlayer player = null;

	private ChatMessageAdapter adapter = null;

	private Activity activity = null;

	public VoicePlayerController(Activity activity , ChatMessageAdapter adapter)
	{
		this.activity = activity;
		this.adapter = adapter;
		this.player = new SettingObserverView(activity , true);
		this.player.setOnCompletionObserver(new Observer()
		{
			@Override
			public void update(Observable observable , Object data)
			{
				VoicePlayerController.this.refresh(true);
			}
		});
	}

	public void refresh(boolean notifyDataSetChanged)
	{
		updateMessage(null , notifyDataSetChanged);
	}

	protected abstract void setPlayingMessage(Message paramMessage);

	protected abstract Message getPlayingMessage();

	public boolean isPlaying(Message message)
	{
		// Compares by reference, so an equal but separate Message object does not count as
		// playing.
		return (getPlayingMessage() != null) && (getPlayingMessage() == message);
	}

	public boolean playVoice(final Message message , boolean isSecret)
	{
		// The file name comes from getPlayingMessage(), not from message, so the caller must set
		// the playing message first. If none is set, or it has no text, nothing plays and false is
		// returned.
		if (getPlayingMessage() != null)
		{
			String fileName = getPlayingMessage().getText();
			if (fileName != null)
			{
				String filePath = VoiceFiles.getVoiceDirPathWithSeparator(this.activity) + fileName;
				File file = new File(filePath);
				if (file.exists())
				{
					try
					{
						// True is returned only when a local file starts playing. A started
						// download returns false even though the file plays later.
						this.player.play(filePath);
						return true;
					}
					catch (Exception exception)
					{
						WidgetUtils.showToast(this.activity , this.activity.getString(R.string.chat_playvoice_play_faild) , WidgetUtils.ToastType.WARN);
					}
				}
				else
				{
					// 本地没有语音文件时先下载，下载完成后再播放
					new FileDownloader.VoiceDownloadTask(this.activity , VoiceFiles.buildVoiceDownloadUrl(this.activity , fileName , isSecret) , VoiceFiles.getVoiceDirPath(this.activity))
					{
						// Download status 3 marks failure, and refresh(true) also clears the
						// playing message.
						@Override
						protected void onFailed(Exception exception)
						{
							WidgetUtils.showToast(VoicePlayerController.this.activity , VoicePlayerController.this.activity.getString(R.string.chat_playvoice_play_faild4) , WidgetUtils.ToastType.WARN);
							message.getDownloadStatus().setStatus(3);
							VoicePlayerController.this.refresh(true);
						}

						@Override
						protected void onDownloaded(String filePath)
						{
							try
							{
								// Plays the file, records message as playing without a list
								// refresh, sets status 2, and then refreshes the adapter once for
								// all of these changes.
								VoicePlayerController.this.player.play(filePath);
								VoicePlayerController.this.updateMessage(message , false);
								message.getDownloadStatus().setStatus(2);
								VoicePlayerController.this.adapter.refresh();
							}
							catch (Exception exception)
							{
								WidgetUtils.showToast(VoicePlayerController.this.activity , VoicePlayerController.this.activity.getString(R.string.chat_playvoice_play_faild3) , WidgetUtils.ToastType.WARN);
								VoicePlayerController.this.refresh(true);
							}
						}

						@Override
						protected void onProgressUpdate(Object... progresses)
						{
							// The first progress value is cast to Integer, so a download that
							// passes anything else there throws.
							message.getDownloadStatus().setProgress((Integer) progresses[0]);
							VoicePlayerController.this.adapter.refresh();
						}

						@Override
						protected void onPreExecute()
						{
							// Status 1 marks the download as started before it runs.
							message.getDownloadStatus().setStatus(1);
							VoicePlayerController.this.adapter.refresh();
						}
					}.execute();
				}
			}
		}
		return false;
	}

	public void stop()
	{
		this.player.stop();
	}

	public void updateMessage(Message msg , boolean notifyDataSetChanged)
	{
		setPlayingMessage(msg);
		if (notifyDataSetChanged) this.adapter.refresh();
	}

	public void release()
	{
		// Clears the playing message and refreshes the list before the player is released. A
		// failing release is only logged.
		refresh(true);
		try
		{
			this.player.release();
		}
		catch (Exception e)
		{
			Log.w(TAG , e);
		}
	}
}
