/*
 * Holds a notification's data in public fields. The constructor sets six of them; its parameter
 * order differs from the field order. id, notificationData, destination and dismissed keep 0,
 * null, null and false until assigned.
 */
package io.pelradex.sdk.models.notification;

public class PelradexNotification {
    public int id;
    public String uniqueNotificationId;
    public String title;
    public String message;
    public String imageUrl;
    public String type;
    public String color;
    public String notificationData;
    public String destination;
    public boolean dismissed;

    public PelradexNotification(String title, String message, String uniqueNotificationId, String imageUrl, String type, String color) {
        this.title = title;
        this.message = message;
        this.uniqueNotificationId = uniqueNotificationId;
        this.imageUrl = imageUrl;
        this.type = type;
        this.color = color;
    }
}
