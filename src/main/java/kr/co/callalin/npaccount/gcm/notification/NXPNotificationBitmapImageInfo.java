/*
 * Wraps one image url so it can travel inside a Parcel. writeToParcel and createFromParcel handle
 * only that single string, and a null url comes back as null.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Banner, Image, Video 스타일에서 받아 보여줄 이미지(extension의 thumbnail) 정보
 */
public class NXPNotificationBitmapImageInfo implements Parcelable {

    public static final Parcelable.Creator<NXPNotificationBitmapImageInfo> CREATOR = new Parcelable.Creator<NXPNotificationBitmapImageInfo>() {
        @Override
        public NXPNotificationBitmapImageInfo createFromParcel(Parcel in) {
            return new NXPNotificationBitmapImageInfo(in.readString());
        }

        @Override
        public NXPNotificationBitmapImageInfo[] newArray(int size) {
            return new NXPNotificationBitmapImageInfo[size];
        }
    };

    /**
     * Not checked at construction, so it holds whatever the creator passed, including null.
     */
    public String imgUrl;

    public NXPNotificationBitmapImageInfo(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }
}
