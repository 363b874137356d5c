package ch.miledex.reactionflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.drawing.QuizSession;
import app.drawing.Reaction;

import com.google.android.material.tabs.TabLayout;
import com.william.imagepickerview.lib.WheelImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The timed quiz from the Quiz tab: Start opens the card, the wheels answer, Submit scores, time up
 * ends the quiz.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizScoreFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static QuizScoreFragment quizTab(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof QuizScoreFragment) return (QuizScoreFragment) f;
        }
        return null;
    }

    private static String row(QuizScoreFragment tab, int row) {
        return ((TextView) tab.getView().findViewById(row).findViewById(R.id.score_value)).getText().toString();
    }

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

    @Test
    public void quizTabStartsATimedQuizThatScoresTheWheelsAndEndsWhenTimeIsUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        QuizScoreFragment tab = quizTab(main.getSupportFragmentManager());
        Button start = tab.getView().findViewById(R.id.start_button);
        assertEquals("Start", start.getText().toString());
        start.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!CardActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        idle();
        QuizSession quiz = QuizSession.instance();
        assertTrue(quiz.isRunning());
        Reaction reaction = quiz.getCurrentReaction();
        assertEquals("Submit", ((Button) card.findViewById(R.id.submit_button)).getText().toString());

        Button submit = submit(card, quiz.correctIndices);
        assertEquals("WELL DONE Try next one", submit.getText().toString());
        assertEquals(reaction.getPointValue(), quiz.getScore());
        assertTrue(reaction.isMastered());

        submit.performClick();
        idle();
        int[] wrong = quiz.correctIndices.clone();
        wrong[0] = (wrong[0] + 1) % quiz.getOptionCount();
        assertEquals("INCORRECT Try again", submit(card, wrong).getText().toString());
        assertEquals(reaction.getPointValue(), quiz.getScore());

        submit.performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(quiz.isRunning());
        assertEquals("Game over", ((TextView) card.findViewById(R.id.status_label)).getText().toString());

        tab.onResume();
        assertEquals("Start", start.getText().toString());
        assertEquals(String.valueOf(reaction.getPointValue()), row(tab, R.id.best_score_row));
        assertEquals(String.valueOf(reaction.getPointValue()), row(tab, R.id.last_score_row));
    }
}
