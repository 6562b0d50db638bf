/*
 * Background task that asks the server to delete one voice resource, named by the id and file name
 * of the item held in its DeleteConfirmListener. When the task finishes and the reply allows it,
 * the task removes that item's row from the grid adapter.
 */
package com.selsatec.chat.logic.profile.voice;

import android.content.Context;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;
import com.selvanor.framework.dto.DataFromServer;

class DeleteTask extends DataLoadingAsyncTask
{
	final DeleteConfirmListener confirmListener;
	DeleteTask(DeleteConfirmListener confirmListener,
			Context context, String message)
	{
		super(context, message);
		this.confirmListener=confirmListener;
	}
	@Override
	protected Object doInBackground(Object[] params)
	{
		// The passed params play no part in the delete call, because the item comes from the
		// confirm listener.
		return this.deleteRemote((String[])params);
	}
	protected DataFromServer deleteRemote(String... params)
	{
		return ViewPhotoActivity.deleteResource(confirmListener.item.getResourceId(), confirmListener.item.getFileName());
	}
	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// The listener supplies both the adapter and the position it stored when the row was last
		// bound.
		PVoiceViewActivity.PVoiceGridAdapter.DeleteClickListener deleteClickListener = (PVoiceViewActivity.PVoiceGridAdapter.DeleteClickListener) confirmListener.deleteClickListener;
		// The row is removed by the position it had when delete was tapped, and only when the
		// server answers "1" (deleted).
		if ("1".equals(result))
			deleteClickListener.adapter.removeItem(deleteClickListener.position);
	}
}
