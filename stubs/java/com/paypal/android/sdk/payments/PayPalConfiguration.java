// Stand-in for the PayPal Android SDK's PayPalConfiguration: the environment the app asks for.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable
{
	public static final String ENVIRONMENT_NO_NETWORK = "mock";

	/**
	 * Only the environment is kept and parcelled; PayPal's class also carries a client id and more
	 * settings.
	 */
	private String environment = ENVIRONMENT_NO_NETWORK;

	public PayPalConfiguration environment(String environment)
	{
		this.environment = environment;
		return this;
	}

	public String getEnvironment()
	{
		return environment;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(environment);
	}

	public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>()
	{
		public PayPalConfiguration createFromParcel(Parcel in)
		{
			return new PayPalConfiguration().environment(in.readString());
		}

		public PayPalConfiguration[] newArray(int size)
		{
			return new PayPalConfiguration[size];
		}
	};
}
