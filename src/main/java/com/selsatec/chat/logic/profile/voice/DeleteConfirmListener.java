/*
 * Positive-button handler of the delete prompt. It holds the tapped row's resource and that row's
 * click listener, and DeleteTask later reads both: the resource for the server call and the
 * listener for the row to drop.
 */
package com.selsatec.chat.logic.profile.voice;

import android.content.DialogInterface;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
	//
	final PhotosViewActivity.ResourceInfo				item;
	final PVoiceViewActivity.PVoiceGridAdapter.DeleteClickListener			deleteClickListener;
	//
	DeleteConfirmListener(
			final PVoiceViewActivity.PVoiceGridAdapter.DeleteClickListener deleteClickListener, 
			final PhotosViewActivity.ResourceInfo item){
		this.deleteClickListener=deleteClickListener;
		this.item=item;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog's button index is ignored, and the task is given an empty argument array.
		new DeleteTask(this, deleteClickListener.adapter.getContext(),
				deleteClickListener.adapter.activity.getResourceString(R.string.main_more_profile_pvoice_viewall_deleting))
				.execute(new String[0]);
	}
}
