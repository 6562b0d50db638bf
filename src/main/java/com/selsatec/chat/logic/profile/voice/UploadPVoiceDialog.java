/*
 * Bottom-anchored dialog that records a voice clip through a VoiceRecordPopup bound to the
 * dialog's own views, then passes the finished file to the abstract onVoiceReady. Recording starts
 * on every show and stops through stopRecording(false) on hide or dismiss.
 */
package com.selsatec.chat.logic.profile.voice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.selsatec.chat.R;

public abstract class UploadPVoiceDialog extends AppCompatDialog{
	private Activity activity=null;
	
	public UploadPVoiceDialog(Activity activity){
		super(activity);
		this.activity=activity;
	}
	private void initialize(){
		this.setupContent();
		this.onContentReady();
	}
	protected void onContentReady(){}
	protected abstract void onVoiceReady(String file);
	protected void setupContent(){
		this.setContentView(R.layout.main_more_profile_pvoice_recording_popup);		
		setCanceledOnTouchOutside(false);
		recorder=new VoiceRecordPopup(activity){
			@Override
			public void dismiss()
			{
				// Hides instead of dismissing, so the activity can show the same dialog instance
				// again.
				UploadPVoiceDialog.this.hide();
			}
			@Override
			protected void onVoiceUploaded(String file)
			{
				UploadPVoiceDialog.this.onVoiceReady(file);
			}

			@Override
			protected View findViewById(int id)
			{
				return UploadPVoiceDialog.this.findViewById(id);
			}
		};
	}
	protected VoiceRecordPopup recorder=null;
	@Override
	public void dismiss()
	{
		recorder.stopRecording(false);
		super.dismiss();
	}
	@Override
	public void hide()
	{
		super.hide();
		recorder.stopRecording(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);				
		//root容器透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		getWindow().setGravity(Gravity.BOTTOM);

		this.initialize();
	}
	@Override
	public void show()
	{
		super.show();
		// The first super.show() runs onCreate, which builds the recorder, so startRecording must
		// come after it.
		recorder.startRecording();
	}
}
