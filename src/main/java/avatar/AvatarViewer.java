/*
 * Opens the photo viewer activity for an avatar, using the given URL or, when it is null, the URL
 * ChatLauncher gives for the uid.
 */
package avatar;

import android.app.Activity;

import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;

import app.common.ActivityIntentBuilder;
import launcher.ChatLauncher;

/**
 * 查看用户头像大图。
 */
public class AvatarViewer
{
	/**
	 * @param avatarUrl 头像地址，为null时按uid取该用户当前的头像
	 */
	public static void viewBigAvatar(Activity activity, String uid, String avatarUrl)
	{
		String url = avatarUrl != null ? avatarUrl : ChatLauncher.getAvatarUrl(uid);
		activity.startActivity(ActivityIntentBuilder.createIntent(activity, 0, null, ViewPhotoActivity.class, -1, -1,
				url, null, null, null, null, null));
	}
}
