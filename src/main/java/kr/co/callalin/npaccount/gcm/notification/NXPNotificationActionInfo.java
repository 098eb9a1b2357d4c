/*
 * Holds what a push button does: an Action parsed from the button JSON's action code, plus an
 * optional url. Both travel through a Parcel as an int code followed by a string. Codes that are
 * unknown or missing map to NotDefined, whether they come from JSON or from a Parcel.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.callalin.core.util.NXJsonUtil;
import com.google.gson.JsonObject;

/**
 * 버튼을 눌렀을 때 할 일. 버튼 JSON의 action 코드와 url 값.
 */
public class NXPNotificationActionInfo implements Parcelable {
    public static final String KEY_ACTION = "action";
    public static final String KEY_URL = "url";

    public enum Action {
        NotDefined(0), // action 코드가 없거나 알 수 없는 값
        LaunchApp(1),  // 노티피케이션을 누른 것처럼 앱을 실행
        OpenUrl(2);    // 버튼의 url을 브라우저로 열기

        public final int code;

        Action(int code) {
            this.code = code;
        }

        /**
         * Does a linear scan over the values. For example, code 2 gives OpenUrl, while 0, 7, or a
         * missing key (read as 0 by getIntFromJsonObject) give NotDefined.
         */
        public static Action of(int code) {
            for (Action action : values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return NotDefined;
        }
    }

    public static final Parcelable.Creator<NXPNotificationActionInfo> CREATOR = new Parcelable.Creator<NXPNotificationActionInfo>() {
        @Override
        public NXPNotificationActionInfo createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes, code first and then url, so the two
            // must change together.
            return new NXPNotificationActionInfo(Action.of(in.readInt()), in.readString());
        }

        @Override
        public NXPNotificationActionInfo[] newArray(int size) {
            return new NXPNotificationActionInfo[size];
        }
    };

    public Action action;
    public String url;

    public NXPNotificationActionInfo(JsonObject button) {
        // An absent or non-primitive url stays null. An action given as a string such as "2" still
        // parses to OpenUrl.
        this(Action.of(NXJsonUtil.getIntFromJsonObject(button, KEY_ACTION)), NXJsonUtil.getStringFromJsonObject(button, KEY_URL));
    }

    private NXPNotificationActionInfo(Action action, String url) {
        this.action = action;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action.code);
        dest.writeString(url);
    }
}
