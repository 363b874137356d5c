/*
 * Shows one reaction card of the deck, chosen by index, and switches its content among a figure
 * view for the reaction or mechanism, an examples list and a quiz wheel. showStage is the hub: it
 * swaps the child fragment, records stage and answer state, optionally saves them to shared
 * preferences, and refreshes the bars, menu and host paging. Figures load through AsyncTasks on
 * the serial executor; the tasks are tracked so onPause can cancel them. Pager visibility arrives
 * through setMenuVisibility, and an appearance restores the stage from the launching intent, then
 * from preferences, then from defaults. Destroyed instances go to a static pool that obtain
 * reuses.
 */
package ch.miledex.reactionflash;

import app.ui.CardFragment;
import app.ui.ExampleEditFragment;
import app.ui.ExampleListFragment;
import app.ui.FigureDelegate;
import app.ui.FigureDialog;
import app.ui.ReactionWheelFragment;
import app.ui.Refreshable;

import app.drawing.DataRegistry;
import app.drawing.Drawing;
import app.drawing.NamedItem;
import app.drawing.QuizSession;
import app.drawing.Reaction;
import app.drawing.ReactionIntentBuilder;
import app.drawing.ReactionSet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReactionCardFragment extends CardFragment implements FigureDelegate {

    private static final QuizSession quizSession = QuizSession.instance();
    /**
     * Backing list for pool(); shared by all instances, filled in onDestroy and drained by obtain.
     */
    private static List cachedFragments;
    private final ExampleEditFragment figureFragment = new ExampleEditFragment();
    public static String contentKey = "card.content";
    /**
     * Builds the menu tab indices, which selectMenuItem maps to actions. The quiz stage gets only
     * 0 and 3; other stages get 0, 1, 2 only with examples, 3, and 4 only with a URL. Example: a
     * reaction with examples and no URL gives length 3 + 1 + 0 = 4, holding {0, 1, 2, 3}.
     */
    public int[] menuItemsFor(Stage stage) {
        if (stage == Stage.Quiz) {
            return new int[]{0, 3};
        }
        int hasExamples = getCurrentReaction().hasExamples() ? 1 : 0;
        int hasUrl = getCurrentReaction().hasUrl() ? 1 : 0;
        int[] arr = new int[3 + hasExamples + hasUrl];
        int i = 0;
        arr[i++] = 0;
        arr[i++] = 1;
        if (hasExamples != 0) {
            arr[i++] = 2;
        }
        arr[i++] = 3;
        if (hasUrl != 0) {
            arr[i++] = 4;
        }
        return arr;
    }
    /**
     * Fills the app_tell_title and app_tell_body format strings with the reaction identifier, its
     * name and the current stage name, then passes them to the application's email sender.
     */
    public void notifyReaction() {
        setControlsEnabled(true);
        String subject = String.format(Locale.US, getResources().getString(R.string.app_tell_title), currentReactionIdentifier());
        String body = String.format(Locale.US, "%s, %s (%s)", currentReactionIdentifier(), getCurrentReaction().name, stageName());
        body = String.format(Locale.US, getResources().getString(R.string.app_tell_body), body);
        ReactionFlashApplication.getInstance().sendEmail(subject, body);
    }
    private Integer currentReactionIdentifier() {
        return getCurrentReaction().identifier;
    }
    /**
     * A new index drops the current stage, answer state and content fragment, so the next
     * showStage starts from a fresh card.
     */
    public void setReactionIndex(int index) {
        log("setReactionIndex");
        reactionIndex = index;
        resetStage();
    }
    /**
     * Only a change of visibility acts. Becoming visible while resumed appears and redraws the
     * stage at once; becoming visible before resume sets restoreNeeded so onResume finishes it;
     * hiding while resumed runs onViewDisappearing. restoreNeeded is cleared first so an earlier
     * request does not outlive a later call.
     */
    public void setVisible(boolean visible) {
        log("setVisible " + visible);
        restoreNeeded = false;
        if (visible != this.visible) {
            this.visible = visible;
            if (visible && isResumed()) {
                onViewAppeared();
                showStage(stage, answerState, true);
                return;
            }
            // Not resumed yet: onResume finishes the appearance
            if (this.visible && !isResumed()) {
                restoreNeeded = true;
                return;
            }
            if (!this.visible && isResumed()) {
                onViewDisappearing();
            }
        }
    }
    /**
     * Fetch tasks not yet delivered; onFigureLoaded removes each finished one and cancelFetches
     * cancels and clears the rest.
     */
    private final List runningTasks = new ArrayList();
    /**
     * The delegate is set only after the new figure is in place; startFetch clears it so gestures
     * are not passed on while a figure loads.
     */
    private void showFigure(Drawing figure) {
        figureFragment.getFigureView().setFigure(figure);
        figureFragment.getFigureView().postInvalidate();
        figureFragment.getFigureView().setDelegate(this);
    }
    private boolean visible = false;
    /**
     * Set by setControlsVisible and cleared by setControlsEnabled; restoreControls reads it to
     * choose which of the two to call.
     */
    private boolean needsRefresh = false;
    private Stage stage = Stage.Reaction;
    private AnswerState answerState = AnswerState.None;
    private CardTopBar topBar;
    public boolean restoreNeeded;
    /**
     * Last zoom popup opened by onDrag; onPause dismisses it if it is still showing.
     */
    private FigureDialog pendingPopup = null;
    private final ReactionWheelFragment quizFragment = new ReactionWheelFragment();
    private int reactionIndex = 0;
    private FrameLayout container;
    private final int startIndex = 0;
    private final ExampleListFragment examplesFragment = new ExampleListFragment();
    private CardBottomBar bottomBar;
    private Fragment currentFragment = null;
    private CardMenu menu;
    private ReactionSet getDeck() {
        return getCardActivity().getDeck();
    }

    /**
     * Takes the first pooled fragment when there is one, otherwise a new one, and sets its index,
     * which also resets its stage.
     */
    public static ReactionCardFragment obtain(int index) {
        List list = pool();
        ReactionCardFragment fragment;
        if (list.isEmpty()) {
            fragment = new ReactionCardFragment();
        } else {
            fragment = (ReactionCardFragment) pool().get(0);
            list.remove(0);
        }
        fragment.setReactionIndex(index);
        return fragment;
    }

    // Destroyed fragments are kept here and reused by obtain
    private static List pool() {
        if (cachedFragments == null) {
            cachedFragments = new ArrayList(3);
        }
        return cachedFragments;
    }

    /**
     * Not cancelable, so the user must choose: Continue shuffles the deck when shuffle is on and
     * restarts it; Go to Library switches to tab 4.
     */
    public void showAllSeenDialog() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogTheme)).create();
        TextView title = new TextView(getContext());
        title.setPadding(50, 20, 50, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        title.setTextColor(getContext().getColor(R.color.DARK_GRAY_TEXT_COLOR));
        title.setText(String.format(Locale.US, "All the reactions in \"%s\" have been seen.", getDeck().getName()));
        dialog.setCustomTitle(title);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (getCardActivity().isShuffled()) {
                    getDeck().shuffle();
                }
                getCardActivity().restartDeck();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Go to Library", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                getCardActivity().switchTab(4);
            }
        });
        dialog.show();
    }
    public void showExamples() {
        examplesFragment.setReaction(getCurrentReaction());
        examplesFragment.setDelegate(this);
        swapContent(examplesFragment);
        setControlsEnabled(true);
    }
    public void startFetch(Stage stage, String copyright) {
        ReactionCardFragment.FetchFigureTask task = new ReactionCardFragment.FetchFigureTask();
        runningTasks.add(task);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Stage[]{stage});
        figureFragment.getFigureView().setDelegate(null);
        swapContent(figureFragment);
        figureFragment.getTextField().setText(copyright);
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        log("setMenuVisibility " + menuVisible);
        super.setMenuVisibility(menuVisible);
        setVisible(menuVisible);
    }
    public void showMechanism() {
        startFetch(Stage.Mechanism, getCurrentReaction().text);
    }
    /**
     * Passes the flag to the menu and bottom bar and marks needsRefresh, so the next
     * restoreControls re-enables them instead of calling this again.
     */
    public void setControlsVisible(boolean visible) {
        menu.detachFragment(visible);
        bottomBar.hidePanel(visible);
        needsRefresh = true;
    }
    public void showQuiz() {
        quizFragment.setFigureSource(getCurrentReaction());
        swapContent(quizFragment);
        setControlsEnabled(true);
    }
    public void showReaction() {
        // With no reaction at this index, nothing is fetched and the content stays as it is.
        if (getCurrentReaction() != null) {
            startFetch(Stage.Reaction, getCurrentReaction().text);
        }
    }
    /**
     * The solved count is the set size minus the ids queued for retry. Example: 5 reactions with 2
     * retries give a title naming 3 solved on the first attempt, a note that the remaining 2 go to
     * the Refresher Session set, and a Continue button. With 1 reaction and 1 retry the title says
     * "not" and the note starts with "It". With no retries the button reads Repeat and has no
     * note.
     */
    public void showSolvedDialog() {
        QuizSession session = QuizSession.instance();
        int total = session.getCurrentSet().getCount();
        int retryCount = session.retryIds.size();
        int solvedCount = total - retryCount;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogTheme)).create();
        String setTitle = String.format("%s from \"%s\" set solved",  getResources().getQuantityString(R.plurals.reaction_count, total, total), getDeck().getName());
        String solvedStr = getResources().getQuantityString(R.plurals.problems_count, solvedCount, solvedCount);
        String retryStr = getResources().getQuantityString(R.plurals.problems_count, retryCount, retryCount);
        String caption;
        String note;
        String title;
        if (retryCount == 0) {
            title = String.format(Locale.US, "%s on the first attempt", setTitle);
            caption = "Repeat";
            note = null;
        } else {
            title = String.format(Locale.US, "%s, %s on the first attempt", setTitle, total == 1 ? "not" : solvedStr);
            note = String.format(Locale.US, "%s will appear in the Refresher Session set.", total == 1 ? "It" : String.format(Locale.US, "The remaining %s", retryStr));
            caption = "Continue";
        }
        String advice = String.format(Locale.US, "%s with same set or select new set from Library.", caption);
        String message = note != null ? String.format(Locale.US, "%s\n\n%s", note, advice) : advice;
        TextView titleView = new TextView(getContext());
        titleView.setPadding(50, 20, 50, 20);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(getContext().getColor(R.color.DARK_GRAY_TEXT_COLOR));
        titleView.setText(title);
        dialog.setCustomTitle(titleView);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Only a run with no retries resets the session's sets before the next problem is
                // shown.
                if (retryCount == 0) {
                    QuizSession.instance().resetSets();
                }
                showStage(Stage.Quiz, AnswerState.Problem, true);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Go to Library", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                getCardActivity().switchTab(4);
            }
        });
        dialog.show();
    }
    @Override
    public void onPause() {
        log("onPause");
        if (pendingPopup != null && pendingPopup.isShowing()) {
            pendingPopup.dismissDialog();
        }
        setControlsEnabled(false);
        cancelFetches();
        if (currentFragment != null) {
            ((Refreshable)currentFragment).refresh();
        }
        super.onPause();
    }
    public void restoreControls() {
        // After setControlsVisible the controls are re-enabled; otherwise they are made visible.
        if (needsRefresh) {
            setControlsEnabled(true);
        } else {
            setControlsVisible(true);
        }
    }
    public void refreshMenu() {
        menu.setupTabs(menuItemsFor(stage));
        updateMenuSelection();
        refreshMenuIcon();
    }
    void refreshMenuIcon() {
        bottomBar.getModeButton().setImageDrawable(menu.getSelectedIcon());
    }
    /**
     * Paging between cards is allowed only while no quiz answer is in progress, that is, when the
     * answer state is None.
     */
    public void updateHostNav() {
        if (getCardActivity() != null) {
            getCardActivity().setPagingEnabled(getAnswerState() == AnswerState.None);
        }
    }
    public void refreshBars() {
        topBar.refreshAll();
        bottomBar.refreshViews();
    }
    @Override
    public void onResume() {
        log("onResume " + stage + " " + answerState);
        super.onResume();
        if (restoreNeeded) {
            onViewAppeared();
        }
        showStage(stage, answerState, true);
    }
    public void onStageChanged() {
        refreshBars();
    }
    public void onBarsChanged() {
        refreshBars();
    }
    public void showTimer(long remainingTime) {
        bottomBar.getStatusText().setText(quizSession.formatTime(remainingTime));
    }
    public void onSelectionChanged(int index) {
        setControlsEnabled(true);
        refreshMenuIcon();
    }
    /**
     * From a problem, the reaction is shown as a solution after saving the wheel state, or as a
     * plain card once time is up. From a solution, a complete set opens the solved dialog,
     * otherwise the next problem is shown. Any other answer state is ignored.
     */
    public void onAnswerStep() {
        switch (answerState) {
            case Problem: {
                AnswerState nextState = AnswerState.None;
                if (!quizSession.isTimeUp()) {
                    quizFragment.saveState();
                    nextState = AnswerState.Solution;
                }
                showStage(Stage.Reaction, nextState, true);
                break;
            }
            case Solution: {
                if (QuizSession.instance().isSetComplete()) {
                    showSolvedDialog();
                    break;
                }
                showStage(Stage.Quiz, AnswerState.Problem, true);
                break;
            }
            default: {
            }
        }
    }
    public void log(String message) {
    }
    /**
     * When every reaction in the deck has been viewed, the viewed marks are cleared and the
     * all-seen dialog opens before the stage is restored.
     */
    public void onViewAppeared() {
        log("viewDidAppear");
        restoreNeeded = false;
        if (getDeck().isComplete()) {
            getDeck().clearViewed();
            showAllSeenDialog();
        }
        restoreStage();
    }
    /**
     * Reveals the current quiz problem as a solution; it counts as not solved. Off a problem it
     * does nothing.
     */
    public void showSolution() {
        if (answerState != AnswerState.Problem) return;
        quizSession.submitAnswer(false);
        showStage(Stage.Reaction, AnswerState.Solution, true);
    }
    /**
     * Goes on to another quiz problem without answering this one. Off a problem it does nothing.
     */
    public void skip() {
        if (answerState != AnswerState.Problem) return;
        quizSession.advance();
        showStage(Stage.Quiz, AnswerState.Problem, true);
    }
    /**
     * Resets the card to the plain reaction without persisting, so the saved stage is still there
     * when the card comes back.
     */
    public void onViewDisappearing() {
        log("viewWillDisappear");
        setControlsEnabled(false);
        showStage(Stage.Reaction, AnswerState.None, false);
    }
    /**
     * Request code 0 ties the picker's result to onActivityResult.
     */
    public void openDeckPicker() {
        log(">>>> addSelectionToDeck");
        Intent i = new Intent(getCardActivity(), ReactionDeckPicker.class);
        startActivityForResult(i, 0);
        getActivity().overridePendingTransition(R.anim.up_dialog_360, R.anim.down_dialog_360);
    }
    /**
     * cancel(true) stops onPostExecute from running, so a cancelled task never shows its figure.
     */
    public void cancelFetches() {
        Iterator iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            AsyncTask task = (AsyncTask) iterator.next();
            task.cancel(true);
        }
        runningTasks.clear();
    }
    public Stage getStage() {
        return stage;
    }
    String stageName() {
        switch (stage) {
            case Reaction: return "Reaction";
            case Mechanism: return "Mechanism";
            case Examples: return "Examples";
            case Quiz: return "Quiz";
            default: return "None";
        }
    }
    public void setControlsEnabled(boolean enabled) {
        needsRefresh = false;
        bottomBar.showPanel(enabled);
        menu.attachFragment(enabled);
    }
    /**
     * True only for the card at the deck's current position; saveToPrefs and restoreFromIntent act
     * only for that card.
     */
    public Boolean isActiveIndex() {
        return getCurrentReaction() != null && reactionIndex == getDeck().getPosition();
    }
    public void openInMiledex() {
        log("lookupMiledex");
        setControlsEnabled(true);
        ReactionFlashApplication.getInstance().openUrl(getCurrentReaction().miledexUrl);
    }
    /**
     * A drag on a figure hides the controls and opens a zoom popup at the gesture's scale and
     * offset; on the reaction stage text focus is cleared first.
     */
    @Override
    public void onDrag(FigureView view, float delta, PointF offset) {
        setControlsEnabled(false);
        switch (stage) {
            case Reaction: {
                figureFragment.clearTextFocus();
                break;
            }
            default: {
            }
        }
        pendingPopup = new FigureDialog(getActivity());
        pendingPopup.setFigure(view.getFigure());
        pendingPopup.setInitialScale(delta);
        pendingPopup.setOffset(offset);
        pendingPopup.show();
    }
    @Override
    public void onScale(FigureView view, float delta) {
        onDrag(view, delta, new PointF(0.5f, 0.5f));
    }
    @Override
    public void onPress(FigureView view) {
        switch (stage) {
            case Reaction: {
                if (figureFragment.hasSelectedText()) {
                    figureFragment.clearTextFocus();
                    break;
                }
            }
            // Also reached by fall-through from Reaction when no text is selected.
            case Mechanism: {
                restoreControls();
                break;
            }
            default: {
            }
        }
    }
    @Override
    public void onRelease(FigureView view) {
    }
    private class FetchFigureTask extends AsyncTask {
        /**
         * The mechanism stage loads the reaction's secondary component; every other stage loads
         * the primary one.
         */
        protected Drawing fetchFigure(Stage... where) {
            Stage stage = where[0];
            switch (stage) {
                case Mechanism: {
                    return getCurrentReaction().getSecondaryComponent();
                }
                default: {
                    return getCurrentReaction().getPrimaryComponent();
                }
            }
        }
        protected void onFigureLoaded(Drawing result) {
            showFigure(result);
            setControlsEnabled(true);
            runningTasks.remove(this);
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            // The params array is the Stage array built in startFetch, so this cast holds.
            return this.fetchFigure((Stage[]) objects);
        }
        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread, so the figure view can be updated here.
            onFigureLoaded((Drawing) object);
        }
    }
    /**
     * Cases match menuItemsFor: 0 reaction, 1 mechanism, 2 examples, 3 quiz. Case 4 opens the web
     * page and first reselects the tab for the current stage, so 4 does not stay selected.
     */
    public void selectMenuItem(int itemIndex) {
        switch (itemIndex) {
            case 0: {
                showStage(Stage.Reaction, AnswerState.None, true);
                break;
            }
            case 1: {
                showStage(Stage.Mechanism, AnswerState.None, true);
                break;
            }
            case 2: {
                showStage(Stage.Examples, AnswerState.None, true);
                break;
            }
            case 3: {
                showStage(Stage.Quiz, AnswerState.Problem, true);
                break;
            }
            case 4: {
                updateMenuSelection();
                openInMiledex();
                break;
            }
            default: {
            }
        }
    }
    public Reaction getCurrentReaction() {
        return getDeck().getReaction(reactionIndex);
    }
    public static String quizStateKey = "card.quizState";
    public static String reactionIdKey = "card.reactionId";
    /**
     * The new content is shown first, then stage and answerState are set, so updateHostNav,
     * refreshBars and refreshMenu read the new values. With persist false nothing is written to
     * preferences, as when the card disappears.
     */
    public void showStage(Stage nextStage, AnswerState nextAnswer, boolean persist) {
        switch (nextStage) {
            case Reaction: {
                showReaction();
                break;
            }
            case Quiz: {
                quizSession.refresh();
                // Jumping to the deck position resets the stage, but stage and answerState are
                // overwritten just below.
                if (reactionIndex != getDeck().getPosition()) {
                    setReactionIndex(getDeck().getPosition());
                }
                showQuiz();
                break;
            }
            case Examples: {
                showExamples();
                break;
            }
            case Mechanism: {
                showMechanism();
                break;
            }
            default: {
            }
        }
        stage = nextStage;
        answerState = nextAnswer;
        if (persist) {
            saveToPrefs();
        }
        updateHostNav();
        refreshBars();
        refreshMenu();
    }
    public ReactionCardFragment.AnswerState getAnswerState() {
        return answerState;
    }
    /**
     * Requesting the fragment already shown does nothing. The outgoing fragment is refreshed
     * before the replace, and commitNow applies it synchronously so currentFragment always matches
     * the container.
     */
    public void swapContent(Fragment nextFragment) {
        if (nextFragment == currentFragment) return;
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ((Refreshable)currentFragment).refresh();
        }
        trans.replace(container.getId(), nextFragment);
        trans.commitNow();
        currentFragment = nextFragment;
    }
    /**
     * Clearing currentFragment makes the next swapContent replace the container even if the same
     * fragment is requested again.
     */
    public void resetStage() {
        stage = Stage.Reaction;
        answerState = AnswerState.None;
        currentFragment = null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is used as an index into the My Sets list; the reaction
        // is added only when that entry is a ReactionSet.
        if (requestCode == 0 && resultCode != Activity.RESULT_OK) {
            NamedItem deck = (NamedItem) DataRegistry.getMySets().getItems().get(resultCode);
            if (deck instanceof ReactionSet) {
                ((ReactionSet) deck).addReaction(getCurrentReaction());
            }
        }
    }
    /**
     * A solution shown on the reaction stage keeps the quiz tab (3) selected.
     */
    public void updateMenuSelection() {
        switch (stage) {
            case Reaction: {
                menu.selectTab(answerState == AnswerState.Solution ? 3 : 0);
                break;
            }
            case Quiz: {
                menu.selectTab(3);
                break;
            }
            case Mechanism: {
                menu.selectTab(1);
                break;
            }
            case Examples: {
                menu.selectTab(2);
                break;
            }
            default: {
            }
        }
        refreshMenuIcon();
    }
    /**
     * Only the active card writes, so neighbouring pager cards cannot overwrite its state. It
     * stores the index and the enum names that restoreFromPrefs reads back.
     */
    public void saveToPrefs() {
        if (isActiveIndex()) {
            SharedPreferences prefs = ReactionFlashApplication.getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(reactionIdKey, reactionIndex);
            editor.putString(contentKey, stage.name());
            editor.putString(quizStateKey, answerState.name());
            editor.apply();
            log("saveStateToGlobalPreferences " + reactionIndex + " " + stage + " " + answerState);
        }
    }
    /**
     * Saved values apply only when the saved index equals this card's index; missing names fall
     * back to None.
     */
    public boolean restoreFromPrefs() {
        SharedPreferences prefs = ReactionFlashApplication.getPreferences();
        if (reactionIndex == prefs.getInt(reactionIdKey, -1)) {
            stage = Stage.valueOf(prefs.getString(contentKey, Stage.None.name()));
            answerState = AnswerState.valueOf(prefs.getString(quizStateKey, AnswerState.None.name()));
            log("restoredGlobalState " + reactionIndex + " " + stage + " " + answerState);
            return true;
        }
        return false;
    }
    /**
     * For the active card, a Stage extra in the launching intent is used once: None keeps the
     * current state, and any other stage is applied with Problem for the quiz and None otherwise.
     * The extra is then removed, so later restores use preferences.
     */
    public boolean restoreFromIntent() {
        Intent intent = getCardActivity().getIntent();
        if (intent != null && isActiveIndex()) {
            ReactionCardFragment.Stage intentStage = (ReactionCardFragment.Stage) intent.getSerializableExtra(contentKey);
            if (intentStage != null) {
                if (intentStage != Stage.None) {
                    stage = intentStage;
                    answerState = intentStage == Stage.Quiz ? AnswerState.Problem : AnswerState.None;
                    log("restoredStateFromIntent " + stage + " " + answerState);
                }
                intent.removeExtra(contentKey);
                return true;
            }
        }
        return false;
    }
    public void restoreStage() {
        // The intent is checked first, then preferences; when neither applies, the plain reaction
        // is shown.
        if (!restoreFromIntent() && !restoreFromPrefs()) {
            stage = Stage.Reaction;
            answerState = AnswerState.None;
        }
    }
    public ReactionCardFragment() {
        restoreNeeded = false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        updateToolbarHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        View view = inflater.inflate(R.layout.reaction_card_content, container, false);
        topBar = (CardTopBar) getChildFragmentManager().findFragmentById(R.id.card_top_bar);
        bottomBar = (CardBottomBar) getChildFragmentManager().findFragmentById(R.id.card_bottom_bar);
        this.container = (FrameLayout) view.findViewById(R.id.reaction_card_content);
        menu = (CardMenu) getChildFragmentManager().findFragmentById(R.id.card_menu);
        swapContent(figureFragment);
        updateToolbarHeight();
        if (savedInstanceState != null) {
            stage = (Stage) savedInstanceState.getSerializable(contentKey);
            answerState = (AnswerState) savedInstanceState.getSerializable(quizStateKey);
            reactionIndex = savedInstanceState.getInt("reactionIndex", 0);
        }
        return view;
    }
    public void updateToolbarHeight() {
        // The bottom bar is 44 dp high in landscape and 72 dp otherwise, converted to pixels for
        // the screen density; for example, 72 dp at density 2.0 gives 144 px.
        int height = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 44 : 72;
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        bottomBar.getView().getLayoutParams().height = pixel;
    }
    @Override
    public void onDestroy() {
        log("onDestroy");
        // Puts this instance back in the static pool for obtain.
        pool().add(this);
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState " + reactionIndex + " " + stage.name() + "/" +answerState.name());
        super.onSaveInstanceState(outState);
        outState.putInt("reactionIndex", reactionIndex);
        outState.putSerializable(contentKey, stage);
        outState.putSerializable(quizStateKey, answerState);
    }
    /**
     * Names are stored in preferences and read back with valueOf, so a renamed constant makes
     * valueOf throw on older saved values.
     */
    public enum Stage {
        None, Reaction, Mechanism, Examples, Quiz
    }
    public enum AnswerState {
        None, Problem, Solution
    }
    public void shareReaction() {
        // Builds the share intent from the reaction and lets the user pick the target app from a
        // chooser.
        Intent share = getCurrentReaction().toIntent(ReactionIntentBuilder.reactionAction);
        startActivity(Intent.createChooser(share, null));
    }
}
