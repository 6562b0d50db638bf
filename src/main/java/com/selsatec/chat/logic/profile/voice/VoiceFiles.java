/*
 * Builds the local cache paths and the download URL for profile voice files.
 */
package com.selsatec.chat.logic.profile.voice;

import android.content.Context;

import app.config.FileLimits;
import app.intent.CommonUtil;

import com.selsatec.chat.MyApplication;

import java.io.File;

public abstract class VoiceFiles
{
	//
	public static String getVoiceDir(Context c){
		File cacheDir=CommonUtil.getExternalCacheDirectory();
		String dir=null;
		// Gives null when there is no external cache directory or it does not exist, and
		// getVoiceDirPrefix passes that null on.
		if(cacheDir!=null && cacheDir.exists()){
			dir=cacheDir.getAbsolutePath()+FileLimits.VOICE_CACHE_DIR;
		}
		return dir;
	}
	public static String getVoiceDirPrefix(Context c){
		String voiceDir=VoiceFiles.getVoiceDir(c);
		if(voiceDir==null)
			return null;
		else
			return voiceDir+"/";
	}
	//
	public static String getVoiceUrl(Context c,String file){
		String url=null;
		if(MyApplication.from(c).getAppComponent().getLocalUserInfo()!=null){
			// Example: for file a.amr the URL is the download base plus
			// ?action=pvoice_d&user_uid=<local user's uid>&file_name=a.amr; it stays null when no
			// local user info exists.
			url=FileLimits.binaryDownloadUrl
					+"?action=pvoice_d"
					+"&user_uid="+MyApplication.from(c).getAppComponent().getLocalUserInfo().getUser_uid()
					+"&file_name="+file;
		}
		return url;
	}
}
