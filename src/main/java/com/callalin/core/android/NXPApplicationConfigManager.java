/*
 * Keeps the notification color and icon resource id that the app sets in code in one process-wide
 * instance, created on the first getInstance call. getInstance is synchronized, so racing first
 * calls still produce a single instance, and each getter returns 0 until its setter is called.
 */
package com.callalin.core.android;

/**
 * 앱이 코드로 설정하는 값들(노티피케이션 색상, 아이콘)을 가지고 있는 싱글톤. 0은 설정되지 않음.
 */
public class NXPApplicationConfigManager {
    private static NXPApplicationConfigManager instance;

    private int notificationColor;
    private int notificationIconResource;

    public static synchronized NXPApplicationConfigManager getInstance() {
        if (instance == null) {
            instance = new NXPApplicationConfigManager();
        }
        return instance;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public void setNotificationColor(int notificationColor) {
        this.notificationColor = notificationColor;
    }

    public int getNotificationIconResource() {
        return notificationIconResource;
    }

    public void setNotificationIconResource(int notificationIconResource) {
        this.notificationIconResource = notificationIconResource;
    }
}
