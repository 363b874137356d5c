/*
 * Drives QuizSession on the bundled data through a wrong answer, a right retry and a right first
 * answer, checking the score, the reaction's marks and the Refresher Session. A second test checks
 * that shuffling keeps track of the correct option.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quiz answers on the bundled sample data: scoring, progress, the Refresher Session, scores kept.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizSessionTest {
    private static boolean inRefresher(Reaction r) {
        // Saves first, so the Refresher Session reflects the answers given so far; a position of 0
        // or more means the reaction is in it.
        StatisticsWriter.getInstance().saveSession();
        return StatisticsWriter.getInstance().findPosition(String.valueOf(r.identifier)) >= 0;
    }

    /**
     * One test touches the database: the app keeps it in statics that a second test would find
     * closed.
     */
    @Test
    public void answersScoreFeedProgressAndTheRefresherSessionAndALowerLastScoreKeepsTheBest() {
        QuizSession quiz = QuizSession.instance();
        ReactionSet.setCurrent(ReactionSet.getAll());
        quiz.advance();
        quiz.start();
        Reaction r = quiz.getCurrentReaction();
        int[] wrong = quiz.correctIndices.clone();
        // Moves the first correct index one step round the options, e.g. 3 of 4 becomes 0, so the
        // answer is wrong but still in range.
        wrong[0] = (wrong[0] + 1) % quiz.getOptionCount();
        quiz.checkAnswers(wrong);
        assertEquals(0, quiz.getScore());
        assertFalse(quiz.isAnswered());
        assertTrue(r.isTested());
        assertFalse(r.isMastered());
        assertTrue(inRefresher(r));
        quiz.checkAnswers(quiz.correctIndices.clone());
        // A right answer after a wrong one earns half, e.g. 50 for a 100-point reaction.
        assertEquals(r.getPointValue() / 2, quiz.getScore());
        assertFalse(r.isMastered());
        assertTrue(inRefresher(r));
        assertTrue(DataRegistry.getLibrary().getItems().contains(StatisticsWriter.getInstance()));
        quiz.prepareChoices();
        quiz.checkAnswers(quiz.correctIndices.clone());
        // Right on the first try adds the full value: 50 + 100 = 150 for a 100-point reaction.
        int score = r.getPointValue() / 2 + r.getPointValue();
        assertEquals(score, quiz.getScore());
        assertTrue(r.isMastered());
        assertFalse(inRefresher(r));
        quiz.stop();
        quiz.start();
        quiz.stop();
        // The second session answered nothing, so the last score is 0 while the best score stays.
        assertEquals(0, quiz.getLastScore());
        assertEquals(score, quiz.getBestScore());
    }

    @Test
    public void shuffledCorrectOptionIsTrackedAndLandsAnywhere() {
        boolean[] landed = new boolean[4];
        for (int k = 0; k < 200; k++) {
            Drawing[] options = {new Drawing(), new Drawing(), new Drawing(), new Drawing()};
            Drawing correct = options[0];
            int at = new QuizSession().shuffleChoices(options);
            assertSame(correct, options[at]);
            landed[at] = true;
        }
        // Over 200 uniform shuffles, some position is missed with a chance of about 4 x 0.75^200,
        // roughly 4e-25.
        for (boolean position : landed) {
            assertTrue(position);
        }
    }
}
