/*
 * Each call goes straight to one platform Notification.Builder, and build returns that builder's
 * Notification.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/** Stand-in for AndroidX core's NotificationCompat (served only as an AAR): builds a platform Notification. */
public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            // This needs API 26, where the platform's two-argument constructor first exists;
            // androidx.core's builder also runs below it.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setChannelId(String channelId) { builder.setChannelId(channelId); return this; }
        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setCustomContentView(RemoteViews views) { builder.setCustomContentView(views); return this; }
        /**
         * A null style throws NullPointerException here, whereas androidx.core accepts null and
         * clears the style.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }
        public Notification build() { return builder.build(); }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() { super(new Notification.BigPictureStyle()); }
        public BigPictureStyle bigPicture(Bitmap picture) { ((Notification.BigPictureStyle) style).bigPicture(picture); return this; }
        public BigPictureStyle bigLargeIcon(Bitmap icon) { ((Notification.BigPictureStyle) style).bigLargeIcon(icon); return this; }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() { super(new Notification.BigTextStyle()); }
        public BigTextStyle bigText(CharSequence text) { ((Notification.BigTextStyle) style).bigText(text); return this; }
    }
}
