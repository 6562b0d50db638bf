/*
 * Prepares a voice file through AudioMessageSender, and only when preparation reports success
 * plays the send sound and passes the result to the abstract onLoaded.
 */
package com.selsatec.chat.logic.profile.voice;

import android.content.Context;

import chat.voice.AudioMessageSender;
import app.intent.SoundPlayer;

import java.util.Observable;
import java.util.Observer;

public abstract class VoiceLoader
{
	private Context context=null;
	private String fileName=null;
	private long expireTime=0;
	private String result=null;
	public VoiceLoader(Context context, String fileName, long expireTime){
		this.context=context;
		this.fileName=fileName;
		this.expireTime=expireTime;
	}
	public void load(){
		boolean ok=AudioMessageSender.prepareVoiceFile(context
			,fileName
			,expireTime
			,1L
			,new Observer(){
				@Override
				public void update(Observable o, Object arg)
				{
					result=(String)arg;
				}
			});
		if(ok){
			SoundPlayer.playVoiceSendSound(context);
			// result holds only what the observer stored before prepareVoiceFile returned, and it
			// is null if the observer had not run by then.
			this.onLoaded(result);
		}
	}
	protected abstract void onLoaded(String fileName);
}
