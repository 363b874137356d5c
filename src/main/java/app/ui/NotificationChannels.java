/*
 * Builds, without registering it, a channel with the given name, description and importance under
 * NotificationMessagingService's fixed id, so every channel made here shares that id.
 * NotificationChannel needs API 26 or later.
 */
package app.ui;

import android.app.NotificationChannel;

import ch.miledex.reactionflash.NotificationMessagingService;

/**
 * Builds the channel that NotificationMessagingService posts push notifications to.
 */
public class NotificationChannels {

    public static NotificationChannel createChannel(String name, String description, int importance) {
        NotificationChannel channel = new NotificationChannel(NotificationMessagingService.channelId, name, importance);
        channel.setDescription(description);
        return channel;
    }
}
