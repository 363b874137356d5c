/*
 * Checks the More tab and the about screen by clicking buttons and reading the next intent the
 * shadow application recorded. MoreFragment is hosted in a plain FragmentActivity. The intent from
 * the help button is then passed to WebActivity, to check its title and the bundled page it loads.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.ui.MoreFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call reports
     * only what this click started, or null if it started nothing.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return app.getNextStartedActivity();
    }

    @Test public void eachButtonStartsItsScreen() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
        assertEquals(AboutReactionFlashActivity.class.getName(), click(activity, R.id.more_about).getComponent().getClassName());
        assertEquals(AboutMiledexActivity.class.getName(), click(activity, R.id.more_about_miledex).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), click(activity, R.id.more_profile).getComponent().getClassName());
        assertEquals("ReactionFlash Feedback", click(activity, R.id.more_feedback).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("ReactionFlash Bug Report", click(activity, R.id.more_bug).getStringExtra(Intent.EXTRA_SUBJECT));
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // mail intent of the feedback button cannot be started.
        app.checkActivities(true);  // no mail app here: the button does nothing
        assertNull(click(activity, R.id.more_feedback));
        app.checkActivities(false);
        Intent help = click(activity, R.id.more_help);

        WebActivity page = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.dlgTitle)).getText().toString());
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset throws if help.html is not bundled, so the test also fails when the
        // page the WebView loads is missing.
        page.getAssets().open("help.html").close();
    }

    @Test public void aboutShowsVersionAndReportsByMail() {
        AboutReactionFlashActivity about = Robolectric.buildActivity(AboutReactionFlashActivity.class).setup().get();
        assertEquals("Version 4.6 (341)", ((TextView) about.findViewById(R.id.versionInfo)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, click(about, R.id.feedbackButton).getAction());
        assertEquals("message/rfc822", click(about, R.id.reportIssueButton).getType());
    }
}
