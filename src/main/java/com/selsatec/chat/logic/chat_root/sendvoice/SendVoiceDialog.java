/*
 * Binds a VoiceRecordPanel to this dialog's layout and ties recording to visibility. show() calls
 * super.show(), whose first call runs onCreate and so setup, building the panel before
 * startRecording uses it; onDialogReady then lets subclasses act once views exist.
 */
package com.selsatec.chat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.selsatec.chat.R;

import chat.voice.VoiceRecordPanel;

/**
 * Dialog that records voice through VoiceRecordPanel while shown and stops it when hidden or
 * dismissed.
 */
public class SendVoiceDialog extends AppCompatDialog {
    private Activity activity;
    private String filePath;
    private int duration;
    protected VoiceRecordPanel voiceRecorder = null;

    public SendVoiceDialog(Activity activity, String filePath, int duration) {
        super(activity);
        this.activity = activity;
        this.filePath = filePath;
        this.duration = duration;
    }

    private void setup() {
        this.initView();
        this.onDialogReady();
    }

    protected void onDialogReady() {
    }

    /**
     * The content view is set before the panel is built, since the panel finds its views through
     * this dialog's findViewById.
     */
    protected void initView() {
        this.setContentView(R.layout.chatting_list_view_voice_recording_popup);
        this.setCanceledOnTouchOutside(false);
        this.voiceRecorder = new VoiceRecordPanel(this.activity, this.filePath, this.duration) {
            // When the panel hides itself, the dialog's hide runs, which also stops recording.
            protected void hidePanel() {
                SendVoiceDialog.this.hide();
            }

            protected View findViewById(int id) {
                return SendVoiceDialog.this.findViewById(id);
            }
        };
    }

    public void dismiss() {
        this.voiceRecorder.stopRecording(false);
        super.dismiss();
    }

    public void hide() {
        super.hide();
        this.voiceRecorder.stopRecording(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is fully transparent, so only the layout's own background shows, anchored at the
        // screen bottom.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setup();
    }

    public void show() {
        super.show();
        this.voiceRecorder.startRecording();
    }
}
