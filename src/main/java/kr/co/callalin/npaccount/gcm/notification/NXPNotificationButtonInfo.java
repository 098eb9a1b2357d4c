/*
 * Holds one push button: its title, its position in the buttons array, and an
 * NXPNotificationActionInfo. It is built either from a button JSON object or by restoring from a
 * Parcel. The Parcel constructor reads title, index and action info in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.callalin.core.util.NXJsonUtil;
import com.google.gson.JsonObject;

/**
 * extension의 buttons 배열 항목 하나: 버튼 제목과 눌렀을 때의 action 정보
 */
public class NXPNotificationButtonInfo implements Parcelable {
    public static final String KEY_TITLE = "title";

    public static final Parcelable.Creator<NXPNotificationButtonInfo> CREATOR = new Parcelable.Creator<NXPNotificationButtonInfo>() {
        @Override
        public NXPNotificationButtonInfo createFromParcel(Parcel in) {
            return new NXPNotificationButtonInfo(in);
        }

        @Override
        public NXPNotificationButtonInfo[] newArray(int size) {
            return new NXPNotificationButtonInfo[size];
        }
    };

    public String title;
    /**
     * buttons 배열에서의 위치
     */
    public int index;
    public NXPNotificationActionInfo actionInfo;

    public NXPNotificationButtonInfo(JsonObject button, int index) {
        // A missing or non-primitive title stays null. The action info is parsed from the same
        // JSON object as the title.
        this.title = NXJsonUtil.getStringFromJsonObject(button, KEY_TITLE);
        this.index = index;
        this.actionInfo = new NXPNotificationActionInfo(button);
    }

    protected NXPNotificationButtonInfo(Parcel in) {
        title = in.readString();
        index = in.readInt();
        // Passes the action info class's own loader so that the nested Parcelable's CREATOR can be
        // found when reading back.
        actionInfo = in.readParcelable(NXPNotificationActionInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeParcelable(actionInfo, flags);
    }
}
