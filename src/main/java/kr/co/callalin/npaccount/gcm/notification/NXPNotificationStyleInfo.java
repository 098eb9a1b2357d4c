/*
 * Holds the push style as a StyleType. StyleType maps each extension contentType number from 0 to
 * 4 to a style and back, and the style moves through a Parcel as that int. An int that matches no
 * style becomes a null styleType rather than a default.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 푸시 노티피케이션의 스타일 정보. extension의 contentType 값으로 정해짐.
 */
public class NXPNotificationStyleInfo implements Parcelable {

    public enum StyleType {
        Normal(0), Banner(1), GIF(2), Image(3), Video(4);

        /**
         * extension의 contentType 값
         */
        public final int contentType;

        StyleType(int contentType) {
            this.contentType = contentType;
        }

        /**
         * @return the style with that content type, or null for an unknown one
         */
        public static StyleType of(int contentType) {
            // With contentType 3 the loop stops at Image. A value such as 5 or -1 matches nothing
            // and falls through to null.
            for (StyleType styleType : values()) {
                if (styleType.contentType == contentType) {
                    return styleType;
                }
            }
            return null;
        }
    }

    public static final Parcelable.Creator<NXPNotificationStyleInfo> CREATOR = new Parcelable.Creator<NXPNotificationStyleInfo>() {
        @Override
        public NXPNotificationStyleInfo createFromParcel(Parcel in) {
            // An unrecognised int in the Parcel gives an info whose styleType is null.
            return new NXPNotificationStyleInfo(StyleType.of(in.readInt()));
        }

        @Override
        public NXPNotificationStyleInfo[] newArray(int size) {
            return new NXPNotificationStyleInfo[size];
        }
    };

    public StyleType styleType;

    public NXPNotificationStyleInfo(StyleType styleType) {
        this.styleType = styleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // styleType must be non-null here because its contentType is read, so an info built with
        // null cannot be written to a Parcel.
        dest.writeInt(styleType.contentType);
    }
}
