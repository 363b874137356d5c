/*
 * Runs a timed multiple-choice quiz over the current reaction set through one lazily created
 * shared instance. Positions in the set move between three collections: remainingIds holds
 * positions not yet answered, retryIds those to be asked again, and masteredIds those answered
 * correctly. For each round, prepareChoices builds and shuffles the option rows for every
 * component, checkAnswers or submitAnswer scores the answer and updates the collections, and
 * advance picks the next position. The countdown and the last and best scores are kept in shared
 * preferences, so saveRemainingTime and resumeTimer can carry the timer across pauses.
 */
package app.drawing;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

public class QuizSession {
    public int[] correctIndices;
    private int currentId;
    public Drawing[][] choices;
    public HashSet masteredIds;
    public ArrayList remainingIds;
    public int[] selectedIndices;
    public ArrayList retryIds;
    private static QuizSession instance;
    private static Random random;
    private int attempts;
    private boolean answered;
    private long remainingTime;
    private boolean running;
    private int skipCount;
    private long startTime;
    private int score;
    /**
     * Number of options per component. prepareChoices and shuffleChoices read it for every row, so
     * changing it changes the width of choices.
     */
    public static int optionCount;

    static {
        QuizSession.random = new Random(System.currentTimeMillis());
        QuizSession.optionCount = 4;
    }

    public QuizSession() {
        this.running = false;
        this.answered = false;
        this.attempts = 0;
        this.skipCount = 0;
        this.score = 0;
    }

    private static void swap(final Object[] array, final int i, final int j) {
        final Object swapped = array[i];
        array[i] = array[j];
        array[j] = swapped;
    }

    public static SharedPreferences getPrefs() {
        return ReactionFlashApplication.getPreferences();
    }

    /**
     * The three collections are created before resetSets runs, because it fills and clears them.
     * reset also writes the full duration to preferences.
     */
    public static QuizSession instance() {
        if (QuizSession.instance == null) {
            QuizSession.instance = new QuizSession();
            QuizSession.instance.remainingIds = new ArrayList();
            QuizSession.instance.retryIds = new ArrayList();
            QuizSession.instance.masteredIds = new HashSet();
            QuizSession.instance.reset();
            QuizSession.instance.resetSets();
        }
        return QuizSession.instance;
    }

    /**
     * A differing id means the set's position was moved from outside, so the choices are rebuilt
     * for that position. Otherwise a new position is drawn only when an attempt was made and the
     * last answer was correct.
     */
    public void refresh() {
        if (this.currentId != this.getCurrentSet().getPosition()) {
            this.startNewRound();
        }
        else if (this.hasAttempted() && this.answered) {
            this.advance();
        }
    }

    public void startNewRound() {
        this.currentId = this.getCurrentSet().getPosition();
        this.prepareChoices();
    }

    /**
     * Scoring: a correct first attempt earns the full point value and marks the reaction mastered.
     * A correct later attempt earns half, rounded down by integer division (150 gives 75), and
     * queues the position for retry. A wrong answer queues it for retry and drops it from
     * masteredIds. In every case the position leaves remainingIds.
     */
    public void submitAnswer(final boolean answered) {
        ++this.attempts;
        this.answered = answered;
        // The Object cast makes remove delete the Integer value instead of the element at index
        // currentId.
        this.retryIds.remove((Object)this.currentId);
        this.getCurrentReaction().setTested(true);
        if (this.answered) {
            if (this.attempts == 1) {
                this.score += this.getCurrentReaction().getPointValue();
                this.getCurrentReaction().setMastered(true);
                StatisticsWriter.getInstance().markAnswer(this.getCurrentReaction(), true);
            }
            else {
                this.score += this.getCurrentReaction().getPointValue() / 2;
                this.retryIds.add(this.currentId);
            }
            this.masteredIds.add(this.currentId);
        }
        else {
            this.retryIds.add(this.currentId);
            this.masteredIds.remove(this.currentId);
            this.getCurrentReaction().setMastered(false);
            StatisticsWriter.getInstance().markAnswer(this.getCurrentReaction(), false);
        }
        this.remainingIds.remove((Object)this.currentId);
    }

    /**
     * array must hold at least getComponentCount entries. The answer counts as correct only if
     * every component matches, and it is recorded as a single attempt.
     */
    public void checkAnswers(final int[] array) {
        boolean correct = true;
        for (int i = 0; i < this.getComponentCount(); ++i) {
            this.selectedIndices[i] = array[i];
            if (this.correctIndices[i] != array[i]) {
                correct = false;
            }
        }
        this.submitAnswer(correct);
    }

    // Shuffles the options; the correct one starts at index 0 and its new index is returned.
    public int shuffleChoices(final Drawing[] array) {
        int correctIndex = 0;
        // Example: with the correct option at 0, the step i=3, j=0 moves it to 3, then the step
        // i=2, j=3 moves it to 2.
        for (int i = QuizSession.optionCount - 1; i > 0; --i) {
            final int j = QuizSession.random.nextInt(QuizSession.optionCount);
            swap(array, i, j);
            if (i == correctIndex) {
                correctIndex = j;
            }
            else if (j == correctIndex) {
                correctIndex = i;
            }
        }
        return correctIndex;
    }

    /**
     * Does nothing while the quiz is running. Otherwise reset clears the score and counters and
     * restores the full duration before the clock starts.
     */
    public void start() {
        if (!this.running) {
            this.reset();
            this.running = true;
            this.startTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Zeroing remainingTime makes isTimeUp true. The final score is then written as the last
     * score.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            this.remainingTime = 0L;
            this.saveProgress();
        }
    }

    /**
     * The comparison runs before apply, so getBestScore still reads the previous best. The best
     * score is only ever raised, never lowered.
     */
    public void saveProgress() {
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt("lastScore", this.score);
        if (this.getScore() > this.getBestScore()) {
            edit.putInt("bestScore", this.getScore());
        }
        edit.apply();
    }

    public int getBestScore() {
        return getPrefs().getInt("bestScore", 0);
    }

    public int getComponentCount() {
        return this.getCurrentReaction().componentCount;
    }

    public int getScore() {
        return this.score;
    }

    public ReactionSet getCurrentSet() {
        return ReactionSet.getCurrent();
    }

    /**
     * selectedIndices starts equal to correctIndices, so an unchanged selection checks as correct.
     * attempts and answered are cleared so that the next submitAnswer counts as a first attempt.
     */
    public void prepareChoices() {
        final int componentCount = this.getComponentCount();
        this.correctIndices = new int[componentCount];
        this.selectedIndices = new int[componentCount];
        this.choices = new Drawing[componentCount][QuizSession.optionCount];
        for (int i = 0; i < componentCount; ++i) {
            for (int j = 0; j < QuizSession.optionCount; ++j) {
                this.choices[i][j] = this.getCurrentReaction().getComponentAt(i, j);
            }
            this.correctIndices[i] = this.shuffleChoices(this.choices[i]);
            this.selectedIndices[i] = this.correctIndices[i];
        }
        this.attempts = 0;
        this.answered = false;
    }

    public long getDurationMillis() {
        // QuizDuration is stored as a string of minutes, and the default "10" gives 600000 ms. A
        // non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ReactionFlashApplication.getAppContext()).getString("QuizDuration", "10")) * 60000L;
    }

    public String getRemainingTimeText() {
        return this.formatTime(this.remainingTime);
    }

    /**
     * Example: 125000 ms is 125 s, which is 2 minutes and 5 seconds, giving 02:05. Zero or a
     * negative value gives the game-over text.
     */
    public String formatTime(final long millis) {
        if (millis <= 0.0) {
            return "Game over";
        }
        final long seconds = millis / 1000L;
        final long minutes = seconds / 60L;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds - 60L * minutes);
    }

    public boolean hasAttempted() {
        return this.attempts >= 1;
    }

    public boolean isAnswered() {
        return this.answered;
    }

    public boolean isTimeUp() {
        return this.remainingTime <= 0.0;
    }

    public Boolean isRunning() {
        return this.running;
    }

    /**
     * masteredIds counts the positions answered correctly on any attempt, so this compares that
     * count with the set's row count.
     */
    public boolean isSetComplete() {
        return this.masteredIds.size() == this.getCurrentSet().getCount();
    }

    public int getLastScore() {
        return getPrefs().getInt("lastScore", 0);
    }

    /**
     * Subtracts the time elapsed since startTime and stores the result. resumeTimer must be called
     * afterwards, because it resets startTime and reloads this stored value.
     */
    public void saveRemainingTime() {
        if (this.running) {
            this.remainingTime -= SystemClock.uptimeMillis() - this.startTime;
            final SharedPreferences.Editor edit = getPrefs().edit();
            edit.putLong("remainingTime", this.remainingTime);
            edit.apply();
        }
    }

    /**
     * The oldest queued retry position is chosen when the retry list is non-empty and either a 20%
     * draw succeeds or no unseen positions are left. Otherwise a random unseen position is chosen,
     * or the set's current position when none remain. Example: with retry [3] and remaining [1,
     * 5], a draw of 0.1 gives 3 and a draw of 0.5 gives 1 or 5.
     */
    public int pickNextId() {
        final boolean retryFirst = QuizSession.random.nextDouble() < 0.2;
        final boolean noneUnseen = this.remainingIds.size() == 0;
        if (this.retryIds.size() <= 0 || (!retryFirst && !noneUnseen)) {
            if (!noneUnseen) {
                return (int)this.remainingIds.get(QuizSession.random.nextInt(this.remainingIds.size()));
            }
            return this.getCurrentSet().getPosition();
        }
        return (int)this.retryIds.get(0);
    }

    public Reaction getCurrentReaction() {
        return this.getCurrentSet().getCurrentReaction();
    }

    public int getSkipCount() {
        return this.skipCount;
    }

    public long getRemainingTime() {
        return this.remainingTime;
    }

    /**
     * Reseeds the shared Random from the clock and writes the full duration to preferences. The
     * position collections are left unchanged; resetSets handles those.
     */
    public void reset() {
        QuizSession.random = new Random(System.currentTimeMillis());
        this.remainingTime = this.getDurationMillis();
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong("remainingTime", this.remainingTime);
        edit.apply();
        this.attempts = 0;
        this.answered = false;
        this.running = false;
        this.startTime = 0L;
        this.skipCount = 0;
        this.score = 0;
    }

    /**
     * Fills remainingIds with every position from 0 to count-1 of the current set. Setting
     * currentId to -1 makes refresh start a new round once the set's position differs from -1.
     */
    public void resetSets() {
        this.remainingIds.clear();
        for (int i = 0; i < this.getCurrentSet().getCount(); ++i) {
            this.remainingIds.add(i);
        }
        this.retryIds.clear();
        this.masteredIds.clear();
        this.currentId = -1;
    }

    /**
     * Works only while running. It restarts the elapsed-time base and takes the remaining time
     * saved by saveRemainingTime, or the full duration if none is stored.
     */
    public void resumeTimer() {
        if (this.running) {
            this.startTime = SystemClock.uptimeMillis();
            this.remainingTime = getPrefs().getLong("remainingTime", this.getDurationMillis());
        }
    }

    public int getOptionCount() {
        return QuizSession.optionCount;
    }

    /**
     * Also moves the set's position to the picked id, so getCurrentReaction and the next refresh
     * see the same reaction.
     */
    public void advance() {
        this.currentId = this.pickNextId();
        this.getCurrentSet().setPosition(this.currentId);
        this.prepareChoices();
    }
}
