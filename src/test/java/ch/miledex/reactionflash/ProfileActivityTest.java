/*
 * Checks the profile screen and device registration against a local RegistrationServer over HTTPS.
 * Before each test the shared preferences are cleared, the server starts on port 8443, and the
 * default SSL socket factory is set to the server's. Saving a profile schedules one job.
 * RegistrationIntentService or a new push token then sends the profile with the token, and sent()
 * reads back the first form the server received.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.drawing.DeviceRegistrar;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private RegistrationServer server;
    private final SharedPreferences prefs = ReactionFlashApplication.getPreferences();

    @Before public void startServer() throws Exception {
        prefs.edit().clear().apply();  // the app keeps one preferences object per run
        // With keep-alive off each request opens a new connection, so no pooled connection to the
        // server of an earlier test is reused.
        System.setProperty("http.keepAlive", "false");
        server = new RegistrationServer("Basic VVNFUk5BTUU6UEFTU1dPUkQ=").start(8443);
        // The default factory is global for HttpsURLConnection, so the app's registration requests
        // in this process connect through the server's socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
    }

    @After public void stopServer() { server.stop(); }

    private int pendingJobs() {
        return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    /**
     * Joins the fields of the first registration in a fixed order: token, country code, role and
     * field, separated by spaces.
     */
    private String sent() {
        Map<String, String> form = server.registrations().get(0);
        return form.get("token") + " " + form.get("countryCode") + " " + form.get("userRole") + " " + form.get("userField");
    }

    @Test public void saveRegistersTheChosenProfileOnceATokenExists() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        PreferenceFragment profile = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.profile_preferences);
        ((ListPreference) profile.findPreference("ProfileCountry")).setValue("CH");
        ((ListPreference) profile.findPreference("ProfileRole")).setValue("2");
        ((ListPreference) profile.findPreference("ProfileField")).setValue("3");
        // Save must finish the activity, set HasProfile and IsProfileDisplayed, and schedule
        // exactly one registration job.
        activity.findViewById(R.id.save_profile_button).performClick();
        assertTrue(activity.isFinishing() && prefs.getBoolean("HasProfile", false) && prefs.getBoolean("IsProfileDisplayed", false));
        assertEquals(1, pendingJobs());

        // A one-element array lets the anonymous receiver count broadcasts from inside its
        // callback.
        int[] completed = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { completed[0]++; }
        }, new IntentFilter("REGISTRATION_COMPLETE"));
        RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        service.onHandleWork(new Intent());  // no push token: nothing sent
        assertTrue(server.registrations().isEmpty());
        prefs.edit().putString("PushToken", "token-1").apply();
        service.onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Both runs broadcast REGISTRATION_COMPLETE, including the one that sent nothing, so the
        // count is 2 while the server holds one form. idle() delivers the broadcasts queued on the
        // main looper.
        assertEquals(2, completed[0]);
        assertEquals(1, server.registrations().size());
        // The form carries the stored token and the three values chosen above.
        assertEquals("token-1 CH 2 3", sent());
    }

    @Test public void notNowClosesWithoutRegistering() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Button cancel = activity.findViewById(R.id.btnCancel);
        assertEquals("Not now", cancel.getText().toString());
        cancel.performClick();
        assertTrue(activity.isFinishing() && prefs.getBoolean("IsProfileDisplayed", false) && !prefs.getBoolean("HasProfile", false));
        assertEquals(0, pendingJobs());
    }

    @Test public void newTokenIsStoredAndRegistered() {
        prefs.edit().putBoolean("HasProfile", true).putString("ProfileCountry", "FR").apply();
        // Because HasProfile is set, onNewToken must both store the token and register right away
        // with the stored country.
        Robolectric.setupService(NotificationMessagingService.class).onNewToken("token-2");
        assertEquals("token-2", prefs.getString("PushToken", ""));
        assertEquals("token-2 FR 6 5", sent());  // unset role and field go as Other
    }

    /**
     * A stored token with no country must reach the server and be refused. registerDevice then
     * logs the 400 status under tag RF and returns without throwing, and the server records no
     * registration.
     */
    @Test public void badRequestIsRefusedAndSurvived() {
        prefs.edit().putBoolean("HasProfile", true).putString("PushToken", "token-3").apply();  // no country
        DeviceRegistrar.getInstance().registerDevice();
        assertTrue(server.registrations().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("RF").get(0).msg.startsWith("HTTPx Response: 400"));
    }
}
