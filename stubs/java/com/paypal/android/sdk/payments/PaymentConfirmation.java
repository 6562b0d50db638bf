// Stand-in for the PayPal Android SDK's PaymentConfirmation: the proof of a payment, as the JSON
// the app reads through toJSONObject() ({"proof_of_payment": {...}}).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable
{
	private final String json;

	public PaymentConfirmation(String json)
	{
		this.json = json;
	}

	public JSONObject toJSONObject()
	{
		try
		{
			return new JSONObject(json);
		}
		catch (JSONException e)
		{
			return new JSONObject();
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(json);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>()
	{
		public PaymentConfirmation createFromParcel(Parcel in)
		{
			return new PaymentConfirmation(in.readString());
		}

		public PaymentConfirmation[] newArray(int size)
		{
			return new PaymentConfirmation[size];
		}
	};
}
