/*
 * Feeds messages to NotificationMessagingService and follows the URL they carry into MainActivity.
 * receive builds a RemoteMessage with the URL in its data and, when asked, the data keys that make
 * it carry a notification. The tests start or renew MainActivity with the posted notification's
 * content intent. MainActivity must then open the URL with ACTION_VIEW exactly once, even across
 * later pause and resume.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessagingServiceTest {
    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(boolean withNotification, String url) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to").addData("customURL", url);
        // Without these keys the message is data only, and dataOnlyMessagePostsNothing expects no
        // notification for it.
        if (withNotification) message.addData("gcm.n.e", "1").addData("gcm.n.title", "News");
        Robolectric.setupService(NotificationMessagingService.class).onMessageReceived(message.build());
    }

    @Test public void messagePostsNotificationOpeningMainActivityWithItsUrl() {
        receive(true, "https://news.example/1");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://news.example/1", intent.getStringExtra(NotificationMessagingService.urlExtraKey));

        // Marks the profile as already shown so MainActivity does not start ProfileActivity, which
        // would otherwise be the next started activity.
        ReactionFlashApplication.getPreferences().edit().putBoolean("IsProfileDisplayed", true).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://news.example/1", view.getAction() + " " + view.getDataString());
        main.pause().resume();
        assertNull(app.getNextStartedActivity());  // opened once
    }

    @Test public void aTapWhileTheAppRunsOpensTheNewestMessageOnce() {
        ReactionFlashApplication.getPreferences().edit().putBoolean("IsProfileDisplayed", true).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        receive(true, "https://news.example/1");
        receive(true, "https://news.example/2");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent of the first notification in the list is delivered with newIntent while the
        // activity is paused. The second, newer URL is expected to open on resume.
        main.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("https://news.example/2", app.getNextStartedActivity().getDataString());
        // A second resume without a new intent must not open the URL again.
        main.pause().resume();
        assertNull(app.getNextStartedActivity());
    }

    @Test public void dataOnlyMessagePostsNothing() {
        receive(false, "https://news.example/1");
        assertEquals(0, shadowOf(manager).size());
    }
}
