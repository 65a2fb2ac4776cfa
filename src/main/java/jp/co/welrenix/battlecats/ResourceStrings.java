/*
 * String resource ids read by the Java side.
 */
package jp.co.welrenix.battlecats;

public class ResourceStrings {
    public static final int notificationChannel = R.string.notification_channel;
}
