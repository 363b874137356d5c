/*
 * Drives the quiz end to end through the real screens under Robolectric, checking the UI against
 * the shared QuizSession.instance() that the card activity updates. The helpers find the quiz tab,
 * read score rows, set the wheels and press Submit, and pick popup menu items, idling the main
 * looper after each action. The single test is one ordered scenario: each step relies on the
 * score, current reaction and clock left by the step before.
 */
package ch.miledex.reactionflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.drawing.QuizSession;
import app.drawing.Reaction;

import com.google.android.material.tabs.TabLayout;
import com.william.imagepickerview.lib.WheelImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/**
 * The timed quiz from the Quiz tab: Start opens the card, the wheels answer, Submit scores, time up
 * ends the quiz.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizScoreFragmentTest {

    /**
     * Runs every task already queued on the main looper, so work posted by clicks and lifecycle
     * calls has taken effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached QuizScoreFragment, or null when the tab has not been created yet;
     * the test would then fail with a NullPointerException at getView.
     */
    private static QuizScoreFragment quizTab(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof QuizScoreFragment) return (QuizScoreFragment) f;
        }
        return null;
    }

    /**
     * Each row id names a container, and score_value is looked up inside it, so several rows can
     * share that inner id.
     */
    private static String row(QuizScoreFragment tab, int row) {
        return ((TextView) tab.getView().findViewById(row).findViewById(R.id.score_value)).getText().toString();
    }

    /**
     * Sets wheel i to selection[i]; a shorter selection leaves the later wheels untouched, and
     * more than five entries would overrun ids. Submit is then clicked and the looper idled, and
     * the button is returned so its text can be checked.
     */
    private static Button submit(CardActivity card, int[] selection) {
        int[] ids = {R.id.wheel_1, R.id.wheel_2, R.id.wheel_3, R.id.wheel_4, R.id.wheel_5};
        for (int i = 0; i < selection.length; i++) {
            ((WheelImageView) card.findViewById(ids[i])).setCurrentItem(selection[i], true);
        }
        Button submit = card.findViewById(R.id.submit_button);
        submit.performClick();
        idle();
        return submit;
    }

    /**
     * Clicks the menu button, then calls the latest popup's listener directly with the item found
     * by id, as if that entry had been tapped.
     */
    private static void menu(CardActivity card, int item) {
        card.findViewById(R.id.button_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void quizTabStartsATimedQuizThatScoresTheWheelsAndEndsWhenTimeIsUp() {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.get();
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        QuizScoreFragment tab = quizTab(main.getSupportFragmentManager());
        Button start = tab.getView().findViewById(R.id.start_button);
        assertEquals("Start", start.getText().toString());
        // The duration preference lives in a child preference fragment inside quiz_height_page;
        // "2" later gives 120000 ms remaining, i.e. 2 × 60000, so the value is read as minutes.
        ListPreference duration = ((PreferenceFragmentCompat) tab.getChildFragmentManager()
                .findFragmentById(R.id.quiz_height_page)).findPreference("QuizDuration");
        assertEquals("10", duration.getValue());
        duration.setValue("2");
        start.performClick();
        // Started intents come out in order, so the loop skips any activities launched before
        // CardActivity; if none matches, intent becomes null and the loop throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!CardActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        // Robolectric does not launch started activities on its own, so the card is built from the
        // captured intent.
        ActivityController<CardActivity> cardHost = Robolectric.buildActivity(CardActivity.class, intent).setup();
        CardActivity card = cardHost.get();
        idle();
        QuizSession quiz = QuizSession.instance();
        assertTrue(quiz.isRunning());
        // No looper time has passed yet, so the full 2 minutes remain.
        assertEquals(120000L, quiz.getRemainingTime());
        Reaction reaction = quiz.getCurrentReaction();
        assertEquals("Submit", ((Button) card.findViewById(R.id.submit_button)).getText().toString());

        Button submit = submit(card, quiz.correctIndices);
        assertEquals("WELL DONE Try next one", submit.getText().toString());
        assertEquals(reaction.getPointValue(), quiz.getScore());
        assertTrue(reaction.isMastered());

        submit.performClick();
        idle();
        // Shifting the first wheel by one modulo the option count keeps it in range but wrong,
        // e.g. with 3 options a correct 2 becomes 0.
        int[] wrong = quiz.correctIndices.clone();
        wrong[0] = (wrong[0] + 1) % quiz.getOptionCount();
        assertEquals("INCORRECT Try again", submit(card, wrong).getText().toString());
        // A wrong answer adds no points.
        assertEquals(reaction.getPointValue(), quiz.getScore());

        submit.performClick();
        idle();
        RuntimeEnvironment.setQualifiers("+land");  // the wheels are laid out again
        // The same card and submit references are used afterwards, so the test expects the
        // activity to survive the change without being recreated.
        cardHost.configurationChange();
        idle();
        menu(card, R.id.menu_skip);
        assertEquals("Submit", submit.getText().toString());
        assertFalse(quiz.hasAttempted());
        Reaction shown = quiz.getCurrentReaction();
        // Showing the solution marks the answer incorrect, leaves the reaction unmastered and adds
        // nothing to the score.
        menu(card, R.id.menu_solution);
        assertEquals("INCORRECT Try again", submit.getText().toString());
        assertFalse(shown.isMastered());
        assertEquals(reaction.getPointValue(), quiz.getScore());
        // Three minutes is more than the two-minute quiz, so a running clock would have expired
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(quiz.isRunning());  // the clock stops while a solution is shown

        // Leaving the solution restarts the clock, and three more minutes exceed whatever time was
        // left.
        submit.performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(quiz.isRunning());
        assertEquals("Game over", ((TextView) card.findViewById(R.id.status_label)).getText().toString());

        // Pausing and resuming the main activity makes the tab refresh; both rows equal the only
        // points scored, from the first reaction.
        host.pause().resume();
        idle();
        assertEquals("Start", start.getText().toString());
        assertEquals(String.valueOf(reaction.getPointValue()), row(tab, R.id.best_score_row));
        assertEquals(String.valueOf(reaction.getPointValue()), row(tab, R.id.last_score_row));
    }
}
