/*
 * Receives push messages and token changes. A message with a notification part becomes a system
 * notification. Tapping it opens MainActivity with the message's URL extra, which MainActivity
 * opens on resume. A new token is stored under "PushToken" and the device is registered again.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import app.drawing.DeviceRegistrar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationMessagingService extends FirebaseMessagingService
{
  /**
   * Read when the service instance is created.
   */
  SharedPreferences preferences = ReactionFlashApplication.getPreferences();
  public static String urlExtraKey = "customURL";
  public static final String channelId = "com.elsevier.reactionflash.notification";

  /**
   * From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there;
   * earlier releases get the flags unchanged.
   */
  public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
      return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    else
      return PendingIntent.getActivity(context, requestCode, intent, flags);
  }

  private void showNotification(String title, String text, String channelId)
  {
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP removes any activities above an existing MainActivity in its task.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The text argument carries the URL, not body text.
    intent.putExtra(urlExtraKey, text);

    // Request code 0 and notification id 0 mean each new notification replaces the last; updating
    // the current PendingIntent gives it this message's URL.
    PendingIntent pendingIntent = getActivityPendingIntent(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // The title is shown as the expanded big text, and auto-cancel removes the notification once
    // tapped.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.notification_icon)
        .setColor(ColorResources.getColor(R.color.colorPrimary))
        .setStyle        (new NotificationCompat.BigTextStyle().bigText(title))
        .setAutoCancel        (true)
        .setSound  (defaultSoundUri)
        .setContentIntent (pendingIntent);

    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    RemoteMessage.Notification notification = remoteMessage.getNotification();

    // Messages without a notification part are ignored. When the data has no URL, the extra is
    // stored as null and MainActivity skips it.
    if (notification != null)
    {
      String title = notification.getTitle();
      Map<String,String> data = remoteMessage.getData();
      String url = data.get(urlExtraKey);
      showNotification(title, url, channelId);
    }
  }

  @Override
  public void onNewToken(String refreshedToken)
  {
    super.onNewToken(refreshedToken);
    preferences.edit().putString("PushToken", refreshedToken).apply();
    DeviceRegistrar.getInstance().registerDevice();
  }
}
