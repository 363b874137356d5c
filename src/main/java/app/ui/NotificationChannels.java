package app.ui;

import android.app.NotificationChannel;

/**
 * Builds the channel that NotificationMessagingService posts push notifications to.
 */
public class NotificationChannels {

    public static NotificationChannel createChannel(String name, String description, int importance) {
        NotificationChannel channel = new NotificationChannel("com.elsevier.reactionflash.notification", name, importance);
        channel.setDescription(description);
        return channel;
    }
}
