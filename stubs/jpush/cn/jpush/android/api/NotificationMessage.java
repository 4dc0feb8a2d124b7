// Stand-in for the JPush push SDK's NotificationMessage (cn.jpush.android.api): the extras JSON of a notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
