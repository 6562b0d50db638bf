/*
 * Holds the device list fetched from the server and looks devices up by id. DeviceLoadTask calls
 * onLoadStarted, then sends the request on a background thread through the mall context's HTTP
 * service. Back on the UI thread it checks the result, calls onLoadSucceeded, copies the returned
 * list into the repository and then calls onDataLoaded. Subclasses supply the three callbacks.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import common.ResultChecker;

import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.Device;

import java.util.ArrayList;

public class DeviceRepository {

	private static final String TAG = "DeviceRepository";
	private ArrayList devices = new ArrayList();
	private boolean loaded = false;

	public DeviceRepository() {

	}

	private DataFromServer fetchDevices(Activity activity) {
		// The request is addressed by processor 8003, job dispatch 2 and action 5, and carries no
		// other fields.
		DataFromClient dirtyData = DataFromClient.n()
				.setProcessorId(8003).setJobDispatchId(2)
				.setActionId(5);
		DataFromServer cleanData = MallContext.getContextProvider(activity).getMallContext()
				.getHttpService().sendRequest(dirtyData);
		return cleanData;
	}

	private void setDevices(ArrayList newList) {
		// Cleared first, so a null list empties the repository without marking it loaded.
		devices.clear();
		if (newList != null) {
			loaded = true;

			for (Object obj : newList) {
				Device device = (Device) obj;
				devices.add(device);
			}
		}
	}

	public Device findDevice(String id) {
		if (devices != null) {
			for (Object obj : devices) {
				Device good = (Device) obj;
				// The first device whose id equals the given id is returned; null when none
				// matches or nothing has been loaded.
				if (good.getDevice_id().equals(id)) {
					return good;
				}
			}
		}
		return null;
	}

	public ArrayList getDevices() {
		return devices;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public static abstract class DeviceLoadTask extends
			AsyncTask<Object, Void, DataFromServer> {
		private Activity activity;
		private DeviceRepository repository;

		public DeviceLoadTask(Activity activity, DeviceRepository repository) {
			this.activity = activity;
			this.repository = repository;
		}

		protected DataFromServer doInBackground(Object... params) {
			DataFromServer cleanData = repository.fetchDevices(activity);
			return cleanData;
		}

		protected void handleResult(DataFromServer cleanData) {
			// onLoadSucceeded fires on any successful response, even when the return value is null
			// and nothing is stored.
			if (cleanData != null && ResultChecker.isSuccess(cleanData, activity)) {
				Log.d(TAG, "--成功");
				this.onLoadSucceeded();

				ArrayList newList = (ArrayList) cleanData.getReturnValue();
				if (newList != null) {
					// onDataLoaded runs only after the repository holds the new list, so callbacks
					// can read getDevices.
					repository.setDevices(newList);
					this.onDataLoaded();
				}
			} else {
				Log.d(TAG, "--失败");
			}
		}

		protected abstract void onDataLoaded();

		protected abstract void onLoadStarted();

		protected abstract void onLoadSucceeded();

		protected void onPostExecute(DataFromServer cleanData) {
			handleResult(cleanData);
		}

		@Override
		protected void onPreExecute() {
			onLoadStarted();
		}

	}
}
