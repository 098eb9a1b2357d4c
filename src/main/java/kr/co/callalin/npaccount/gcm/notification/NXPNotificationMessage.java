/*
 * Holds one push notification's data, built either from a Bundle delivered for a remote or local
 * push or from a Parcel when handed between components. The Bundle constructor reads the title,
 * body and ids, parses the meta JSON into metaMap and takes colour and icon from application
 * config. It then reads the optional extension JSON for expanded text, link, sound, style type,
 * thumbnail and buttons. The Parcel constructor and writeToParcel must list the fields in the same
 * order. metaMap is not written, so after unparceling it is empty while metaString survives.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 정보를 담고 있는 클래스
 */
public class NXPNotificationMessage implements Parcelable {
    /**
     * Used as the getString default so that missing title, body, pushId, messageId, console and
     * extension keys become empty strings instead of null; metaString is read without it and can
     * be null.
     */
    public static final String EMPTY_STRING = "";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_BODY = "body";
    public static final String KEY_TITLE = "title";
    public static final String KEY_META = "meta";
    public static final String KEY_FORCE = "force";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    public static final String KEY_CONSOLE = "console";
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_EXTENSION_BODY = "extensionBody";
    public static final String KEY_EXTENSION_TITLE = "extensionTitle";
    public static final String KEY_URL = "url";
    public static final String KEY_IS_LOCAL_PUSH = "isLocalPush";
    public static final String KEY_UDID = "udid";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SVC_ID = "svcId";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_UTC = "utc";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_AB_GORUP = "abGroup";
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_CONTENT_TYPE = "contentType";

    /**
     * Rebuilds instances through the protected Parcel constructor, which is what lets the builder
     * put a message into an Intent extra and have it read back.
     */
    public final static Parcelable.Creator<NXPNotificationMessage> CREATOR = new Parcelable.Creator<NXPNotificationMessage>() {
        @Override
        public NXPNotificationMessage createFromParcel(Parcel in) {
            return new NXPNotificationMessage(in);
        }

        @Override
        public NXPNotificationMessage[] newArray(int size) {
            return new NXPNotificationMessage[size];
        }
    };

    /**
     * title, body 등 subject와 관련된 푸시 메시지 값들(mainSubject, subContent)
     */
    public String body;  // remote: body / local : message
    public int color;
    public int iconResource;
    public String subject; // remote: title // local : title
    public boolean isForce; // meta: {force:true}
    /**
     * 서버에서 넘어는 메타 정보를 저장해 놓는 문자열 객체
     */
    public String metaString;

    /**
     * 서버에서 넘어오는 metaString을 해석 Map
     */
    public Map<String, Object> metaMap = new HashMap<>();

    /**
     * push sent server time stamp 값
     */
    public String utc;
    /**
     * 서버에서 만들어 내려오는 pushId 값
     */
    public String pushId;
    /**
     * Firebase로 message를 전송 시 설정해서 보내는 messageId 값
     */
    public String messageId;
    /**
     * 콘솔에서 넘어는 값을 저장해 놓는 문자열 객체
     */
    public String console;

    /**
     * 서버에서 넘어오는 extension 정보에서 파싱한 값들
     */
    public String bigContentText;
    public String bigContentTitle;
    public String url;
    public String sound;
    public String udid;
    public String npsn;
    public String token;
    public String svcId;
    public int platform;
    public String countryCode;
    public String iconUrl;
    public String abGroup;
    public NXPNotificationStyleInfo styleInfo;
    public NXPNotificationBitmapImageInfo bigPictureImageInfo;
    public ArrayList<NXPNotificationButtonInfo> buttonInfoList;

    /**
     * Boolean.parseBoolean is true only for the text "true" (any case), so a missing isLocalPush
     * key selects the remote "body" key and local pushes must set it to get "message".
     */
    public NXPNotificationMessage(Context context, Bundle notification) {
        // Remote와 Local Push를 구분할 수 있는지 확인.
        boolean isLocalPush = Boolean.parseBoolean(notification.getString(KEY_IS_LOCAL_PUSH));

        this.subject = notification.getString(KEY_TITLE, EMPTY_STRING);
        // Local Push는 KEY_MESSAGE, Remote Push는 KEY_BODY 값을 가져옴.
        this.body = notification.getString((isLocalPush) ? KEY_MESSAGE : KEY_BODY, EMPTY_STRING);

        this.pushId = notification.getString(KEY_PUSH_ID, EMPTY_STRING);
        this.messageId = notification.getString(KEY_GOOGLE_MESSAGE_ID, EMPTY_STRING);
        // No empty default here, so metaString stays null when the key is absent and the meta
        // parsing below is skipped.
        this.metaString = notification.getString(KEY_META);

        //  metaString 파싱
        if (NXStringUtil.isNotNull(this.metaString)) {
            try {
                // If the whole meta string is not valid JSON the outer catch leaves metaMap empty
                // and construction continues with the other fields.
                JSONObject jsonObject = new JSONObject(this.metaString);

                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    try {
                        Object value = jsonObject.get(key);
                        // Values keep their org.json types, so {"force":true} stores a Boolean and
                        // a nested object stays a JSONObject.
                        metaMap.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Colour and icon come from application config, not from the push payload, so every
        // message built in the same app gets the same values unless config changes.
        this.color = getNotificationColor();
        this.iconResource = getNotificationIconResource(context);
        // True only when meta carries force as a boolean true; a missing force key yields false
        // because the null check runs before the cast.
        this.isForce = (metaMap.get(KEY_FORCE) != null && (Boolean) metaMap.get(KEY_FORCE));
        this.console = notification.getString(KEY_CONSOLE, EMPTY_STRING);

        // 기본 styleType은 Normal
        this.styleInfo = new NXPNotificationStyleInfo(NXPNotificationStyleInfo.StyleType.Normal);

        // extension 값이 있는경우에만 알맞는 처리를 합니다.
        String extension = notification.getString(KEY_EXTENSION, EMPTY_STRING);
        // When extension is empty the style stays Normal and every extension-derived field,
        // including bigPictureImageInfo and buttonInfoList, stays null or zero.
        if (NXStringUtil.isNotEmpty(extension)) {
            // 이스케이프 처리된 큰따옴표(\")를 복원
            JsonObject jsonObject = NXJsonUtil.fromJsonString(extension.replace("\\\"", "\""));
            // Escaped quotes were turned back into plain quotes before parsing; if the result
            // still fails to parse, all extension fields are skipped together.
            if (jsonObject != null) {
                this.bigContentText = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_EXTENSION_BODY);
                this.bigContentTitle = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_EXTENSION_TITLE);
                this.url = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_URL);
                this.udid = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_UDID);
                this.npsn = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_NPSN);
                this.token = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_TOKEN);
                this.svcId = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_SVC_ID);
                this.utc = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_UTC);
                this.countryCode = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_COUNTRY_CODE);
                this.iconUrl = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_ICON_URL);
                this.abGroup = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_AB_GORUP);
                // platform is an int, so it is read with the int helper while the neighbouring
                // fields are strings.
                this.platform = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_PLATFORM);
                this.sound = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_SOUND);

                // styleType
                int contentType = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_CONTENT_TYPE);
                // A contentType for which StyleType.of returns null leaves the Normal default in
                // place rather than clearing styleInfo.
                if (NXPNotificationStyleInfo.StyleType.of(contentType) != null) {
                    this.styleInfo.styleType = NXPNotificationStyleInfo.StyleType.of(contentType);
                }

                // bigPictureImageInfo
                String thumbnail = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_THUMBNAIL);
                // bigPictureImageInfo is created only for a non-empty thumbnail; the builder reads
                // its imgUrl for the Banner, Image and Video styles.
                if (NXStringUtil.isNotEmpty(thumbnail)) {
                    this.bigPictureImageInfo = new NXPNotificationBitmapImageInfo(thumbnail);
                }

                // buttonInfoList
                JsonElement buttons = jsonObject.get(KEY_BUTTONS);
                // A missing or non-array buttons value leaves buttonInfoList null, while an array,
                // even an empty one, yields a list that the builder checks for size.
                if (buttons != null && buttons.isJsonArray()) {
                    JsonArray array = buttons.getAsJsonArray();
                    this.buttonInfoList = new ArrayList<NXPNotificationButtonInfo>();
                    // Entries that are not JSON objects are skipped, but each button still gets
                    // its position in the original array, so [1, {...}] produces one button built
                    // with index 1.
                    for (int i = 0; array.size() > i; i++) {
                        if (array.get(i).isJsonObject()) {
                            JsonObject object = array.get(i).getAsJsonObject();
                            this.buttonInfoList.add(new NXPNotificationButtonInfo(object, i));
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads in exactly the order writeToParcel writes; adding or reordering a field on one side
     * only would shift every later value.
     */
    protected NXPNotificationMessage(Parcel in) {
        color = in.readInt();
        isForce = in.readByte() != 0;
        iconResource = in.readInt();
        body = in.readString();
        subject = in.readString();
        metaString = in.readString();
        pushId = in.readString();
        messageId = in.readString();
        bigContentText = in.readString();
        bigContentTitle = in.readString();
        url = in.readString();
        sound = in.readString();
        udid= in.readString();
        npsn= in.readString();
        token= in.readString();
        svcId= in.readString();
        platform= in.readInt();
        utc= in.readString();
        countryCode= in.readString();
        iconUrl= in.readString();
        abGroup= in.readString();
        console = in.readString();
        // A null styleInfo or bigPictureImageInfo written by writeParcelable comes back as null
        // here.
        styleInfo = in.readParcelable(NXPNotificationStyleInfo.class.getClassLoader());
        bigPictureImageInfo = in.readParcelable(NXPNotificationBitmapImageInfo.class.getClassLoader());
        // Returns null when a null list was written, matching the Bundle constructor's case of no
        // buttons.
        buttonInfoList = in.createTypedArrayList(NXPNotificationButtonInfo.CREATOR);
    }

    /**
     * 노티피케이션 컬러 를 정의
     *
     * @return notification color
     */
    private int getNotificationColor() {
        // 코드에 설정된 값을 가져옴, 파란색을 기본색상으로 함.
        int color = NXPApplicationConfigManager.getInstance().getNotificationColor();
        // Zero counts as unset and is replaced by the default colour. Opaque ARGB colours are
        // negative ints, so only 0 may mean unset.
        if (color == 0) {
            // Opaque blue applied when config returns 0, the only value treated as unset.
            color = Color.parseColor("#ff0aa0d2");
        }

        return color;
    }

    /**
     * 노티피케이션 아이콘을 정의
     *
     * @param context
     *
     * @return icon id
     */
    private int getNotificationIconResource(Context context) {
        // 우선순위:  설정값 -> 어플리케이션아이콘
        int icon = NXPApplicationConfigManager.getInstance().getNotificationIconResource();
        // Zero or negative config values fall back to the application's own icon resource.
        if (icon <= 0) {
            icon = context.getApplicationInfo().icon;
        }

        return icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        // The boolean is stored as one byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (isForce ? 1 : 0));
        dest.writeInt(iconResource);
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(metaString);
        dest.writeString(pushId);
        dest.writeString(messageId);
        dest.writeString(bigContentText);
        dest.writeString(bigContentTitle);
        dest.writeString(url);
        dest.writeString(sound);
        dest.writeString(udid);
        dest.writeString(npsn);
        dest.writeString(token);
        dest.writeString(svcId);
        dest.writeInt(platform);
        dest.writeString(utc);
        dest.writeString(countryCode);
        dest.writeString(iconUrl);
        dest.writeString(abGroup);
        dest.writeString(console);
        // The nested Parcelables are written with their class name, so the reading side must pass
        // a matching class loader as the Parcel constructor does.
        dest.writeParcelable(styleInfo,flags);
        dest.writeParcelable(bigPictureImageInfo,flags);
        // writeTypedList writes only each button's contents without its class, which is why the
        // reader uses NXPNotificationButtonInfo.CREATOR directly.
        dest.writeTypedList(buttonInfoList);
    }
}
