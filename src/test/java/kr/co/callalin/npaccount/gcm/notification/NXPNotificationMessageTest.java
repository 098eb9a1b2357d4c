/*
 * Robolectric tests for how NXPNotificationMessage reads a push Bundle: top-level keys, meta JSON,
 * extension JSON with style type and buttons, the Parcelable round trip, and the colour taken from
 * the NXPApplicationConfigManager singleton. Since that singleton's state outlives a single test,
 * resetConfig sets the colour back to 0 after each test. The push helper builds the input Bundles
 * from alternating key/value strings.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;

import com.callalin.core.android.NXPApplicationConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NXPNotificationMessageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetConfig() {
        // Zero is the "not configured" value, as the colour test shows; resetting it keeps one
        // test's colour from reaching the next.
        NXPApplicationConfigManager.getInstance().setNotificationColor(0);
    }

    /**
     * Keys sit at even indexes and values at odd ones; an odd-length argument makes
     * keysAndValues[i + 1] index past the end.
     */
    static Bundle push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void remoteAndLocalPushTakeTheirBodiesAndMeta() {
        // A remote push takes its text from "body" and ignores "message"; meta JSON sets isForce,
        // and campaign 7 is stored as an Integer. With no extension the style is Normal.
        NXPNotificationMessage remote = new NXPNotificationMessage(context, push("title", "T", "body", "remote", "message", "local",
                "meta", "{\"force\":true,\"campaign\":7}"));
        assertEquals("T", remote.subject);
        assertEquals("remote", remote.body);
        assertTrue(remote.isForce);
        assertEquals(7, remote.metaMap.get("campaign"));
        assertEquals(NXPNotificationStyleInfo.StyleType.Normal, remote.styleInfo.styleType);

        // "TRUE" in upper case still marks a local push, which reads "message" instead. A missing
        // pushId becomes an empty string, and meta that is not JSON yields an empty map and
        // isForce false rather than an exception.
        NXPNotificationMessage local = new NXPNotificationMessage(context, push("isLocalPush", "TRUE", "body", "remote", "message", "local",
                "meta", "not json"));
        assertEquals("local", local.body);
        assertEquals("", local.pushId);
        assertTrue(local.metaMap.isEmpty());
        assertFalse(local.isForce);
    }

    @Test
    public void extensionFieldsStylesAndButtonsAreRead() {
        // In the Java literal each \\\" becomes \", so the extension arrives with
        // backslash-escaped quotes and still parses; platform "2" given as a string is read as the
        // int 2.
        NXPNotificationMessage message = new NXPNotificationMessage(context, push("extension",
                "{\\\"extensionTitle\\\":\\\"Big\\\",\\\"url\\\":\\\"https://example.com\\\",\\\"platform\\\":\\\"2\\\","
                        + "\\\"contentType\\\":3,\\\"thumbnail\\\":\\\"file:///a.png\\\",\\\"sound\\\":\\\"ding\\\","
                        + "\\\"buttons\\\":[{\\\"title\\\":\\\"Open\\\",\\\"action\\\":1},\\\"skip\\\",{\\\"title\\\":\\\"Web\\\",\\\"action\\\":2,\\\"url\\\":\\\"https://example.com/b\\\"},{\\\"action\\\":9}]}"));
        assertEquals("Big", message.bigContentTitle);
        assertEquals("https://example.com", message.url);
        assertEquals(2, message.platform);
        assertEquals("ding", message.sound);
        // Without extensionBody, bigContentText stays null.
        assertNull(message.bigContentText);
        assertEquals(NXPNotificationStyleInfo.StyleType.Image, message.styleInfo.styleType);
        assertEquals("file:///a.png", message.bigPictureImageInfo.imgUrl);

        // Of the four array entries, the string "skip" is dropped. Web's index is 2, its position
        // in the original array, not in the filtered list. Unknown action 9 becomes NotDefined,
        // and the untitled button is kept.
        assertEquals(3, message.buttonInfoList.size());
        assertEquals("Open", message.buttonInfoList.get(0).title);
        assertEquals(NXPNotificationActionInfo.Action.LaunchApp, message.buttonInfoList.get(0).actionInfo.action);
        assertEquals(2, message.buttonInfoList.get(1).index);
        assertEquals(NXPNotificationActionInfo.Action.OpenUrl, message.buttonInfoList.get(1).actionInfo.action);
        assertEquals("https://example.com/b", message.buttonInfoList.get(1).actionInfo.url);
        assertEquals(NXPNotificationActionInfo.Action.NotDefined, message.buttonInfoList.get(2).actionInfo.action);

        // An unknown contentType falls back to Normal; buttons given as an object rather than an
        // array leave the list null.
        NXPNotificationMessage unknown = new NXPNotificationMessage(context, push("extension", "{\"contentType\":42,\"buttons\":{}}"));
        assertEquals(NXPNotificationStyleInfo.StyleType.Normal, unknown.styleInfo.styleType);
        assertNull(unknown.buttonInfoList);
        // An extension that is a JSON array rather than an object is ignored without an exception.
        assertNull(new NXPNotificationMessage(context, push("extension", "[1]")).url);
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        NXPNotificationMessage message = new NXPNotificationMessage(context, push("title", "T", "body", "B", "pushId", "p1",
                "google.message_id", "m1", "meta", "{\"force\":true}", "console", "c",
                "extension", "{\"contentType\":4,\"thumbnail\":\"file:///v.png\",\"iconUrl\":\"file:///i.png\",\"url\":\"u\",\"udid\":\"d\","
                        + "\"npsn\":\"n\",\"token\":\"k\",\"svcId\":\"s\",\"platform\":1,\"utc\":\"9\",\"countryCode\":\"KR\",\"abGroup\":\"A\","
                        + "\"extensionBody\":\"eb\",\"extensionTitle\":\"et\",\"sound\":\"ding\",\"buttons\":[{\"title\":\"Web\",\"action\":2,\"url\":\"w\"}]}"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(message, 0);
        // The parcel must be rewound before reading; otherwise reading starts at the end of the
        // written data.
        parcel.setDataPosition(0);
        NXPNotificationMessage copy = parcel.readParcelable(NXPNotificationMessage.class.getClassLoader());
        parcel.recycle();

        // Fields are looked up with getField, so each name must be a public field; a renamed field
        // fails as an AssertionError wrapping the lookup exception.
        for (String field : new String[]{"color", "iconResource", "isForce", "body", "subject", "metaString", "pushId", "messageId", "console",
                "bigContentText", "bigContentTitle", "url", "sound", "udid", "npsn", "token", "svcId", "platform", "utc", "countryCode", "iconUrl", "abGroup"}) {
            try {
                assertEquals(field, NXPNotificationMessage.class.getField(field).get(message), NXPNotificationMessage.class.getField(field).get(copy));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Nested objects are not in the list above, so they are checked one by one.
        assertEquals(NXPNotificationStyleInfo.StyleType.Video, copy.styleInfo.styleType);
        assertEquals("file:///v.png", copy.bigPictureImageInfo.imgUrl);
        assertEquals("Web", copy.buttonInfoList.get(0).title);
        assertEquals(NXPNotificationActionInfo.Action.OpenUrl, copy.buttonInfoList.get(0).actionInfo.action);
        assertEquals("w", copy.buttonInfoList.get(0).actionInfo.url);
    }

    @Test
    public void opaqueConfiguredColourIsKeptAndZeroMeansDefault() {
        // With the configured colour at 0, the message uses the fixed default #ff0aa0d2.
        assertEquals(Color.parseColor("#ff0aa0d2"), new NXPNotificationMessage(context, new Bundle()).color);
        // A configured opaque colour is passed through unchanged.
        NXPApplicationConfigManager.getInstance().setNotificationColor(Color.RED);
        assertEquals(Color.RED, new NXPNotificationMessage(context, new Bundle()).color);
    }
}
