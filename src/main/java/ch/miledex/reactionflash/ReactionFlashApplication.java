/*
 * Application subclass that exposes its context, resources and lazily created default
 * SharedPreferences through static getters. Those getters return null until onCreate has run. At
 * start-up it gets the database helper and, from Android O on, creates a notification channel. The
 * helper is closed in onTerminate. It builds support-mail and URL-view intents, converts dp to
 * pixels, and clears Reaction's caches whenever the system reports memory pressure.
 */
package ch.miledex.reactionflash;

import app.ui.NotificationChannels;

import app.drawing.Reaction;

import app.database.AppDatabaseHelper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

public class ReactionFlashApplication extends Application {
    /**
     * Set in onCreate; the static getters and getInstance depend on it.
     */
    private static Context appContext;
    private static Resources resources;
    private static SharedPreferences prefs;
    private static AppDatabaseHelper database;

    public static Context getAppContext() {
        return appContext;
    }

    public static ReactionFlashApplication getInstance() {
        // The cast relies on getApplicationContext returning this Application object itself.
        return (ReactionFlashApplication)appContext;
    }

    private String buildFeedbackHeader() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        int osAPILevel = android.os.Build.VERSION.SDK_INT;
        String manufacturer = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;

        // The header has a fixed app label line, then the OS release with its API level, then
        // brand and model. Each outgoing mail starts with it.
        return  "ReactionFlash 4.6 (341)\n"
             +  "Android " + osVersion + " (API " + osAPILevel + ")\n"
             +  manufacturer + " " + model;
    }

    public static SharedPreferences getPreferences() {
        // Created on first call, which needs appContext already set by onCreate.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        }
        return prefs;
    }

    public static Resources getAppResources() {
        return resources;
    }

    public String getVersionCode() {
        String version = "";

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Returns the version code as a string, for example "12". If the package lookup fails
            // the result is an empty string.
            version += info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return version;
    }

    public void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                NotificationChannels.createChannel(context.getString(R.string.notification_channel_name),
                                                   context.getString(R.string.notification_channel_description),
                                                   NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by screen density and rounds. For example, 8 dp at density 2.0 gives 16 px, and 3
        // dp at density 1.5 gives 4.5, which rounds to 5.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public void sendEmailFromResources(int subjectResource, int preambleResource) {
        String subject;
        String preamble;

        subject = getResources().getString(subjectResource);
        preamble = getResources().getString(preambleResource);

        sendEmail(subject, preamble);
    }

    /**
     * Send email to support address with specified subject and message body
     */
    public void sendEmail(String subject, String message) {
        // A null message sends only the header. Otherwise the header, a blank line, then the
        // message.
        if (message == null) {
            message = buildFeedbackHeader();
        }
        else
            message = buildFeedbackHeader() + "\n\n" + message;

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.support_email)});

        if (subject != null)
            i.putExtra(Intent.EXTRA_SUBJECT, subject);

        i.putExtra(Intent.EXTRA_TEXT, message);
        // Starting an activity from an Application context, not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(i);
        }
        catch (ActivityNotFoundException e) {
            ;
        }
    }

    public void sendFeedback() {
        sendEmailFromResources(R.string.feedback_label, R.string.feedback_message);
    }

    public void openUrlResource(int urlResource) {
        String url = getResources().getString(urlResource);

        openUrl(url);
    }

    public void openUrl(String urlString) {
        Uri url = Uri.parse(urlString);

        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, url);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                ;
            }
        }
    }

    public void sendBugReport() {
        sendEmailFromResources(R.string.report_bug_subject, R.string.report_bug_message);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        resources = getResources();

        database = AppDatabaseHelper.getInstance(this);

        createNotificationChannel(appContext);
    }

    @Override
    public void onTerminate() {
        database.close();

        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // Drops Reaction's cached data when the system is low on memory.
        Reaction.clearAll();

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Runs at every trim level, not only severe ones.
        Reaction.clearAll();
    }
}
