// Stand-in for the Baidu push SDK's notification message: title, description and custom content (JSON text),
// Parcelable so it rides in the PushConstants.EXTRA_PUBLIC_MSG extra of a notification broadcast.
package com.baidu.android.pushservice.message;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicMsg implements Parcelable {

	public String mTitle;
	public String mDescription;
	public String mCustomContent;

	public PublicMsg() {
	}

	public static final Parcelable.Creator<PublicMsg> CREATOR = new Parcelable.Creator<PublicMsg>() {
		@Override
		public PublicMsg createFromParcel(Parcel in) {
			PublicMsg msg = new PublicMsg();
			msg.mTitle = in.readString();
			msg.mDescription = in.readString();
			msg.mCustomContent = in.readString();
			return msg;
		}

		@Override
		public PublicMsg[] newArray(int size) {
			return new PublicMsg[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mTitle);
		out.writeString(mDescription);
		out.writeString(mCustomContent);
	}
}
